/*
 * Shows the server's mobile web pages in a WebView after finding the server address. onCreate
 * checks the network, then a background task asks a configuration service for the host, stores the
 * derived URLs in the private preferences and, on the UI thread, calls _createRoutine or shows a
 * closing error dialog. _createRoutine starts a dictionary sync on its own thread, sets up the
 * WebView, and either posts stored credentials to the login page or loads the requested page. URLs
 * carrying '#VAI...' or '#APRIDOC:' markers launch other activities or close this one, and the
 * last ordinary page is kept in the intent's urlDoc extra.
 */
package it.norsatix.mobile.bongard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import it.norsatix.mobile.bongard.classes.DatabaseHelper;
import it.norsatix.mobile.bongard.classes.Shared;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserActivity extends Activity {

    /**
     * Kept so the background thread in sendJsonData can reach the application context.
     */
    final Activity activity = this;
    private ProgressBar myProgressBar;
    String lastUrl = null;
    /**
     * Set by onKeyDown after goBack so that onPageFinished reloads the page reached by going back,
     * once.
     */
    Boolean Back = false;
    WebView myBrowser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser);
        myProgressBar = (ProgressBar) findViewById(R.id.loaderbar);
        if (!Shared.isNetworkAvailable(this)){
            _createError();
        } else {
            // Leggo Preferenze
            final SharedPreferences settings = getSharedPreferences("BongardPrefsFile", Context.MODE_PRIVATE);
            // Runs the configuration request off the UI thread; onPostExecute then runs on the UI
            // thread, where dialogs can be shown and the WebView touched.
            class RetrieveConUrlsTask extends AsyncTask<String, Void, Boolean> {
                protected Boolean doInBackground(String... urls) {
                    HttpsURLConnection connection = null;
                    try {
                        // The service base comes from the stored CONFWSPARAMETER value; it must be
                        // an https URL because httpsPostConnection casts the opened connection.
                        URL url = new URL(settings.getString("CONFWSPARAMETER", "")+"GetUrlPost");
                        System.out.println("DEBUG: URL "+settings.getString("CONFWSPARAMETER", "")+"GetUrlPost");
                        JSONObject jUrl = new JSONObject();
                        // Recupero info
                        jUrl.put("scompany","BONGARD");
                        connection = httpsPostConnection(url, jUrl);
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // Risposta andata a buon fine
                            InputStream responseStream = connection.getInputStream();
                            // The reply must be a JSON object; a missing GetUrlPostResult field
                            // throws JSONException, which ends in a false result and the error
                            // dialog.
                            JSONObject rootStream = new JSONObject(Shared.convertStreamToString(responseStream));
                            responseStream.close();
                            // Recupero URL
                            String myUrl = rootStream.getString("GetUrlPostResult");
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("WSURL", String.format("https://%s/", myUrl));
                            editor.commit();
                            editor.putString("CONFURL", String.format("https://%s/mobile/Login.aspx", myUrl));
                            editor.commit();
                            editor.putString("CONFWSURL", String.format("https://%s/service/service.svc/", myUrl));
                            editor.commit();
                            editor.putString("CONFDWNURL", String.format("https://%s/download.aspx?name=", myUrl));
                            editor.commit();
                            return true;
                        } else {
                            System.out.println("DEBUG: HttpResult "+connection.getResponseMessage());
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if(connection != null) {
                            connection.disconnect();
                        }
                    }
                    // Reached on a non-200 status or any caught exception, so the UI shows the
                    // connection error.
                    return false;
                }
                protected void onPostExecute(Boolean results) {
                    if (results) {
                        _createRoutine(settings);
                    } else {
                        _createError();
                    }
                }
            }
            new RetrieveConUrlsTask().execute();
        }
    }

    private void _createError() {
        if (!isFinishing()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.TIT_INFO));
            alertDialogBuilder.setMessage(getString(R.string.MSG_CONNECTION));
            // The dialog cannot be dismissed and its only button closes the activity, so a failed
            // start always leaves this screen.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getString(R.string.BTN_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Needs the URLs written by the configuration task, so it is only called after that task
     * succeeds.
     */
    private void _createRoutine(SharedPreferences settings) {
        // Aggiorno dizionario
        sendJsonData(settings.getString("CONFUsername", ""), settings.getString("CONFPassword", ""), settings.getString("CONFWSURL", ""));
        // Recupero parametri in ingresso
        String myUrl = getIntent().getStringExtra("urlDoc");
        // Se Torno indietro setto la pagina di ingresso che è Login (costante)
        if (myUrl.length()<1) {
            // An empty urlDoc extra falls back to the configured login page, which then goes
            // through the credential post below.
            myUrl =settings.getString("CONFURL", "");
        }
        // Instanzio browser
        myBrowser = (WebView) findViewById(R.id.mainBrowser);
        // Pages are fetched without the HTTP cache, so each load reflects the current server
        // state.
        myBrowser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        myBrowser.getSettings().setLoadsImagesAutomatically(true);
        myBrowser.getSettings().setDomStorageEnabled(true);
        myBrowser.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        myBrowser.getSettings().setAppCachePath("");
        myBrowser.getSettings().setAppCacheMaxSize(1024*1024*5);
        myBrowser.getSettings().setJavaScriptEnabled(true);
        myBrowser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        myBrowser.getSettings().setSavePassword(false);
        myBrowser.getSettings().setBuiltInZoomControls(true);
        myBrowser.getSettings().setAppCacheEnabled(true);
        myBrowser.getSettings().setLoadWithOverviewMode(true);
        myBrowser.getSettings().setUseWideViewPort(true);

        myBrowser.setWebViewClient(new WebViewClient() {
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("")
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                }).setCancelable(false).create().show();
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String urlCam = "#VAICAMERA:";
                String urlHis = "#VAIDOC:";
                String urlHome = "#VAIHOME:";
                String urlSet = "#VAISETTING:";
                String urlInfo = "#VAIINFO:";

                if (url.indexOf(urlCam)>0) {
                    view.stopLoading();
                    Intent myIntent = new Intent(view.getContext(), QRCodeListActivity.class);
                    // The whole marker URL is handed on as urlDoc to the started activity.
                    myIntent.putExtra("urlDoc", url);
                    startActivityForResult(myIntent, 0);
                } else if (url.indexOf(urlHis)>0) {
                    view.stopLoading();
                    Intent myIntent = new Intent(view.getContext(), DocumentListActivity.class);
                    myIntent.putExtra("urlDoc", url);
                    startActivityForResult(myIntent, 0);
                } else if (url.indexOf(urlSet)>0) {
                    view.stopLoading();
                    finish();
                    Intent myIntent = new Intent(view.getContext(), PreferencesActivity.class);
                    myIntent.putExtra("urlDoc", url);
                    startActivityForResult(myIntent, 0);
                } else if (url.indexOf(urlInfo)>0) {
                    view.stopLoading();
                    finish();
                    Intent myIntent = new Intent(view.getContext(), InfoActivity.class);
                    myIntent.putExtra("urlDoc", url);
                    startActivityForResult(myIntent, 0);
                } else if (url.indexOf(urlHome)>0) {
                    view.stopLoading();
                    finish();
                } else {
                    // Ordinary links load in this same WebView instead of an external browser.
                    myProgressBar.setVisibility(View.VISIBLE);
                    view.loadUrl(url);
                    return true;
                }
                myProgressBar.setVisibility(View.VISIBLE);
                // After a marker branch the WebView reloads the last finished ordinary page, which
                // onPageFinished stored in the intent, so the marker URL does not stay on screen.
                view.loadUrl(getIntent().getStringExtra("urlDoc"));
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The page reached by going back is loaded once more, and the flag is cleared
                // first so that this reload does not repeat itself.
                if (Back) {
                    Back = false;
                    view.loadUrl(url);
                }
                String urlHome = "#VAIHOME:";
                String urlOpenDoc = "#APRIDOC:";

                // Checked after every finished load, with the same after-position-0 rule:
                // '#APRIDOC:' hands the URL to the download activity and '#VAIHOME:' closes the
                // browser.
                if (url.indexOf(urlOpenDoc) > 0) {
                    // Scarica documento
                    view.stopLoading();
                    Intent myIntent = new Intent(view.getContext(), DocumentDowloadActivity.class);
                    myIntent.putExtra("urlDoc", url);
                    startActivityForResult(myIntent, 0);
                } else if (url.indexOf(urlHome) > 0) {
                    // Torno alla home
                    view.stopLoading();
                    finish();
                } else {
                    // Salvo url visitato
                    getIntent().putExtra("urlDoc", url);
                }
            }
        });
        myBrowser.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // A JavaScript alert is shown as a non-cancellable native dialog; pressing OK
                // confirms the result, which lets the page script continue, and returning true
                // marks the alert as handled.
                new AlertDialog.Builder(view.getContext())
                        .setTitle("")
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                }).setCancelable(false).create().show();
                return true;
            }

            public void onProgressChanged(WebView view, int progress) {
                // The progress bar, made visible before each load, is hidden only when progress
                // reaches 100.
                if (progress == 100) {
                    myProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Credentials are posted only when the target contains Login.aspx after its first
        // character; any other target gets a plain GET.
        if (myUrl.indexOf("Login.aspx")>0) {
            // Le credenziali vanno solo alla pagina di login configurata
            String confUrl = settings.getString("CONFURL", "");
            if (!isSameOrigin(myUrl, confUrl)) {
                myUrl = confUrl;
            }
            // "0" is sent when there is no QRCODE extra; CameraActivity sets that extra after a
            // scan is confirmed.
            String myCode = "0";
            // Provo ad accedere dall'app salto login e user e password
            if (getIntent().getStringExtra("QRCODE")!=null){
                myCode = getIntent().getStringExtra("QRCODE");
            }
            // For user u, password p and no QR code the body is "pam=u|p|0|1"; each value is
            // URL-encoded, so "p+1" is sent as "p%2B1".
            String postData = "pam="+Uri.encode(settings.getString("CONFUsername", ""))+"|"+Uri.encode(settings.getString("CONFPassword", ""))+"|"+Uri.encode(myCode)+"|1";
            myProgressBar.setVisibility(View.VISIBLE);
            // Every value is URL-encoded, so the body is plain ASCII whatever the default charset
            // used by getBytes.
            myBrowser.postUrl(myUrl, postData.getBytes());
        } else {
            myProgressBar.setVisibility(View.VISIBLE);
            myBrowser.loadUrl(myUrl);
        }
    }

    private static boolean isSameOrigin(String url, String reference) {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(reference);
        return target.getHost() != null
                && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getScheme() != null
                && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getPort() == base.getPort();
    }

    //-- Gestione Bottoni
    public void btnHome_FonClick(View view) {
        finish();
    }

    public void btnDoc_FonClick(View view) {
        // Opened without a urlDoc extra, unlike the marker-driven launches.
        Intent myIntent = new Intent(view.getContext(), DocumentListActivity.class);
        startActivityForResult(myIntent, 0);
    }

    public void btnHistory_FonClick(View view) {
        Intent myIntent = new Intent(view.getContext(), QRCodeListActivity.class);
        startActivityForResult(myIntent, 0);
    }

    // Lancio richiesta ai sincronizzare dizionario
    protected void sendJsonData(final String username, final String password, final String surlws){
        // Runs on a plain thread, so nothing is reported back to the UI; failures only print stack
        // traces.
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpsURLConnection connection = null;
                try {
                    URL url = new URL(surlws+"GetDizionarioPostByOrgComm");
                    System.out.println("DEBUG: URL "+surlws+"GetDizionarioPostByOrgComm");
                    JSONObject jobject = new JSONObject();
                    // Recupero dati per la richiesta dizionari
                    SharedPreferences settings = getSharedPreferences("BongardPrefsFile", Context.MODE_PRIVATE);
                    // The last sync date is sent; when none is stored the value is null and
                    // org.json's put removes the key, so the first request carries only orgcommid.
                    jobject.put("DictionaryDate", settings.getString("DICTIONARYDATE", null));
                    jobject.put("orgcommid", "A320");
                    // Attendo richiesta al ws (GetDizionarioPostByOrgComm "A320")
                    connection = httpsPostConnection(url, jobject);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // Risposta andata a buon fine
                        InputStream responseStream = connection.getInputStream();
                        JSONObject rootStream = new JSONObject(Shared.convertStreamToString(responseStream));
                        responseStream.close();
                        // The reply must hold an array under GetDizionarioPostByOrgCommResult,
                        // which is handed whole to DatabaseHelper.DictionarySave.
                        JSONArray jObjList = rootStream.getJSONArray("GetDizionarioPostByOrgCommResult");
                        // Registrazione o cancellazione dizionario in localmemory
                        DatabaseHelper db = new DatabaseHelper(activity.getApplicationContext());
                        db.DictionarySave(jObjList);
                        // Modifico data ultima sincornizzazione
                        SharedPreferences.Editor editor = settings.edit();
                        // The stored date changes only after a successful save, written as
                        // zero-padded day/month/four-digit year, so a failed sync resends the
                        // previous date next time.
                        editor.putString("DICTIONARYDATE", new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()));
                        editor.commit();
                    } else {
                        System.out.println("DEBUG: HttpResult "+connection.getResponseMessage());
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if(connection != null) connection.disconnect();
                }
            }
        };
        thread.start();
    }

    //-- Gestione tasti fisici
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With WebView history, Back goes one page back instead of closing and sets Back so the
        // page is reloaded when loading finishes; without history the default handling applies.
        if (myBrowser != null && keyCode == KeyEvent.KEYCODE_BACK && myBrowser.canGoBack()) {
            myBrowser.goBack();
            Back = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens an HTTPS POST with 10-second connect and read timeouts and writes the JSON body before
     * returning. The caller then reads the status and response and must disconnect the connection.
     * The URL must be https, because the connection is cast to HttpsURLConnection.
     */
    private HttpsURLConnection httpsPostConnection(URL requestUrl, JSONObject jobject) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) requestUrl.openConnection();
        connection.setReadTimeout(10000); // 10 second timeout
        connection.setConnectTimeout(10000); // 10 second timeout
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

        try {
            connection.connect();
            DataOutputStream writer = new DataOutputStream(connection.getOutputStream()); //<<IOEexception
            writer.writeBytes(jobject.toString());
            writer.flush();
            writer.close(); //<<IOexception
        } catch (IOException e) {
            // The caller never gets this connection, so it is closed here
            connection.disconnect();
            throw e;
        }
        return connection;
    }
}
