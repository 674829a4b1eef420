/*
 * Runs the NFC scanning screen. It asks for the NFC permission, then finishLoad shows a message
 * for the adapter's state and prepares foreground dispatch for NDEF messages of any type and for
 * NfcF tags. onResume and onPause turn that dispatch on and off, and onResume also registers a
 * receiver for SENSOR_DISPATCH broadcasts once. Intents delivered to onNewIntent go to
 * Shared.handleIntent, while a broadcast's text or a button press reaches NfcFound, which stores
 * the code and offers to open BrowserActivity for it. finishLoad must run before onResume can
 * enable dispatch; until then the adapter field is null and onResume skips it.
 */
package it.norsatix.mobile.bongard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.norsatix.mobile.bongard.classes.DatabaseHelper;
import it.norsatix.mobile.bongard.classes.Shared;

public class NfcActivity  extends Activity {
	private DatabaseHelper db;
    private TextView myTitle;
    private Button backBut;
    private Button nextBut;
    private ProgressBar progressBar1;
	private TextView txtMsg;
	/**
	 * Created and registered on the first onResume and released in onDestroy; null means not
	 * registered.
	 */
	private SensorBroadcastReceiver broadCastReceiver;

    /**
     * Null until finishLoad runs, and still null after it on a device without NFC, so every use
     * checks it first.
     */
    private NfcAdapter mNfcAdapter;
	/**
	 * This field and the next two are built by finishLoad only when the adapter is enabled, and
	 * they are passed together to enableForegroundDispatch.
	 */
	private PendingIntent mPendingIntent;
	private IntentFilter[] mIntentFilters;
	private String[][] mNFCTechLists;
	
	/**
	 * Matched in onRequestPermissionsResult; results for any other code are ignored there.
	 */
	public static final int PERMISSION_REQUEST_CODE = 98;
	
    @Override
    protected void onNewIntent(Intent intent) {
    	// Dispatch uses FLAG_ACTIVITY_SINGLE_TOP, so a tag read while this screen is on top
    	// arrives here rather than in a new instance.
    	Shared.handleIntent(intent,getApplicationContext());
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Controllo di avere i permessi di accesso
		boolean permessiAttivi=AndroidPermissions.requestAndroidPermission(this, android.Manifest.permission.NFC, PERMISSION_REQUEST_CODE);                
	    try {
	        setContentView(R.layout.nfc);
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    //Recupero la struttura del layout
	        myTitle=(TextView)findViewById(R.id.txt_H_Title);
	        myTitle.setText(getString(R.string.TIT_QR));
	        nextBut=(Button)findViewById(R.id.bnt_H_Next);
	        nextBut.setText(getString(R.string.BTN_HISTORY));
	        backBut=(Button)findViewById(R.id.bnt_H_Back);
	        backBut.setText(getString(R.string.BTN_BACK));
	        txtMsg = (TextView) this.findViewById(R.id.txtMsg);
	    	progressBar1=(ProgressBar) findViewById(R.id.progressBar1);
	    	progressBar1.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.default_colour), PorterDuff.Mode.MULTIPLY);
		    // Controllo se i permessi sono attivi
	    	if (!permessiAttivi)
	            finishLoad();
	    } catch (Exception e) {
	    	Log.e("BONGARD", e.getMessage());
	    }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // A single denied permission closes the screen; an empty grantResults array passes
                // the loop and still reaches finishLoad.
                for(int i: grantResults)
                	if (i==PackageManager.PERMISSION_DENIED) {
                		finish();
                		return;
                	}
                	
                finishLoad();
                break;
            default:
                // Ignore other requests.
        }
    }

    // Continuo a caricare i dati una volta verificati i permessi
    private void finishLoad() {
    	try {
		    this.mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		    // With no adapter the spinner is hidden and no dispatch fields are built.
		    if (this.mNfcAdapter == null) {
		    	this.txtMsg.setText(getString(R.string.LBL_NFC_UNAVAILABLE));
		    	this.progressBar1.setVisibility(ProgressBar.INVISIBLE);
		    } else if (this.mNfcAdapter.isEnabled()) {
		    	this.txtMsg.setText(getString(R.string.LBL_NFC));
		    	// SINGLE_TOP makes a dispatched tag reuse this instance through onNewIntent
		    	// instead of starting a new one.
		    	this.mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		    	IntentFilter ndef = new IntentFilter(android.nfc.NfcAdapter.ACTION_NDEF_DISCOVERED);
		    	try {
		    		ndef.addDataType("*/*");
		    		mIntentFilters = new IntentFilter[] { ndef};
		    	} catch (Exception e) {};
		    	// Tags that expose NfcF technology are also dispatched to this screen.
		    	mNFCTechLists = new String[][] { new String[] { NfcF.class.getName() } };
		    } else {
		    	// NFC is present but switched off: only the message changes, the dispatch fields
		    	// stay unset, and onResume's isEnabled check skips dispatch.
		    	txtMsg.setText(getString(R.string.LBL_NFC_DISABLED));
		    	progressBar1.setVisibility(ProgressBar.INVISIBLE);
		    }
		} catch (Exception e) {
	    	Log.e("BONGARD", e.getMessage());
	    }
	}

	@Override
	protected void onResume() {
		// Checked on every resume because NFC may have been switched off since; foreground
		// dispatch can only be enabled while the activity is in the foreground.
		if (mNfcAdapter != null && mNfcAdapter.isEnabled())
			mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mIntentFilters, mNFCTechLists);
	    // Registered once, until onDestroy: a tag reaches onNewIntent while the activity is paused
	    if (broadCastReceiver==null) {
	    	broadCastReceiver = new SensorBroadcastReceiver();
	    	IntentFilter f = new IntentFilter("SENSOR_DISPATCH");
	    	// Only senders that hold the app's signature permission reach the receiver
	    	registerReceiver(broadCastReceiver, f, "it.norsatix.mobile.bongard.permission.SENSOR_DISPATCH", null);
	    }
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dispatch enabled in onResume must be disabled before the activity leaves the foreground,
		// so this repeats the onResume check.
		if (mNfcAdapter != null && mNfcAdapter.isEnabled())
			mNfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	    if (broadCastReceiver != null) {
	        // Pairs with the single registration in onResume.
	        unregisterReceiver(broadCastReceiver);
	        broadCastReceiver=null;
	    }
	}
	
	// Se ho trovato un tag gestisco la sua apertura
	protected void NfcFound(String NFC) {
		try {
			// A new helper is opened for each tag. The code is stored before the dialog appears,
			// so it stays in the history even if the user picks Back.
			db = new DatabaseHelper(getApplicationContext());
			// Inserisco il QR code nella lista
			db.InsertQR(NFC,"QUI");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getBaseContext().getString(R.string.TIT_INFO));	
			builder.setMessage(String.format(getBaseContext().getString(R.string.MSG_MODEL), NFC));
			// Not cancelable: the dialog closes only through OK or Back.
			builder.setCancelable(false);
			builder.setPositiveButton(getBaseContext().getString(R.string.BTN_OK), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
	           			// Genero l'intent per visualizzare l'html
		            	SharedPreferences sharedPreferences = getSharedPreferences("BongardPrefsFile", Activity.MODE_PRIVATE);
		            	Intent update = new Intent(getBaseContext(), it.norsatix.mobile.bongard.BrowserActivity.class);
		            	// The document URL comes from the CONFURL preference and is empty when
		            	// none was saved; the code goes in the QRCODE extra.
		            	update.putExtra("urlDoc",sharedPreferences.getString("CONFURL", ""));
		            	update.putExtra("QRCODE", NFC);
		            	startActivityForResult(update, 0);
		           }
		       });
			builder.setNegativeButton(getBaseContext().getString(R.string.BTN_BACK), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		                // User cancelled the dialog
		           }
		       });
			AlertDialog myAlertDialog = builder.create();
			myAlertDialog.show();
		} catch (Exception e) {
			Log.e("BONGARD", e.getMessage());
		}
	}

    /**
     * Bottone di indietro.
     * 
     * @param v
     */
    public void btnBack_HonClick(View v) {
    	finish();
    }

	public void btnAccetta_onClick(View v) {	
		try {
	        // Recupero e salvo il contenuto
	        String NFC = ((Button)findViewById(R.id.btn_scanNFCcode)).getText().toString();
	        if ((NFC!=null) && (!NFC.equals("")))
	        	this.NfcFound(NFC);
	    } catch (Exception e) {
	    	Log.e("BONGARD", e.getMessage());
	    }
	}

	public void btnNext_HonClick(View v) {
		try {
            startActivityForResult(new Intent(getBaseContext(), it.norsatix.mobile.bongard.QRCodeListActivity.class), 0);			
		} catch (Exception e) {
			Log.e("BONGARD", e.getMessage());
		}
	}

	/**
	 * BroadCastReceiver per la lettura del sensore.
	 * 
	 * @property String textreceived Contenuto del tag in quel mmomento in lettura.
	 */
	private class SensorBroadcastReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// The text arrives in the textreceived extra. The receiver was registered with a null
	    	// handler, so onReceive runs on the main thread, where NfcFound can build its dialog.
	    	Bundle bun = intent.getExtras();
	        String res=bun.getString("textreceived");
        	// Splits on a literal pipe, which is escaped for the regex: "ABC|7" gives ["ABC","7"]
        	// and only "ABC" is used; a string without a pipe is used whole.
        	String [] QrRead = res.split("\\|");      	
	        try {
	        	// Chiamo il metodo di elaborazione tag trovato
	        	NfcFound(QrRead[0]);        	
		    } catch (Exception e) {
				Log.e("BONGARD", "SensorBroadcastReceiver: "+e.getMessage());
			}
	    }
	}

}
