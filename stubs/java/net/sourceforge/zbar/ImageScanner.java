/*
 * Stand-in for the ZBar Android library (net.sourceforge.zbar), whose decoding runs in native
 * libraries built for Android that can't load on this JVM. Only what CameraActivity calls is here;
 * decoding is handed on to ZXing (com.google.zxing:core).
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.List;

/** Finds the codes in a Y800 frame. */
public class ImageScanner {
    private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

    /**
     * Takes a setting. ZXing reads every row and column whatever the densities, so none is kept.
     */
    public void setConfig(int symbol, int config, int value) {
    }

    /** Scans the frame and returns how many codes it holds; getResults() lists them. */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<Symbol>();
        if ("Y800".equals(image.format) && image.data != null
                && image.data.length >= image.width * image.height) {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                    0, 0, image.width, image.height, false);
            try {
                Result[] decoded = new GenericMultipleBarcodeReader(new MultiFormatReader())
                        .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)));
                for (Result result : decoded) {
                    found.add(new Symbol(result.getText()));
                }
            } catch (NotFoundException e) {
                // No code in this frame.
            }
        }
        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
