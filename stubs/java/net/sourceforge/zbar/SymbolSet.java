/*
 * Stand-in for the ZBar Android library (net.sourceforge.zbar), whose decoding runs in native
 * libraries built for Android that can't load on this JVM. Only what CameraActivity calls is here;
 * decoding is handed on to ZXing (com.google.zxing:core).
 */
package net.sourceforge.zbar;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.List;

/** The codes found by the last scan. */
public class SymbolSet extends AbstractCollection<Symbol> {
    private final List<Symbol> symbols;

    SymbolSet(List<Symbol> symbols) {
        this.symbols = symbols;
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }

    @Override
    public int size() {
        return symbols.size();
    }
}
