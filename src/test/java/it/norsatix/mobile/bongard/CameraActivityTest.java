/*
 * Drives the camera screen against a fake back camera. The setup grants the camera permission and
 * stores a portal URL, a helper raises the preview surface by hand, and synthetic NV21 frames
 * carrying QR codes go through the preview callback. The tests check that a decoded or typed code
 * lands in the scan history, appears in a dialog, and leads either to the portal or back to
 * scanning. They also check that the header buttons open the history or close the screen.
 */
package it.norsatix.mobile.bongard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    @Before
    public void openWithTheCameraAllowed() {
        // All of this must be in place before setup, which runs create, start and resume in one
        // go.
        shadowOf(Host.context()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Host.prefs().edit().putString("CONFURL", "https://localhost/mobile/Login.aspx").commit();
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
    }

    /** The camera's surface comes up, as the device would report it; returns the running camera. */
    private Camera startPreview() {
        CameraPreview preview = (CameraPreview) ((FrameLayout) activity.findViewById(R.id.cameraPreview)).getChildAt(0);
        // The fake surface holder never creates a surface by itself, so each registered callback
        // is told here, and that starts the preview in CameraPreview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The camera the activity opened, read from its field, so that frames go to that same
        // instance.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        return camera;
    }

    /** An NV21 preview frame, white, with the QR code of text drawn into its luminance plane. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a width*height luminance plane followed by half as much chroma: 640x480 gives
        // 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(data, (byte) 0xFF);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    // The 200x200 code sits 40 pixels in from the top left on a white margin, with
                    // dark modules as 0; the preview must be at least 240 pixels each way.
                    data[(y + 40) * size.width + x + 40] = (byte) (code.get(x, y) ? 0 : 0xFF);
                }
            }
        }
        return data;
    }

    @Test
    public void scannedCodeIsStoredOpensThePortalAndBackResumesScanning() throws Exception {
        Camera camera = startPreview();
        // A blank frame has nothing to decode: no dialog and no stored code.
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        Host.idle();
        assertNull(Host.dialog());
        assertEquals(List.of(), Host.todaysCodes());

        shadowOf(camera).invokePreviewCallback(frame(camera, "ABC-123"));
        Host.idle();
        // A decoded code stops the preview while its dialog is open; the negative button starts it
        // again.
        assertFalse(shadowOf(camera).isPreviewing());
        assertEquals(List.of("ABC-123"), Host.todaysCodes());
        assertEquals(String.format(activity.getString(R.string.MSG_MODEL), "ABC-123"), Host.message());
        Host.press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(camera).isPreviewing());

        shadowOf(camera).invokePreviewCallback(frame(camera, "ABC-123"));
        Host.idle();
        Host.press(AlertDialog.BUTTON_POSITIVE);
        Host.assertOpensPortal(activity, "ABC-123");

        // After pause and resume the camera is fetched anew and its surface raised again; the
        // later frame shows that scanning still works afterwards.
        controller.pause().resume();
        camera = startPreview();
        shadowOf(camera).invokePreviewCallback(frame(camera, "DEF-4"));
        Host.idle();
        assertEquals(String.format(activity.getString(R.string.MSG_MODEL), "DEF-4"), Host.message());
    }

    @Test
    public void typedCodeDoesTheSameAndAnEmptyOneNothing() {
        activity.findViewById(R.id.btn_scanQRcode).performClick();
        assertNull(Host.dialog());

        ((EditText) activity.findViewById(R.id.txt_scanQRcode)).setText("XYZ-9");
        activity.findViewById(R.id.btn_scanQRcode).performClick();
        assertEquals(List.of("XYZ-9"), Host.todaysCodes());
        assertEquals(String.format(activity.getString(R.string.MSG_MODEL), "XYZ-9"), Host.message());
        Host.press(AlertDialog.BUTTON_POSITIVE);
        Host.assertOpensPortal(activity, "XYZ-9");

        // Next opens the scan history; Back closes the screen.
        activity.findViewById(R.id.bnt_H_Next).performClick();
        assertEquals(QRCodeListActivity.class.getName(), Host.opened(activity));
        activity.findViewById(R.id.bnt_H_Back).performClick();
        assertTrue(activity.isFinishing());
    }
}
