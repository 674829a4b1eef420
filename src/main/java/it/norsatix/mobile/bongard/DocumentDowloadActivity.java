/*
 * Downloads one document described by a marker link passed in the intent, shows it, and lets the
 * user keep it. Once the storage permission is settled, finishLoad starts a loader thread that
 * parses the link into Documento and runs DownloadFileAsync. That task streams the file into a
 * temporary folder on external storage while a progress dialog shows the percentage, then opens
 * the file with viewFile. Saving copies the temporary file into the permanent folder and records
 * the document in the database; going back deletes the temporary copy. Documento, fileUrl,
 * lenghtOfFile and STOP_DOWNLOAD are shared between the loader thread, the download worker and the
 * UI handlers.
 */
package it.norsatix.mobile.bongard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import it.norsatix.mobile.bongard.classes.DatabaseHelper;
import it.norsatix.mobile.bongard.classes.ObjDoc;
import it.norsatix.mobile.bongard.classes.ObjFamily;
import it.norsatix.mobile.bongard.classes.Shared;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

public class DocumentDowloadActivity extends Activity {

	/**
	 * Opened in onCreate and used only when saving, to add the document if it is not already
	 * stored.
	 */
	private DatabaseHelper db;

	TextView myTitle;
	Button nextBut,backBut;

	/**
	 * Null until the loader thread parses the link; the save and next handlers dereference it, so
	 * they need the download to have started.
	 */
	ObjDoc Documento;
	ObjFamily Famiglia;

	/**
	 * The raw link from the intent extra "urlDoc"; it stays empty until onCreate reads it.
	 */
	String docUrl = "";
	/**
	 * Uri.EMPTY marks that nothing has been downloaded or saved yet; btnOpen_Doc_onClick compares
	 * against this same instance.
	 */
	Uri fileUrl = Uri.EMPTY;

	/**
	 * Byte size declared in the link, not the size reported by the server; doInBackground divides
	 * by it to get the percentage.
	 */
	int lenghtOfFile = 0;

	/**
	 * True means no download is running or a cancel was asked for. onPreExecute clears it, the
	 * dialog's cancel button sets it, and the read loop checks it after each chunk.
	 */
	private boolean STOP_DOWNLOAD = true;
	private ProgressDialog mProgressDialog;

	public static final int PERMISSION_REQUEST_CODE=97;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			// The returned flag decides below whether loading starts now or waits for
			// onRequestPermissionsResult.
			boolean hasPermission = AndroidPermissions.requestAndroidPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQUEST_CODE);		    

		    setContentView(R.layout.document);

			// Read before finishLoad can run, because the loader thread parses this string.
			docUrl = getIntent().getStringExtra("urlDoc");

			db = new DatabaseHelper(getApplicationContext());

			myTitle = (TextView)findViewById(R.id.txt_H_Title);
			myTitle.setText(getString(R.string.TIT_DOC));

			nextBut = (Button) findViewById(R.id.bnt_H_Next);
			nextBut.setText(getString(R.string.BTN_SAVE));
			nextBut.setVisibility(View.INVISIBLE);

			backBut = (Button) findViewById(R.id.bnt_H_Back);

			backBut.setText(getString(R.string.BTN_BACK));

			// Loading starts here only when the request call returned false; otherwise it starts
			// from onRequestPermissionsResult.
			if (!hasPermission){
				finishLoad();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
		switch (requestCode) {
		case PERMISSION_REQUEST_CODE:
			// Any denied result closes the activity before anything is downloaded. An empty result
			// array denies nothing, so it also starts the load.
			for (int result : grantResults){
				if (result==PackageManager.PERMISSION_DENIED){
					finish();
					return;
				}
			}
			finishLoad();
			break;
		}
	}	

	/**
	 * The actual work runs on the thread that loadDocumentfromLink starts, so this returns at
	 * once.
	 */
	private void finishLoad(){
		try
		{
			loadDocumentfromLink(docUrl);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity first; the call below still removes the
		// temporary download afterwards.
		super.onBackPressed();
		
		btnBack_HonClick(null);
	}		

	public void btnBack_HonClick(View v) {

		// Before the loader thread has read the link there is no document and no temporary file
		if (Documento == null){
			finish();
			return;
		}
		// Only the temporary copy is removed; a file already saved to the permanent folder stays.
		File myIn  = new File(Environment.getExternalStorageDirectory().toString() + "/Bongard/Temp/", Documento.getFilename());
		if (myIn.exists()){
			myIn.delete();
		}

		finish();

	}

	/**
	 * Moves the temporary download into the permanent folder without recording it in the database,
	 * unlike btnSave_Doc_onClick; Documento must already be set.
	 */
	public void btnNext_HonClick(View v) throws IOException {

		File myIn  = new File(Environment.getExternalStorageDirectory().toString() + "/Bongard/Temp/", Documento.getFilename());
		File docFile = new File(Environment.getExternalStorageDirectory().toString() + "/Bongard/", Documento.getFilename());
		if (myIn.exists()){
			// The copy runs first, so the temporary file is deleted only after the copy has
			// returned.
			Shared.copyFile(myIn, docFile);
			myIn.delete();
		}

		finish();
	}	

	public void btnOpen_Doc_onClick(View v) {

		// With nothing downloaded or saved yet, the click does nothing.
		if (fileUrl != Uri.EMPTY){
			viewFile(fileUrl);
		}
	}	

	/**
	 * Builds the URI of the permanent copy before moving the temporary file there, so fileUrl
	 * points at the saved file the next time the open button is used.
	 */
	public void btnSave_Doc_onClick(View v) throws IOException {

		File myIn  = new File(Environment.getExternalStorageDirectory().toString() + "/Bongard/Temp/", Documento.getFilename());
		File docFile = new File(Environment.getExternalStorageDirectory().toString() + "/Bongard/", Documento.getFilename());
		// After a failed or cancelled download there is nothing to save
		if (!myIn.exists() && !docFile.exists()){ return; }

		Uri uri;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			uri = Uri.fromFile(docFile);
		}
		else
		{
			uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider",docFile);
		}

		if (uri != null){fileUrl = uri;}

		if (myIn.exists()){
			Shared.copyFile(myIn, docFile);
			myIn.delete();
		}

		// The existence check keeps repeated saves from inserting the same document twice.
		if (!db.ExistDoc(Documento)){ db.InsertDocument(Documento); }

        // The OK button has no action; the dialog only confirms the save, and the activity stays
        // open.
        AlertDialog.Builder msg = new AlertDialog.Builder(this);
		msg.setTitle(getString(R.string.TIT_INFO));
		msg.setMessage(getString(R.string.MSG_SAVED));
		msg.setCancelable(false);		
		msg.setPositiveButton(getString(R.string.BTN_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {}
		});	
		AlertDialog msgBox = msg.create();
		msgBox.show();

	}

	/**
	 * The new thread prepares its own Looper so the AsyncTask and its Handler are created on a
	 * thread with a message queue. Looper.loop then keeps the thread alive until onPostExecute
	 * posts the quit.
	 */
	protected void loadDocumentfromLink(final String Url)
	{

		Thread myThread = new Thread() {
			@Override
			public void run(){  
				Looper.prepare();

				int id = 0;				
				String DescFamiglia = "";
				String DescDocumento = "";
				String Matricola = "";
				String Versione = "";
				String NomeFile = "";

				// #APRIDOC:name/id/family/description/serial/extension/length/path

				String strUrl = Url.split("#APRIDOC:")[1];

				// Example: the fields "manual/12/Pumps/User%20guide/X1/pdf/2048/manual.pdf" give
				// name manual, id 12, family Pumps, description "User guide", serial X1, extension
				// pdf, length 2048 and path manual.pdf. A link without the marker, or with fewer
				// than eight fields, throws on this thread outside any catch.
				NomeFile = strUrl.split("/")[0];
				id = Integer.parseInt(strUrl.split("/")[1]);
				// Only the family, description and serial are URL-decoded, and a '+' in them
				// becomes a space.
				DescFamiglia = URLDecoder.decode(strUrl.split("/")[2]);
				DescDocumento = URLDecoder.decode(strUrl.split("/")[3]);

				Matricola = URLDecoder.decode(strUrl.split("/")[4]);

				Versione = strUrl.split("/")[5];

				lenghtOfFile = Integer.parseInt(strUrl.split("/")[6]);
				// Only the eighth field is taken, so the path cannot itself contain a slash.
				String pathUrl = strUrl.split("/")[7];

				// The stored file name is the name and the extension joined by a dot, for example
				// manual.pdf.
				String fileName = String.format("%s.%s", NomeFile,Versione);

				Documento = new ObjDoc(0, id,NomeFile, DescFamiglia,DescDocumento,Matricola,Versione,fileName,pathUrl,lenghtOfFile,0);

				SharedPreferences sharedPref = getSharedPreferences("BongardPrefsFile", Context.MODE_PRIVATE);
				// The path is appended to the download base saved under CONFDWNURL; with no saved
				// base, the URL is the bare path. Spaces are then escaped, so "doc 1.pdf" becomes
				// "doc%201.pdf", and no other character is escaped.
				String documentUrl = sharedPref.getString("CONFDWNURL", "") + pathUrl;
				documentUrl = documentUrl.replace(" ","%20");
				// execute runs onPreExecute on this loader thread, so the progress dialog is built
				// here.
				new DownloadFileAsync().execute(documentUrl);

				Looper.loop();
			}
		};

		myThread.start(); 

	}  

	void viewFile(Uri path){

		// For a content URI, getPath returns the URI path, whose last segment is still the file
		// name; only that name is used to pick the type.
		File file = new File(path.getPath());

		MimeTypeMap myMime = MimeTypeMap.getSingleton();
		String mimeType =  myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));

		if(mimeType==null){
			mimeType = "*/*";
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setDataAndType(path,mimeType);

		// Lets the receiving viewer read a FileProvider content URI; setFlags replaces any other
		// flags on the intent.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);

		} catch (ActivityNotFoundException e) {
			
	        // Shown when no installed app handles the type, instead of letting the exception
	        // propagate.
	        AlertDialog.Builder msg = new AlertDialog.Builder(this);
			msg.setTitle(getString(R.string.TIT_Error));
			msg.setMessage(getString(R.string.MSG_APPNOTFOUND));
			msg.setCancelable(false);		
			msg.setNegativeButton(getString(R.string.BTN_OK), null);	
			AlertDialog msgBox = msg.create();
			msgBox.show();
		}		

	}	

	/**
	 * Streams the document into the temporary folder on a worker thread, publishes a percentage
	 * for the dialog, then opens the result. It returns null in every case, and the result is not
	 * used.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {   		    		  
		// The loader thread, which runs the progress dialog until the download ends
		private final Handler loader = new Handler();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before the worker starts, so the read loop runs until the end of the stream
			// or a cancel.
			STOP_DOWNLOAD = false;
			mProgressDialog = new ProgressDialog(DocumentDowloadActivity.this);
			mProgressDialog.setMessage(getString(R.string.MSG_DOWNLOAD));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Back and outside touches cannot close the dialog. Mid-download, the only way out is
			// the cancel button, which stops the loop and closes the activity.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.BTN_CANCEL),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					STOP_DOWNLOAD = true;
					mProgressDialog.dismiss();
					finish();
				}
			});
			mProgressDialog.show();
		}   

		@Override
		protected String doInBackground(String... aurl) {

			try {

				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();				
				conexion.connect();

				// Creates the temporary folder and any missing parents; when the folder already
				// exists, mkdirs returns false and that is ignored.
				File myPath = new File(Environment.getExternalStorageDirectory().toString() + "/Bongard/Temp/");
				myPath.mkdirs();

				InputStream input = new BufferedInputStream(url.openStream()); 
				File tempFile  = new File(Environment.getExternalStorageDirectory().toString() + "/Bongard/Temp/", Documento.getFilename()); 
				if (tempFile.exists()){
					tempFile.delete();
				}

				OutputStream output = new FileOutputStream(tempFile); 				

				// Reads in 1024-byte chunks, and each chunk triggers one progress update.
				byte data[] = new byte[1024];  

				long total = 0; int count = 0; 
				while ((count = input.read(data)) != -1) {  

					// The check comes after the read, so on cancel the chunk just read is
					// discarded and the temporary file keeps only what was written before it.
					if (STOP_DOWNLOAD){break;}

					total += count;
					// Example: after 1024 of 2048 declared bytes, 1024*100/2048 = 50. total is a
					// long, so the multiplication by 100 cannot overflow an int for large files.
					String progress = "" + (int)((total*100)/lenghtOfFile);				  
					publishProgress(progress);
					output.write(data, 0, count);
				}   

				output.flush();  
				output.close();  
				input.close();    

				// A cancelled download returns before fileUrl is set or the viewer is opened.
				if (STOP_DOWNLOAD){ return null; }			
				Uri uri;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					uri = Uri.fromFile(tempFile);
				}
				else
				{
					uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider",tempFile);
				}

				if (uri != null){
					fileUrl = uri;
					// viewFile may show a dialog, which needs the main thread
					runOnUiThread(new Runnable() { public void run() { viewFile(fileUrl); } });
				}

			} catch (Exception e) {  
				 // A network or file failure is only logged; fileUrl keeps its earlier value, and
				 // onPostExecute still closes the dialog.
				 Log.e("BONGARD", "DownloadFileAsync: " + e.getMessage());
			} 

			return null;
		}  

		@Override
		protected void onProgressUpdate(String... progress) {   	
			// The percentage travels as a string and is parsed back to an int for the dialog.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));  		         }  

		@Override
		protected void onPostExecute(String unused) { 

			// After a cancel the dialog may already be gone, so it is only dismissed while it is
			// still showing.
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();

				}				
			}
			// The loader's looper quits after the dismiss already posted to it
			loader.post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
		}

	}  

}
