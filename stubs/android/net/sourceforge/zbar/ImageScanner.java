// Stand-in for ZBar's scanner (net.sourceforge.zbar.ImageScanner), whose native library does not
// load on the JVM that hosts the app here. It decodes the image's luminance plane with ZXing and
// reports each symbol found with ZBar's type code.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {

    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    public ImageScanner() {
        // ZBar scans along both axes, so a bar code is read in either orientation
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /**
     * ZBar's densities trade small codes for speed by skipping pixel rows and columns; ZXing
     * reads the rows it needs, so they change nothing here.
     */
    public void setConfig(int symbology, int config, int value) {
    }

    /** Scans the image; returns the number of symbols found, which getResults then holds. */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<Symbol>();
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                image.data, image.width, image.height, 0, 0, image.width, image.height, false)));
        try {
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints)) {
                found.add(new Symbol(result.getText(), type(result.getBarcodeFormat())));
            }
        } catch (NotFoundException e) {
            // no symbol in this frame
        }
        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }

    /** ZBar's code for the format (zbar_symbol_type_t); 0 (none) for one ZBar does not read. */
    private static int type(BarcodeFormat format) {
        switch (format) {
            case EAN_8: return 8;
            case UPC_E: return 9;
            case UPC_A: return 12;
            case EAN_13: return 13;
            case ITF: return 25;
            case RSS_14: return 34;
            case CODABAR: return 38;
            case CODE_39: return 39;
            case PDF_417: return 57;
            case QR_CODE: return 64;
            case CODE_93: return 93;
            case CODE_128: return 128;
            default: return 0;
        }
    }
}
