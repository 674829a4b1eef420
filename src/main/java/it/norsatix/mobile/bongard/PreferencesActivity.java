/*
 * Edits the account and reader settings kept in the BongardPrefsFile preferences. onCreate loads
 * username, password and the two toggles from CONFUsername, CONFPassword, CONFScanner and
 * CONFReader, defaulting to empty text and false. checkScannerEnabled hides the scanner toggle and
 * its label whenever the reader toggle is on, and it runs at start and on every change of the
 * reader toggle. The Next button writes all four values back and closes the screen; Back closes
 * without writing, so edits are discarded.
 */
package it.norsatix.mobile.bongard;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

public class PreferencesActivity extends Activity{
	 /**
	  * Package-private view references, each filled once in onCreate.
	  */
	 TextView myTitle;
	 TextView txtScanner;
     Button backBut;
     Button nextBut;
     EditText txtUsername;
	 EditText txtPassword;
	 ToggleButton tb_Scanner;
	 ToggleButton tb_Reader;
	 
		/** Called when the activity is first created. */
  
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	    	setContentView(R.layout.pref);
	    	
	        myTitle=(TextView)findViewById(R.id.txt_H_Title);
	        txtScanner=(TextView)findViewById(R.id.txtScanner);
	        
	        myTitle.setText(getString(R.string.TIT_PREFERENCE));
	        nextBut=(Button)findViewById(R.id.bnt_H_Next);
	        nextBut.setText(getString(R.string.BTN_SAVE));
	        backBut=(Button)findViewById(R.id.bnt_H_Back);
	        backBut.setText(getString(R.string.BTN_BACK));
	        
	        txtUsername = (EditText) this.findViewById(R.id.txt_Username);	    
	        txtPassword = (EditText) this.findViewById(R.id.txt_Password);
	        tb_Reader = (ToggleButton) this.findViewById(R.id.tb_Reader);
	        tb_Scanner = (ToggleButton) this.findViewById(R.id.tb_Scanner);
	        tb_Scanner.setTextColor(getResources().getColor(R.color.default_colour));
	        
	        SharedPreferences sharedPreferences = getSharedPreferences("BongardPrefsFile",Activity.MODE_PRIVATE);
	        String username     = sharedPreferences.getString("CONFUsername",  "");
            String password     = sharedPreferences.getString("CONFPassword",  "");  
            Boolean scanner     = sharedPreferences.getBoolean("CONFScanner",  false); 
            Boolean reader      = sharedPreferences.getBoolean("CONFReader",   false); 
            
	        txtUsername.setText(username);  
	        txtPassword.setText(password);
	        tb_Scanner.setChecked(scanner);
	        tb_Reader.setChecked(reader);
	        
	        // The listener is attached after setChecked, so loading the stored value does not fire
	        // it; the explicit call below sets the first layout instead.
	        tb_Reader.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    	        checkScannerEnabled();
	    	    }
	    	});  
	        checkScannerEnabled();
	        
	    }//close on create 
	    
	    /**
	     * Reader on: the scanner toggle and its label are GONE, freeing their space, and the
	     * reader shows the nfccode image. Reader off: both are visible and the reader shows the
	     * qrcode image.
	     */
	    private void checkScannerEnabled() {
	    	if (tb_Reader.isChecked()) {  
	 		 	tb_Scanner.setVisibility(ToggleButton.GONE);
	 		 	txtScanner.setVisibility(TextView.GONE);
	 		 	tb_Reader.setBackgroundResource(R.drawable.nfccode);
	 		} else { 
	 			tb_Scanner.setVisibility(ToggleButton.VISIBLE);
	 			txtScanner.setVisibility(TextView.VISIBLE);
	 			tb_Reader.setBackgroundResource(R.drawable.qrcode);
	 		}
	    }
	    
	    /**
	     * Bottone di salvataggio preferenze.
	     * 
	     * @param v
	     */
	    public void btnNext_HonClick(View v) {
	    	// Recupero il riferimento al file di default
	        SharedPreferences sharedPreferences = getSharedPreferences("BongardPrefsFile", Context.MODE_PRIVATE);
		    	SharedPreferences.Editor prefEditor = sharedPreferences.edit();
		    
		    	// Salvo i valori nel file
		    	prefEditor.putString("CONFUsername", txtUsername.getText().toString());
		        prefEditor.putString("CONFPassword", txtPassword.getText().toString());
		        // The scanner flag is saved from the toggle even while the toggle is hidden, so it
		        // keeps its last state.
		        prefEditor.putBoolean("CONFScanner", tb_Scanner.isChecked()); 
		        prefEditor.putBoolean("CONFReader",  tb_Reader.isChecked()); 
		    	// commit writes synchronously before finish, so the next screen to read these
		    	// preferences sees the new values.
		    	prefEditor.commit();
	        
	    		finish();
	    }
	    
	    /**
	    * Bottone di indietro.
	    * 
	    * @param v
	    */
	   public void btnBack_HonClick(View v) {
	   		finish();
	   }
}
