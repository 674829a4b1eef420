/*
 * Stand-in for the ZBar Android library (net.sourceforge.zbar), whose decoding runs in native
 * libraries built for Android that can't load on this JVM. Only what CameraActivity calls is here;
 * decoding is handed on to ZXing (com.google.zxing:core).
 */
package net.sourceforge.zbar;

/** Scanner settings that CameraActivity passes to ImageScanner.setConfig. */
public class Config {
    /** Scan density along x: scan every n-th column. */
    public static final int X_DENSITY = 0x100;
    /** Scan density along y: scan every n-th row. */
    public static final int Y_DENSITY = 0x101;
}
