/*
 * Shows the documents stored in the local database as an expandable list, with one group per
 * family and that family's documents as children. loadData fills the parallel lists groups and
 * childs once in onCreate. myExpandableAdapter renders them and, while drawing each row, stamps
 * the document with the edit mode that btnNext_HonClick toggles. A child click reads that stamp:
 * in edit mode it asks for confirmation and deletes the file and database row; otherwise it opens
 * the file in an external viewer, or drops the row when the file is gone. After any deletion, the
 * activity restarts itself with its own intent to reload the lists.
 */
package it.norsatix.mobile.bongard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import it.norsatix.mobile.bongard.classes.DatabaseHelper;
import it.norsatix.mobile.bongard.classes.ObjDoc;
import it.norsatix.mobile.bongard.classes.ObjFamily;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DocumentListActivity extends Activity {
    
	private DatabaseHelper db;	
	/**
	 * Group titles; index i here matches index i in childs, which holds that family's documents.
	 */
	private ArrayList<String> groups;
	private ArrayList<ArrayList<ObjDoc>> childs;

	TextView myTitle;
	Button nextBut,backBut;

	
	public static final int PERMISSION_REQUEST_CODE=96;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The result is ignored: the list loads at once whatever the answer, and a denial later
		// closes the activity.
		AndroidPermissions.requestAndroidPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQUEST_CODE);		    

        setContentView(R.layout.doclist);

		myTitle = (TextView)findViewById(R.id.txt_H_Title);
		myTitle.setText(getString(R.string.TIT_DOCLIST));

		nextBut = (Button) findViewById(R.id.bnt_H_Next);
		nextBut.setText(getString(R.string.BTN_MODIFY));

		backBut = (Button) findViewById(R.id.bnt_H_Back);

		backBut.setText(getString(R.string.BTN_BACK));

        // Must run before the adapter is built, since the adapter keeps the lists this fills.
        loadData();  

        myExpandableAdapter adapter = new myExpandableAdapter(this,groups,childs);            
        ExpandableListView expandList = (ExpandableListView) findViewById(R.id.ExpandableListView01);            
        expandList.setAdapter(adapter);                
        expandList.setOnChildClickListener(new OnChildClickListener() {          		
    		public boolean onChildClick(ExpandableListView parent, View v,final int groupPosition, final int childPosition, long id) {


    			// The document's file in the permanent folder; it is deleted in edit mode and
    			// opened otherwise.
    			final File fileToDelete  = new File(Environment.getExternalStorageDirectory().toString() + "/Bongard/", childs.get(groupPosition).get(childPosition).getFilename());
    			
    			// The count was set through setChildrenCount in getChildView: 1 when the row was
    			// last drawn in edit mode, -1 otherwise. The branch therefore follows the mode the
    			// row was shown in.
    			if (childs.get(groupPosition).get(childPosition).getChildrenCount()>0){
    				
    				// Runs only if the user confirms; the positions are final so the command can
    				// reach the same document later.
    				Command cmd = new Command() {
    				    public void execute() {
    				    	
    				    	
							// The file is removed only if the database knows the document by its
							// idDoc; the row itself is deleted by its ID either way.
							if (db.ExistDoc(childs.get(groupPosition).get(childPosition).getIdDoc())){
    				    		
    				    		fileToDelete.delete();
							}
							
							 db.DeleteDocument(childs.get(groupPosition).get(childPosition).getID());
							 // loadData runs only in onCreate, so the activity restarts itself
							 // with its own intent to rebuild the list without the deleted row.
							 Intent intent = getIntent(); 
							 finish();
							 startActivity(intent);
    				    }
    				};
    				
					
            		AlertDialog dialog = createDeletionDialog(v.getContext(), fileToDelete.getName(), cmd);
            		dialog.show();
    				
    			}
    			else
    			{			  
        			// Outside edit mode, an existing file is opened in a viewer, using the same
        			// URI choice by Android version as on download.
        			if (fileToDelete.exists()){
        				
        				Uri uri;
        				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        					uri = Uri.fromFile(fileToDelete);
        				}
        				else
        				{
        					uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider",fileToDelete);
        				}
        				
        				if (uri != null){
        					viewFile(uri);
        				}
        				
        			}else{
        				
        				// The file is missing, so the stale row is removed and the list reloaded;
        				// delete on a missing file simply returns false.
        				fileToDelete.delete();
						 db.DeleteDocument(childs.get(groupPosition).get(childPosition).getID());
						 finish();
						 Intent intent = getIntent(); 
						 startActivity(intent);
        				 
        			} 
    			}
    			// Returning false leaves the click unconsumed.
    			return false;
    		}
    	});        

    }    

	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
		switch (requestCode) {
		case PERMISSION_REQUEST_CODE:
			// Any denied result closes the activity, even after the list has already loaded.
			for (int result : grantResults){
				if (result==PackageManager.PERMISSION_DENIED){
					finish();
				}
			}
			break;
		}
	}	
	
	/**
	 * Edit mode flag read by getChildView and toggled by the header's next button.
	 */
	boolean Edit = false;

	public void btnBack_HonClick(View v) {

		finish();
	}

	public void btnNext_HonClick(View v) throws IOException {

		// invalidateViews redraws every visible row, so getChildView shows or hides the delete
		// icons and restamps each drawn document with the new mode.
		Edit = !Edit;

		ExpandableListView expandList = (ExpandableListView) findViewById(R.id.ExpandableListView01);        
		expandList.refreshDrawableState();
		expandList.invalidateViews();


	}		

	private void viewFile(Uri path){

		File file = new File(path.getPath());
		
		MimeTypeMap myMime = MimeTypeMap.getSingleton();	    
		String mimeType =  myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));

		if(mimeType==null){
			mimeType = "*/*";	
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setDataAndType(path,mimeType);

		// Lets the viewer read a FileProvider content URI.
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
	 * Opens the database and rebuilds both lists from scratch; with no families, both stay empty
	 * and the list shows nothing.
	 */
	private void loadData() {

		db = new DatabaseHelper(getApplicationContext());

		int i = 0;
		groups = new ArrayList<String>();
		childs = new ArrayList<ArrayList<ObjDoc>>();

		if (db.CountFamily() > 0) {

			ArrayList<ObjFamily> dbFamily = db.selectAllFamily();

				for (i = 0; i < dbFamily.size() ; i++) {

					groups.add(dbFamily.get(i).getFamDescr());

					// Each family's documents go at the same index as its title, keeping groups
					// and childs aligned.
					ArrayList<ObjDoc> dbDocs = db.selectAllDocumetbyFam(dbFamily.get(i).getFamId());

					childs.add(dbDocs);
				}

		}

	}

	/**
	 * A deferred action attached to a dialog button; NO_OP does nothing.
	 */
	public static interface Command { 
	    public static final Command NO_OP = new Command() { 
	        public void execute() {}
	    };
	    void execute();
	}	
	
	/**
	 * Dismisses the dialog first, then runs the wrapped command.
	 */
	public static class CommandWrapper implements DialogInterface.OnClickListener {
	    private Command command;
	    public CommandWrapper(Command command) {this.command = command;};    
	    public void onClick(DialogInterface dialog, int which) {
	        dialog.dismiss();
	        command.execute();
	    }
	}	
	
	/**
	 * Shared negative-button listener that only dismisses the dialog.
	 */
	private static final CommandWrapper DISMISS = new CommandWrapper(Command.NO_OP);
	
	/**
	 * The title is MSG_DELETE formatted with the file name. OK runs cmd; No or the back key close
	 * the dialog without running it.
	 */
	public static AlertDialog createDeletionDialog(Context ctx,String nomeFile, Command cmd) 
	{
	    final Builder builder = new Builder(ctx);
	
	    builder.setCancelable(true);
	
	    builder.setTitle(String.format(ctx.getString(R.string.MSG_DELETE),nomeFile));
	
	    builder.setInverseBackgroundForced(true);
	    
	    builder.setPositiveButton(ctx.getString(R.string.BTN_OK), new CommandWrapper(cmd));
	    builder.setNegativeButton(ctx.getString(R.string.BTN_NO), DISMISS);
	    
	
	    return builder.create();
	}	
    
    /**
     * Renders groups as family titles and children as document rows. Group and child ids are their
     * positions, reported as stable.
     */
    public class myExpandableAdapter extends BaseExpandableListAdapter {

         private ArrayList<String> groups;
         private ArrayList<ArrayList<ObjDoc>> children;          
         private Context context;

         public myExpandableAdapter(Context context, ArrayList<String> groups, ArrayList<ArrayList<ObjDoc>> children ) {   
                 this.context = context;            
                 this.groups = groups;        
                 this.children = childs;

         }    

         public ObjDoc getChild(int groupPosition, int childPosition) {
                 return children.get(groupPosition).get(childPosition);
         }

         public long getChildId(int groupPosition, int childPosition) {
                 return childPosition;
         }

 		public boolean onChildClick(ExpandableListView parent, View v,	int groupPosition, int childPosition, long id) {
 			
 			return true;
 		}

         public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) { 
                 ObjDoc objdoc = getChild(groupPosition, childPosition);                  
                 if (convertView == null) {
                         LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                         convertView = infalInflater.inflate(R.layout.doc_child, null);
                 }                                 
                 TextView tvChild  = (TextView) convertView.findViewById(R.id.TextViewChild01);

                 // The serial is shown in parentheses only when it is longer than one character:
                 // X1 gives "User guide (X1)", and an empty serial gives "User guide ".
                 String matr = objdoc.getMatricola().length() > 1 ? String.format("(%s)",objdoc.getMatricola()) : "";
 
                 tvChild.setText(String.format("%s %s",objdoc.getDescDoc(),matr));
                 
                 ImageView img = (ImageView) convertView.findViewById(R.id.btn_Del);
 				
 				 // Besides showing or hiding the icon, this stamps the document with the mode it
 				 // was drawn in; the child click listener reads that stamp to choose between
 				 // delete and open.
 				 if (Edit){
 					 img.setVisibility(View.VISIBLE);
 					 objdoc.setChildrenCount(1);
 				 } else {
 					img.setVisibility(View.INVISIBLE);
 					objdoc.setChildrenCount(-1);
 				 }
                 
                 return convertView;
         }

         public int getChildrenCount(int groupPosition) {
      // A family whose document list is null counts as having no children.
      if (children.get(groupPosition) == null) {
           return 0;
      } else {
           return children.get(groupPosition).size();
      }

         }

         public String getGroup(int groupPosition) {
                 return groups.get(groupPosition);
         }

         public int getGroupCount() {
                 return groups.size();
         }

         public long getGroupId(int groupPosition) {
                 return groupPosition;
         }

         public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {                  
                 String group = getGroup(groupPosition);
                 if (convertView == null) {                    
                         
                     LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                         convertView = infalInflater.inflate(R.layout.doc_group, null);
                 }                 
                 TextView textView = (TextView) convertView.findViewById(R.id.TextViewGroup); 
                 textView.setText(group);                 
                 return convertView;
         }

         public boolean hasStableIds() {
                 return true;
         }

         public boolean areAllItemsEnabled() {
                 return true; 
         }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    } 	

}
