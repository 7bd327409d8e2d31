/*
 * Static helpers for images and QR codes. They map EXIF orientation codes to rotation angles,
 * Base64-encode a file's bytes or a bitmap compressed as PNG, and render text into a square QR
 * bitmap with ZXing. The QR and bitmap encoders log and report any exception to Crashlytics and
 * return null instead of throwing. The file encoders pass IOException to the caller. toBase64 and
 * encodeFile only forward to bitmapToBase64 and fileToBase64.
 */
package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.evroren.celcoin.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Map;

public class QrCodeUtils {
    /**
     * EXIF orientations 6, 3 and 8 map to 90, 180 and 270 degrees; 1 and every mirrored value give
     * 0.
     */
    public static int exifToDegrees(int exifOrientation) {
        int rotationDegrees = 0;
        if (exifOrientation == 6)
            rotationDegrees = 90;
        else if (exifOrientation == 3)
            rotationDegrees = 180;
        else if (exifOrientation == 8)
            rotationDegrees = 270;
        return rotationDegrees;
    }

    public static String fileToBase64(File file) throws IOException {
        byte[] buffer = new byte[(int) file.length()];
        try (FileInputStream inputStream = new FileInputStream(file)) {
            inputStream.read(buffer);
        }
        // Flag 0 is Base64.DEFAULT, so the output is line-wrapped just like bitmapToBase64's.
        return Base64.encodeToString(buffer, 0);
    }

    public static Bitmap generateQrCode(Context context, String myCodeText, int size) {
        Bitmap bmp = null;
        try {
            // A null context or empty text skips encoding, so null is returned.
            if (context != null && !TextUtils.isEmpty(myCodeText)) {
                Hashtable<EncodeHintType, ErrorCorrectionLevel> hintMap = new Hashtable<>();
                hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//correcao erros
                QRCodeWriter writter = new QRCodeWriter();
                Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // No quiet zone, so the modules fill the whole size × size bitmap.
                hints.put(EncodeHintType.MARGIN, 0);
                final BitMatrix bm = writter.encode(myCodeText, BarcodeFormat.QR_CODE, size, size, hints);
                int w = bm.getWidth(), h = bm.getHeight(), total = w * h;
                int[] pixels = new int[total];
                for (int y = 0; y < h; y++) {
                    // Row-major index: pixel (x, y) goes to y * w + x, the layout setPixels reads
                    // with stride w.
                    int offset = y * w;
                    // Set modules are black; the rest take the app's float_transparent color.
                    for (int x = 0; x < w; x++)
                        pixels[offset + x] = bm.get(x, y) ? Color.BLACK : ContextCompat.getColor(context, R.color.float_transparent);
                }

                bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bmp.setPixels(pixels, 0, w, 0, 0, w, h);
            }
        } catch (Exception e) {
            Log.e("ImageUtil", "generateQrCode: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return bmp;
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        String base64 = null;
        try {
            if (bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                base64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
            }
        } catch (Exception e) {
            Log.e("ImageUtil", "BitmapToBase64: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return base64;
    }

    public static String toBase64(Bitmap bitmap) {
        return bitmapToBase64(bitmap);
    }

    public static String encodeFile(File file) throws IOException {
        return fileToBase64(file);
    }
}
