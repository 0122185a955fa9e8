// Stand-in for Mobile Vision's BarcodeDetector (see ../Detector.java): decodes QR codes in a frame's luminance with the real zxing core.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class BarcodeDetector extends Detector<Barcode> {
    private BarcodeDetector() { }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> items = new SparseArray<>();
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    frame.data, frame.width, frame.height, 0, 0, frame.width, frame.height, false))));
            Barcode barcode = new Barcode();
            barcode.displayValue = result.getText();
            // At most one code per frame, always at key 0, while Mobile Vision can report several.
            items.put(0, barcode);
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        }
        return items;
    }

    public static class Builder {
        public Builder(Context context) { }

        /** Only QR_CODE is decoded here. */
        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
