package it.norsatix.mobile.bongard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import it.norsatix.mobile.bongard.classes.Shared;

import java.util.Locale;

public class InfoActivity extends Activity {

	TextView myTitle;
	Button nextBut;

	WebView myBrowser; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		setContentView(R.layout.info);		

		myBrowser = (WebView)findViewById(R.id.infoBrowser);           

		// String.replace substitutes every occurrence of a placeholder; a placeholder missing from
		// the template is simply skipped.
		String contents = Shared.ReadFromfile("CreditsTemplate.html", getApplicationContext());

		//  @CREDITS_WWWSITE@ 
		//  @CREDITS_COPYDAT@ 
		//  @CREDITS_VERSION@ 
		//  @CREDITS_DIRITTI@ 
		//  @CREDITS_PRIVACY@ 

		contents = contents.replace("@CREDITS_BGCOLOR@", "#FFFFFF");
		contents = contents.replace("@CREDITS_WWWSITE@", "www.company.example");
		contents = contents.replace("@CREDITS_COPYDAT@", _CONFIG.CREDITS_COPYDAT);
		contents = contents.replace("@CREDITS_VERSION@", _CONFIG.CREDITS_VERSION(getApplicationContext()));
		contents = contents.replace("@CREDITS_DIRITTI@",getResources().getString(R.string.CREDITS_DIRITTI));
		contents = contents.replace("@CREDITS_PRIVACY@",CREDITS_PRIVACY(getApplicationContext()));

		// The asset folder is the base URL, so relative links and images in the template resolve
		// against the app's assets.
		myBrowser.loadDataWithBaseURL("file:///android_asset/", contents, "text/html", null, null);

		myBrowser.setBackgroundColor(Color.parseColor("#FFFFFF"));

		myBrowser.setVerticalScrollBarEnabled(true);
		myBrowser.setHorizontalScrollBarEnabled(false);



		myTitle = (TextView)findViewById(R.id.txt_H_Title);
		myTitle.setText(getString(R.string.TIT_CREDITS));

		nextBut = (Button) findViewById(R.id.bnt_H_Next);
		// Only the back button is used in this screen's header.
		nextBut.setVisibility(View.INVISIBLE);

	} 

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);		
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent); 
		return false;       	    	
	}

	public void btnBack_HonClick(View v) {
		
		finish();
	}

	/**
	 * The CREDITS_PRIVACY resource is used as a format string, with the privacy page URL as its
	 * argument. That URL is the base saved under WSURL followed by a fixed path whose page depends
	 * on the default locale's language.
	 */
	public static final String CREDITS_PRIVACY(Context ctx)
	{
		
	  	SharedPreferences sharedPref = ctx.getSharedPreferences("BongardPrefsFile", Context.MODE_PRIVATE);
    	String wsUrl = sharedPref.getString("WSURL", "");	

		// Italian gives privacy_it.htm, French gives privacy_fr.htm, and any other language,
		// German for example, gives privacy_en.htm. With no saved base, the URL is the bare
		// relative path.
		if ( Locale.getDefault().getLanguage().equals(Locale.ITALIAN.getLanguage() )){
			String CREDITS_PRIVACY = ctx.getResources().getString(R.string.CREDITS_PRIVACY); 
			String CREDITS_PRIVACYUrl = String.format("%sprivacy/A320_THEHGG/privacy_it.htm", wsUrl);
			return String.format(CREDITS_PRIVACY,CREDITS_PRIVACYUrl);
		}
		else if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage() )){
			String CREDITS_PRIVACY = ctx.getResources().getString(R.string.CREDITS_PRIVACY); 
			String CREDITS_PRIVACYUrl = String.format("%sprivacy/A320_THEHGG/privacy_fr.htm", wsUrl);
			return String.format(CREDITS_PRIVACY,CREDITS_PRIVACYUrl);
		}
		else{
			String CREDITS_PRIVACY = ctx.getResources().getString(R.string.CREDITS_PRIVACY); 
			String CREDITS_PRIVACYUrl = String.format("%sprivacy/A320_THEHGG/privacy_en.htm", wsUrl);
			return String.format(CREDITS_PRIVACY,CREDITS_PRIVACYUrl);
		} 

	}    


}
