package it.norsatix.mobile.bongard;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface that shows the camera's preview. Once the surface exists it starts the preview,
 * hands every frame to the preview callback and starts autofocus.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb) {
        super(context);
        mCamera = camera;
        previewCallback = previewCb;
        autoFocusCallback = autoFocusCb;
        getHolder().addCallback(this);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        startPreview(holder);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // The activity releases the camera in onPause.
    }

    /**
     * (Re)starts the preview on the holder's surface. A camera already released by the activity
     * only logs its error.
     */
    private void startPreview(SurfaceHolder holder) {
        try {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setDisplayOrientation(90);
                mCamera.setPreviewDisplay(holder);
                mCamera.setPreviewCallback(previewCallback);
                mCamera.startPreview();
                mCamera.autoFocus(autoFocusCallback);
            }
        } catch (Exception e) {
            Log.e("BONGARD", "CameraPreview: " + e.getMessage());
        }
    }
}
