/*
 * Scans QR and barcodes from the camera preview with ZBar and also accepts a typed code. Once the
 * camera permission is known to be granted, finishLoad opens the camera and attaches the preview
 * with the frame and autofocus callbacks. A decoded frame stops the preview, stores the code in
 * the local database and shows a dialog: OK opens BrowserActivity on the login page with the code,
 * Back restarts scanning. The previewing flag gates the autofocus loop and barcodeScanned guards
 * the restart; onPause releases the camera and onResume reopens it.
 */
package it.norsatix.mobile.bongard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import it.norsatix.mobile.bongard.classes.DatabaseHelper;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class CameraActivity extends Activity {

    /**
     * Request code passed to the permission request and matched in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE = 98;
    private Camera mCamera;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;
    private DatabaseHelper db;

    // Title
    TextView myTitle;

    // Next e Back to right
    Button nextBut;
    Button backBut;

    ImageScanner scanner;

    /**
     * Set true once a code is found or the activity pauses; the dialog's Back button restarts the
     * preview only while it is true, then clears it.
     */
    private boolean barcodeScanned = false;
    /**
     * Gates the autofocus loop: doAutoFocus does nothing once it is false, which ends the chain.
     */
    private boolean previewing = true;

    static {
        // Loaded once when the class is initialised, before any scanner is created.
        System.loadLibrary("iconv");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prima di partire, chiedo il permesso di utilizzare la camera
        final boolean requestPermission = AndroidPermissions.requestAndroidPermission(this, Manifest.permission.CAMERA, PERMISSION_REQUEST_CODE);
        try {
            setContentView(R.layout.qr);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            myTitle = (TextView) findViewById(R.id.txt_H_Title);
            myTitle.setText(getString(R.string.TIT_QR));
            nextBut = (Button) findViewById(R.id.bnt_H_Next);
            nextBut.setText(getString(R.string.BTN_HISTORY));
            backBut = (Button) findViewById(R.id.bnt_H_Back);
            backBut.setText(getString(R.string.BTN_BACK));
            // Finalizzo
            if(!requestPermission) finishLoad();
        } catch (Exception e) {
            Log.e("BONGARD", e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Any denied entry closes the activity. An empty result array, as when the request is
            // interrupted, passes the loop and still calls finishLoad.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    // Pemesso non accordato finisco
                    finish();
                    return;
                }
            }
            finishLoad();
        }
    }

    /**
     * The handler must exist before autofocus callbacks post to it, and the scanner before frames
     * reach previewCb. getCameraInstance may return null, which is passed to CameraPreview as it
     * is.
     */
    private void finishLoad() {
        try {
            autoFocusHandler = new Handler();
            mCamera = getCameraInstance();
            /* Instance barcode scanner */
            scanner = new ImageScanner();
            // A density of 3 makes ZBar scan every third pixel row and column.
            scanner.setConfig(0, Config.X_DENSITY, 3);
            scanner.setConfig(0, Config.Y_DENSITY, 3);
            mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
            ((FrameLayout) findViewById(R.id.cameraPreview)).addView(mPreview);
        } catch (Exception e) {
            Log.e("BONGARD", e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Marking the scan as done keeps the dialog's Back button from restarting a camera
            // that is being released.
            barcodeScanned = true;
            releaseCamera();
        } catch (Exception e) {
            Log.e("BONGARD", e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera released on pause is opened again, with a new preview
        if (mPreview != null && mCamera == null) {
            ((FrameLayout) findViewById(R.id.cameraPreview)).removeView(mPreview);
            // releaseCamera cleared previewing, so it is reset for the autofocus loop on the new
            // camera; before the first finishLoad mPreview is null and this block is skipped.
            previewing = true;
            finishLoad();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    public static Camera getCameraInstance() {
        Camera c = null;

        try {
            c = Camera.open();
            Camera.Parameters params = c.getParameters();
            // If the device rejects barcode scene mode, the exception is logged and the camera
            // already opened is still returned.
            params.setSceneMode(Camera.Parameters.SCENE_MODE_BARCODE);
            c.setParameters(params);
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
            Log.e("BONGARD", e.getMessage());
        }
        return c; // returns null if camera is unavailable
    }

    private void releaseCamera() {
        try {
            if (mCamera != null) {
                // previewing is cleared first so a pending doAutoFocus skips the camera, and the
                // frame callback is removed before release so no more frames reach previewCb.
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            Log.e("BONGARD", e.getMessage());
        }
    }

    // Keeps autofocusing while previewing
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            try {
                if (previewing) mCamera.autoFocus(autoFocusCB);
            } catch (Exception e) {
                Log.e("BONGARD", e.getMessage());
            }
        }
    };

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = parameters.getPreviewSize();
                // Y800 is 8-bit greyscale, so ZBar reads the first width × height bytes of the
                // preview buffer as luminance.
                Image barcode = new Image(size.width, size.height, "Y800");
                barcode.setData(data);
                int result = scanner.scanImage(barcode);
                // scanImage returns the number of symbols found; any nonzero count removes the
                // callback and stops the preview before the results are read, so no frames arrive
                // while the dialog is open.
                if (result != 0) {
                    previewing = false;
                    mCamera.setPreviewCallback(null);
                    // Stop the preview
                    mCamera.stopPreview();
                    SymbolSet syms = scanner.getResults();
                    // Each symbol calls QrFound, so a frame holding two codes stores both and
                    // opens two dialogs.
                    for (Symbol sym : syms) {
                        barcodeScanned = true;
                        QrFound(sym.getData());
                    }
                }
            } catch (Exception e) {
                Log.e("BONGARD", e.getMessage());
            }
        }
    };

    // Schedules the next autofocus
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                // Each finished focus schedules the next one 500 ms later through doAutoFocus, a
                // loop that runs while previewing is true.
                autoFocusHandler.postDelayed(doAutoFocus, 500);
            } catch (Exception e) {
                Log.e("BONGARD", e.getMessage());
            }
        }
    };

    protected void QrFound(final String QR) {
        try {
            // Scrivo in DB
            db = new DatabaseHelper(getApplicationContext());
            // The code is stored before the user chooses, so it is kept even if they press Back.
            db.InsertQR(QR, "QUI");
            // Alert di conferma che fa partire la mobile page
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getBaseContext().getString(R.string.TIT_INFO));
            alertDialogBuilder.setMessage(String.format(getBaseContext().getString(R.string.MSG_MODEL), QR));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getBaseContext().getString(R.string.BTN_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Get Preferences
                    final SharedPreferences settings = getSharedPreferences("BongardPrefsFile", Context.MODE_PRIVATE);
                    Intent myIntent = new Intent(getBaseContext(), BrowserActivity.class);
                    // BrowserActivity gets the stored login URL and the code, and posts the code
                    // with the stored credentials to that page.
                    myIntent.putExtra("urlDoc", settings.getString("CONFURL", ""));
                    myIntent.putExtra("QRCODE", QR);
                    startActivityForResult(myIntent, 0);
                }
            });
            // Prosegui con lo scanner: rimette il preview attraverso la camcallback che poi entra in questo metodo
            alertDialogBuilder.setNegativeButton(getBaseContext().getString(R.string.BTN_BACK), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Only the first Back restarts scanning, since it clears barcodeScanned;
                    // dialogs left from a multi-symbol frame then do nothing. Without a camera
                    // only previewing is set.
                    if(barcodeScanned){
                        barcodeScanned = false;
                        if(mCamera != null) {
                            mCamera.setPreviewCallback(previewCb);
                            mCamera.startPreview();
                            previewing = true;
                            mCamera.autoFocus(autoFocusCB);
                        } else {
                            previewing = true;
                        }
                    }
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }catch(Exception e){
            Log.e("BONGARD", e.getMessage());
        }
    }
    // Gestione pulsanti
    public void btnBack_HonClick(View view) {
        finish();
    }

    public void btnAccetta_onClick(View view) {
        try {
            EditText qrcode = (EditText) findViewById(R.id.txt_scanQRcode);
            String qrcodeValue = qrcode.getText().toString();
            // Only non-empty text is taken as a code; surrounding spaces are kept.
            if(qrcodeValue != null && !qrcodeValue.equals("")){
                QrFound(qrcodeValue);
            }
        } catch (Exception e) {
            Log.e("BONGARD", e.getMessage());
        }
    }

    public void btnNext_HonClick(View view) {
        try {
            // Opens the scan history list.
            Intent myIntent = new Intent(getBaseContext(), QRCodeListActivity.class);
            startActivityForResult(myIntent, 0);
        } catch (Exception e) {
            Log.e("BONGARD", e.getMessage());
        }
    }
}
