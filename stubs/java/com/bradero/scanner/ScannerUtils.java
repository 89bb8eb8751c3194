// Stand-in for the scanner library's still-image decoder; decodes with ZXing (com.google.zxing:core).
package com.bradero.scanner;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class ScannerUtils {

    /**
     * Decodes the QR code or barcode in the bitmap.
     *
     * @return the code's text
     * @throws Exception (ZXing NotFoundException etc.) when the bitmap holds no readable code
     */
    public static String decodeCode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
