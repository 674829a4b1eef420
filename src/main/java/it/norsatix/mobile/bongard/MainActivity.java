/*
 * Builds the main menu screen. It gives five menu labels one shared text size, saves a fixed
 * web-service base URL, and then runs a startup chain that ends in a privacy dialog. When the
 * network is up, RetrieveConUrlsTask asks that service for a host name and saves the URLs built
 * from it. Its onPostExecute then starts RetrievePrivacyVersionTask, which compares the online
 * privacy version with the stored one. Offline, the bundled privacy page is shown at once.
 * Accepting the privacy terms leads to either a tutorial dialog or a permission request. The menu
 * buttons open other activities, and a successful scan is stored and passed to BrowserActivity.
 * All parts share the "BongardPrefsFile" preferences and the static smallestTextSize.
 */
package it.norsatix.mobile.bongard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.norsatix.mobile.bongard.classes.AutoResizeTextView;
import it.norsatix.mobile.bongard.classes.AutoResizeTextView.OnTextResizeListener;
import it.norsatix.mobile.bongard.classes.DatabaseHelper;
import it.norsatix.mobile.bongard.classes.Shared;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	/**
	 * Implicit intent for an external barcode scanner app, used by onScan and as the lookup target
	 * when btnQRCODEonClick checks whether such an app is installed.
	 */
	private final static Intent SCAN_INTENT = new Intent("com.google.zxing.client.android.SCAN");
    /**
     * Static, so it is shared across instances. It starts at Float.MAX_VALUE so the first measured
     * size always replaces it; correctWidth and the resize listeners only ever lower it, and
     * onDestroy resets it.
     */
    private static float smallestTextSize = Float.MAX_VALUE;
	/**
	 * Opened in onCreate and replaced with a new helper each time a scan result arrives.
	 */
	DatabaseHelper db = null;
	/**
	 * Passed to AndroidPermissions and matched in onRequestPermissionsResult.
	 */
	public static final int PERMISSION_REQUEST_CODE = 99;
    
    public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main);
			
			SharedPreferences settings = getSharedPreferences("BongardPrefsFile",Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = settings.edit();
			
			db = new DatabaseHelper(getApplicationContext());

			// Rewritten on every launch; RetrieveConUrlsTask appends "GetUrlPost" to this value,
			// so it must end with a slash.
			editor.putString("CONFWSPARAMETER", "https://service.example/RemoteServiceSSL/Service.svc/");
			editor.commit();
			
			Display display = getWindowManager().getDefaultDisplay();

			// Width budget for each of the five labels, using integer division: on a 1080 px
			// display, (1080 - 12) / 5 = 1068 / 5 = 213 px.
			int TextWidth = (((display.getWidth() - 12) / 5));

			// CONTROLLO LARGHEZZA TESTI DI TUTTE LE BOX
			correctWidth((AutoResizeTextView)findViewById(R.id.LBL_Start), TextWidth);
			correctWidth((AutoResizeTextView)findViewById(R.id.LBL_QR), TextWidth);
			correctWidth((AutoResizeTextView)findViewById(R.id.LBL_Doc), TextWidth);
			correctWidth((AutoResizeTextView)findViewById(R.id.LBL_Pref), TextWidth);
			correctWidth((AutoResizeTextView)findViewById(R.id.LBL_Exit), TextWidth);

			((AutoResizeTextView)findViewById(R.id.LBL_Start)).setOnResizeListener(new OnTextResizeListener() {
				@Override
				public void onTextResize(TextView textView, float oldSize, float newSize) {
					// Each listener only lowers the shared minimum. textSize below is computed
					// right after these are attached, so it reflects correctWidth's results; a
					// resize reported later changes only the stored minimum. For example, if the
					// narrowest label fits at 30 px, all five are set to 28 px.
					if(newSize < smallestTextSize)
						smallestTextSize = newSize;
				}
			});
			((AutoResizeTextView)findViewById(R.id.LBL_QR)).setOnResizeListener(new OnTextResizeListener() {
				@Override
				public void onTextResize(TextView textView, float oldSize, float newSize) {
					if(newSize < smallestTextSize)
						smallestTextSize = newSize;
				}
			});
			((AutoResizeTextView)findViewById(R.id.LBL_Doc)).setOnResizeListener(new OnTextResizeListener() {
				@Override
				public void onTextResize(TextView textView, float oldSize, float newSize) {
					if(newSize < smallestTextSize)
						smallestTextSize = newSize;
				}
			});
			((AutoResizeTextView)findViewById(R.id.LBL_Pref)).setOnResizeListener(new OnTextResizeListener() {
				@Override
				public void onTextResize(TextView textView, float oldSize, float newSize) {
					if(newSize < smallestTextSize)
						smallestTextSize = newSize;
				}
			});
			((AutoResizeTextView)findViewById(R.id.LBL_Exit)).setOnResizeListener(new OnTextResizeListener() {
				@Override
				public void onTextResize(TextView textView, float oldSize, float newSize) {
					if(newSize < smallestTextSize)
						smallestTextSize = newSize;
				}
			});

			// IMPOSTO TUTTE LE BOX CON LA STESSA DIMENSIONE
			float textSize = smallestTextSize - 2;
			((AutoResizeTextView)findViewById(R.id.LBL_Start)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			((AutoResizeTextView)findViewById(R.id.LBL_QR)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			((AutoResizeTextView)findViewById(R.id.LBL_Doc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			((AutoResizeTextView)findViewById(R.id.LBL_Pref)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			((AutoResizeTextView)findViewById(R.id.LBL_Exit)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);			
					
			// -1 means no version has been accepted yet; the offline path then records version 1
			// on acceptance.
			int privacyVersion = settings.getInt("PRIVACY_VERSION", -1);
			
			// Online, the privacy dialog is left to the task chain, which uses the server's
			// version; offline, it shows the bundled page right away.
			if (Shared.isNetworkAvailable(this)) {
				new RetrieveConUrlsTask().execute();
			} else {
				if (privacyVersion < 0)
					createPrivacyDialog(false, 1);
				else
					createPrivacyDialog(false, privacyVersion);
			}
			
		}  catch (Exception e) {
			// Any exception during setup is only logged, and the screen keeps whatever was
			// configured before the failure.
			Log.e("onCreate", e.getMessage());
		}		
	}
    
    /**
     * Non-cancelable, so the user must press OK, which starts the permission request.
     */
    private void createTutorialDialog() {
    	AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setMessage(getString(R.string.TUTORIAL_MSG));
		dlgAlert.setCancelable(false);
		
        dlgAlert.setPositiveButton(getString(R.string.BTN_OK), new AlertDialog.OnClickListener() { 
        	public void onClick(DialogInterface dialog, int which) {
        		AndroidPermissions.requestAndroidPermissions(MainActivity.this, PERMISSION_REQUEST_CODE);			
	    }});
           
        dlgAlert.create().show();		
    }
    
    /**
     * Does nothing once PRIVACY_ACCEPTED is true. Callers that need the dialog again clear that
     * flag first. onlinePrivacy selects the remote or bundled page, and privacyVersion is the
     * value stored when the user agrees.
     */
    private void createPrivacyDialog(boolean onlinePrivacy, final int privacyVersion) {
		final SharedPreferences settings = getSharedPreferences("BongardPrefsFile", Context.MODE_PRIVATE);

		if (!settings.getBoolean("PRIVACY_ACCEPTED", false)) {
			AlertDialog.Builder dlgPrivacy = new AlertDialog.Builder(this);
	
			dlgPrivacy.setTitle(getString(R.string.PRIVACY_TITLE));
			dlgPrivacy.setCancelable(false);

			// Refusing closes the activity and ends the process with exit status 101.
			dlgPrivacy.setNegativeButton(getString(R.string.PRIVACY_DISAGREE), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MainActivity.this.finish();
					System.exit(101);
				}
			});

	        dlgPrivacy.setPositiveButton(getString(R.string.PRIVACY_AGREE), new AlertDialog.OnClickListener() { 
	            public void onClick(final DialogInterface dialog, int which) {
            		// Stores acceptance and the version shown, then continues exactly as the
            		// up-to-date branch of RetrievePrivacyVersionTask does.
            		SharedPreferences.Editor editor = settings.edit();
            		editor.putBoolean("PRIVACY_ACCEPTED", true);
            		editor.commit();
	                
            		editor.putInt("PRIVACY_VERSION", privacyVersion);
            		editor.commit();
	                
	                dialog.dismiss();

	    			String CONFUsername = settings.getString("CONFUsername", "");
			    	String CONFPassword = settings.getString("CONFPassword", "");
			
			    	// The tutorial appears only when both stored credentials are empty; if either
			    	// one is set, it goes straight to the permission request.
			    	if (CONFUsername.isEmpty() && CONFPassword.isEmpty()) {
	    				createTutorialDialog();
	    			} else {
		        		AndroidPermissions.requestAndroidPermissions(MainActivity.this, PERMISSION_REQUEST_CODE);			
	    			}
	    			
	            }
	        });
	
		    LayoutInflater layoutInflater = getLayoutInflater();
		    View dialogView = layoutInflater.inflate(R.layout.dialog_privacy, null);
		    
		    dlgPrivacy.setView(dialogView);
		    
	        final ProgressBar progress = (ProgressBar)dialogView.findViewById(R.id.progress);
	        final WebView wv = (WebView)dialogView.findViewById(R.id.wv);
	        // Caching is off so that an updated online privacy page is fetched again instead of
	        // served from cache.
	        wv.getSettings().setAppCacheEnabled(false);
	        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			// Loading begins before the client is attached. onPageFinished then hides the progress
			// bar and shows the WebView.
			wv.loadUrl(getPrivacyHtml(onlinePrivacy));
	        wv.setWebViewClient(new WebViewClient() {
	            public void onPageFinished(WebView view, String url) {
	               super.onPageFinished(view, url);
	               progress.setVisibility(View.GONE);
	               wv.setVisibility(View.VISIBLE);
	            }
	            
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}	            
	        });

		    dlgPrivacy.create().show();
		}
	
    }
    
    private String getPrivacyHtml(boolean onlinePrivacy) {
    	SharedPreferences settings = getSharedPreferences("BongardPrefsFile", Context.MODE_PRIVATE);
    	String CONFWSPARAMETER = settings.getString("WSURL", "");
    	
        if (Locale.getDefault().getLanguage().equals(Locale.ITALIAN.getLanguage())) {
        	if (onlinePrivacy) {
        		return String.format("%sprivacy/A320_THEHGG/privacy_it.htm",  CONFWSPARAMETER);
        	} else {
        		return "file:///android_asset/privacy/privacy_it.htm";
        	}
        } else if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())) {
        	if (onlinePrivacy) {
        		return String.format("%sprivacy/A320_THEHGG/privacy_fr.htm",  CONFWSPARAMETER);
        	} else {
        		return "file:///android_asset/privacy/privacy_fr.htm";
        	}
        } else {
        	if (onlinePrivacy) {
        		return String.format("%sprivacy/A320_THEHGG/privacy_en.htm",  CONFWSPARAMETER);
        	} else {
        		return "file:///android_asset/privacy/privacy_en.htm";
        	}
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only logs each permission with its result code; nothing else depends on the outcome.
        if (requestCode == PERMISSION_REQUEST_CODE) {
        	
            for (int i = 0; i < grantResults.length; i++) {
                Log.d("BONGARD", permissions[i] + " " + grantResults[i]);
            }
	    }
    }

    class RetrieveConUrlsTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Read when the task is constructed, on the UI thread, and used in both doInBackground and
		 * onPostExecute.
		 */
		final SharedPreferences settings = getSharedPreferences("BongardPrefsFile", Context.MODE_PRIVATE);
		
	    /**
	     * Posts {"scompany":"BONGARD"} and returns true only on HTTP 200 with a parsable
	     * GetUrlPostResult field.
	     */
	    protected Boolean doInBackground(String... urls) {
	    	HttpsURLConnection urlConnection = null;
			try {
				URL url = new URL(settings.getString("CONFWSPARAMETER", "") + "GetUrlPost");
				System.out.println("DEBUG: URL " + settings.getString("CONFWSPARAMETER", "") + "GetUrlPost");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("scompany", "BONGARD");

				urlConnection = httpsPostConnection(url, jsonObject);
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = urlConnection.getInputStream();
					JSONObject json = new JSONObject(Shared.convertStreamToString(in));
					in.close();
					
                	String sUrl = json.getString("GetUrlPostResult");
                	
                	SharedPreferences.Editor editor = settings.edit();
                	editor.putString("WSURL", String.format("https://%s/", sUrl));
                	editor.commit();
                	
                	editor.putString("CONFURL", String.format("https://%s/mobile/Login.aspx", sUrl));
                	editor.commit();
                	
                	editor.putString("CONFWSURL", String.format("https://%s/service/service.svc/", sUrl));
                	editor.commit();
                	
                	editor.putString("CONFDWNURL", String.format("https://%s/download.aspx?name=", sUrl));
                	editor.commit();

                	// The connection is released here because the return skips the shared cleanup
                	// below.
                	if (urlConnection != null)
                		urlConnection.disconnect();
	                
	                return true;
				} else {
					System.out.println("DEBUG: HttpResult " + urlConnection.getResponseMessage());
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
					e.printStackTrace();
			}
			
			if (urlConnection != null)
				urlConnection.disconnect();
			
			return false;
	    }

	    protected void onPostExecute(Boolean result) {
	    	 // On false the chain stops here, and no privacy dialog is opened on this path.
	    	 if (result)
	    		 new RetrievePrivacyVersionTask().execute(settings.getString("CONFWSURL", ""));
	    }
	}
    
    class RetrievePrivacyVersionTask extends AsyncTask<String, Void, Integer> {
	    /**
	     * urls[0] is the CONFWSURL saved by RetrieveConUrlsTask. The request posts the fixed
	     * orgcommid and foldersalt values.
	     */
	    protected Integer doInBackground(String... urls) {
	    	HttpsURLConnection urlConnection = null;
			try {
				URL url = new URL(urls[0] + "GetPrivacyVersionPost");
				System.out.println("DEBUG: URL " + urls[0] + "GetPrivacyVersionPost");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("orgcommid", "A320");
				jsonObject.put("foldersalt", "THEHGG");

				urlConnection = httpsPostConnection(url, jsonObject);
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = urlConnection.getInputStream();

					JSONObject json = new JSONObject(Shared.convertStreamToString(in));
					in.close();
					
                	// The version arrives as a JSON string and is parsed as a decimal integer.
                	int privacyVersion = Integer.parseInt(json.getString("GetPrivacyVersionPostResult"));
                	
                	if (urlConnection != null)
                		urlConnection.disconnect();
	                
	                return privacyVersion;
				} else {
					System.out.println("DEBUG: HttpResult " + urlConnection.getResponseMessage());
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
					e.printStackTrace();
			}
			
			if (urlConnection != null)
				urlConnection.disconnect();
			
			// 0 signals failure. With a stored version of 0 or more, 0 is never greater, so the
			// app proceeds without re-asking; with no stored version, the dialog still appears and
			// stores 0 on acceptance.
			return 0;
	    }

	    protected void onPostExecute(final Integer onlinePrivacyVersion) {
	    	 final SharedPreferences settings = getSharedPreferences("BongardPrefsFile", Context.MODE_PRIVATE);

	    	 int localPrivacyVersion = settings.getInt("PRIVACY_VERSION", -1);
	    	 
	    	 // With no stored version, acceptance is cleared so createPrivacyDialog will actually
	    	 // show, even if the flag was set earlier.
	    	 if (localPrivacyVersion < 0) {
	    		final SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("PRIVACY_ACCEPTED", false);
				editor.commit();
				
				createPrivacyDialog(true, onlinePrivacyVersion);
	    	 } else {
	    		// If the stored version is 2 and the online one is 3, acceptance is cleared and a
	    		// notice comes before the dialog. If both are 3, the flow goes straight to the
	    		// tutorial or permissions.
	    		if (onlinePrivacyVersion > localPrivacyVersion) {
		    		final SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("PRIVACY_ACCEPTED", false);
					editor.commit();

					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(MainActivity.this);
					dlgAlert.setTitle(getString(R.string.PRIVACY_TITLE));
					dlgAlert.setMessage(getString(R.string.PRIVACY_UPDATE));
					dlgAlert.setCancelable(false);
					
			        dlgAlert.setPositiveButton(getString(R.string.BTN_OK), new AlertDialog.OnClickListener() { 
			        	public void onClick(DialogInterface dialog, int which) {
		        			createPrivacyDialog(true, onlinePrivacyVersion);
					   }
			        });

			        dlgAlert.create().show();
		    	 } else {
		    		String CONFUsername = settings.getString("CONFUsername", "");
				    String CONFPassword = settings.getString("CONFPassword", "");

				    if (CONFUsername.isEmpty() && CONFPassword.isEmpty()) {
		    			createTutorialDialog();
		    		} else {
		        		AndroidPermissions.requestAndroidPermissions(MainActivity.this, PERMISSION_REQUEST_CODE);			
		    		}
		    	 }
	    	 }
	    }
	}
    
   
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting here lets the next onCreate measure the labels from scratch instead of keeping
        // an older, smaller minimum.
        smallestTextSize = Float.MAX_VALUE;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Every launch in this activity uses request code 0, so this runs for any child activity
		// that returns RESULT_OK and reads its SCAN_RESULT extra.
		if (resultCode == MainActivity.RESULT_OK && requestCode==0) {
			final String scanResult = intent.getStringExtra("SCAN_RESULT");
			db = new DatabaseHelper(getApplicationContext());
			// The scanned text is saved before the user decides whether to open it.
			db.InsertQR(scanResult, "QUI");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.TIT_INFO));
			builder.setMessage(String.format(getBaseContext().getString(R.string.MSG_MODEL), scanResult));
			builder.setCancelable(false);
        
			// OK opens BrowserActivity at the stored login URL with the scanned code attached;
			// Back just closes the dialog.
			builder.setPositiveButton(getBaseContext().getString(R.string.BTN_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) { 
					SharedPreferences settings = getSharedPreferences("BongardPrefsFile", Context.MODE_PRIVATE);
					Intent itmp = new Intent(getBaseContext(), BrowserActivity.class);
					itmp.putExtra("urlDoc" , settings.getString("CONFURL", ""));
					itmp.putExtra("QRCODE" , scanResult);
					startActivityForResult(itmp, 0);
				}
			});
        
			builder.setNegativeButton(getBaseContext().getString(R.string.BTN_BACK), null);
        
			builder.create().show();
		}
	}
	
	/**
	 * Starts the external scanner directly, without the installed-app check that btnQRCODEonClick
	 * makes.
	 */
	public void onScan(View view) {
		startActivityForResult(SCAN_INTENT, 0);
	}
	
    /**
     * Needs a connection. CONFURL is set only after RetrieveConUrlsTask succeeds, so before that
     * BrowserActivity receives an empty string.
     */
    public void btnStartonClick(View v) {
		if (Shared.isNetworkAvailable(this)) {
		    SharedPreferences settings = getSharedPreferences("BongardPrefsFile", Context.MODE_PRIVATE);
		    Intent itmp = new Intent(v.getContext(), BrowserActivity.class);
		    itmp.putExtra("urlDoc" , settings.getString("CONFURL", ""));
		    startActivityForResult(itmp, 0);
		} else {
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
		    dlgAlert.setTitle(getString(R.string.TIT_INFO));
		    dlgAlert.setMessage(getString(R.string.MSG_CONNECTION));
		    dlgAlert.setCancelable(false);
		    dlgAlert.setPositiveButton(getString(R.string.BTN_OK), new AlertDialog.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		                 
		    }});
		           
		    dlgAlert.create().show();
		}
	 }
 
	public void btnDoconClick(View v) {
		startActivityForResult(new Intent(v.getContext(), DocumentListActivity.class), 0);
	}
 
	public void btnPrefonClick(View v) {
		startActivityForResult(new Intent(v.getContext(), PreferencesActivity.class), 0);
	}
	
	public void btnInfoonClick(View v) {
		startActivityForResult(new Intent(v.getContext(), InfoActivity.class), 0);
	}
	    	
	/**
	 * CONFReader takes priority over CONFScanner. With neither set, the in-app CameraActivity is
	 * used.
	 */
	public void btnQRCODEonClick(View v) {
		SharedPreferences settings = getSharedPreferences("BongardPrefsFile", Context.MODE_PRIVATE);
		Boolean CONFScanner = settings.getBoolean("CONFScanner",false);
		Boolean CONFReader = settings.getBoolean("CONFReader",false);
		
    	if (CONFReader) {
    		startActivityForResult(new Intent(v.getContext(), NfcActivity.class), 0);
    	} else if (CONFScanner) {
			if (Shared.isNetworkAvailable(this)) {
				// A null result means no installed app handles the scan action, so the user is
				// offered its store page instead.
				if (getPackageManager().resolveActivity(SCAN_INTENT, PackageManager.GET_RESOLVED_FILTER) != null) {
    				final Intent QR_SCAN_INTENT = new Intent("com.google.zxing.client.android.SCAN");
					// Restricts the external scanner to the listed linear and 2D formats.
					QR_SCAN_INTENT.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
					startActivityForResult(QR_SCAN_INTENT,0);
				} else {
					AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
					dlgAlert.setTitle(getBaseContext().getString(R.string.TIT_INFO));
					dlgAlert.setMessage(getBaseContext().getString(R.string.MSG_APPNOTFOUND));
					dlgAlert.setCancelable(false);
					dlgAlert.setPositiveButton(getBaseContext().getString(R.string.BTN_OK), new AlertDialog.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int which) { 
				    		Intent mIntent = new Intent(Intent.ACTION_VIEW);
				    		mIntent.setData(Uri.parse("market://details?id="+ "com.google.zxing.client.android"));
				    		startActivity(mIntent);
						}});
					dlgAlert.setNegativeButton(getBaseContext().getString(R.string.BTN_NO), null);
					dlgAlert.create().show();
        		}
			} else {
				AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
				dlgAlert.setTitle(getString(R.string.TIT_INFO));
				dlgAlert.setMessage(getString(R.string.MSG_CONNECTION));
				dlgAlert.setCancelable(false);
				dlgAlert.setPositiveButton(getString(R.string.BTN_OK), new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { }
				});
		           
				dlgAlert.create().show();				
			}
    	} else {
    		Intent QR_SCAN_INTENT = new Intent(v.getContext(), CameraActivity.class);
    		startActivityForResult(QR_SCAN_INTENT, 0);
    	}
	}
	
	public void btnExitClick(View v) {
		finish();
	}
	
    /**
     * The cast requires an https URL. The body is written after connect() and only when jsonObject
     * is not null. The caller reads the response and must disconnect the connection it gets back.
     */
    private HttpsURLConnection httpsPostConnection(URL url, JSONObject jsonObject) throws IOException {
		HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
		// Reads and connects each time out after 10 seconds and surface as IOException in the
		// tasks.
		urlConnection.setReadTimeout(10000 /* milliseconds */);
		urlConnection.setConnectTimeout(10000 /* milliseconds */);
		urlConnection.setRequestMethod("POST");
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		urlConnection.setUseCaches(false);
		urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8"); 
        urlConnection.connect();

        if (jsonObject != null) {
	        DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
	        os.writeBytes(jsonObject.toString());
	        os.flush();
	        os.close();
        }
		
		return urlConnection;    	
    }

    /**
     * Measures the text with the view's typeface and current size, then lowers the size 1 px at a
     * time until the bounds fit Width. The view itself is not changed; only smallestTextSize
     * records the result. For example, if the text is 250 px wide at 40 px and Width is 213, the
     * loop tries 39, 38 and so on until the measured width is 213 or less. Empty text measures 0
     * wide and keeps its size.
     */
    public void correctWidth(final TextView TV, int Width) {
    	Paint paint_width = new Paint();
    	Rect bound_width = new Rect();
    	paint_width.setTypeface(TV.getTypeface());
    	float fontSize_width = TV.getTextSize();
    	paint_width.setTextSize(fontSize_width);
    	String text_width = TV.getText().toString();
    	paint_width.getTextBounds(text_width, 0, text_width.length(), bound_width);

    	while (bound_width.width()>Width) {
    		fontSize_width--;
    		paint_width.setTextSize(fontSize_width);
    		paint_width.getTextBounds(text_width, 0, text_width.length(), bound_width);
    	}

    	if (fontSize_width < smallestTextSize)
    		smallestTextSize = fontSize_width;
    }

}
