/*
 * Stand-in for the ZBar Android library (net.sourceforge.zbar), whose decoding runs in native
 * libraries built for Android that can't load on this JVM. Only what CameraActivity calls is here;
 * decoding is handed on to ZXing (com.google.zxing:core).
 */
package net.sourceforge.zbar;

/** One decoded code. */
public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
