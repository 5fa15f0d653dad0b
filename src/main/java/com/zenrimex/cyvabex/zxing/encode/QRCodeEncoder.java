package com.zenrimex.cyvabex.zxing.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.common.BitMatrix;

/**
 * Turns an encoded QR matrix into a bitmap of the same size, one pixel per matrix cell.
 */
public final class QRCodeEncoder {

    private QRCodeEncoder() {
    }

    /**
     * Dark cells are black. Light cells are white, or transparent when the code is drawn over a
     * background of its own.
     */
    public static Bitmap createBitmap(Context context, BitMatrix matrix, boolean transparent) {
        if (matrix == null) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int light = transparent ? Color.TRANSPARENT : Color.WHITE;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : light;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * The code as shown on screen: the same bitmap as {@link #createBitmap}.
     */
    public static Bitmap createQrBitmap(Context context, BitMatrix matrix, boolean transparent) {
        return createBitmap(context, matrix, transparent);
    }
}
