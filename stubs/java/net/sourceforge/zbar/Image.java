/*
 * Stand-in for the ZBar Android library (net.sourceforge.zbar), whose decoding runs in native
 * libraries built for Android that can't load on this JVM. Only what CameraActivity calls is here;
 * decoding is handed on to ZXing (com.google.zxing:core).
 */
package net.sourceforge.zbar;

/** A camera frame: its size, its format ("Y800": one luminance byte a pixel) and its bytes. */
public class Image {
    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
