package com.zenvatix.screenmeet.captureservice.imageprocessing;

import android.graphics.Bitmap;
import android.media.Image;

import com.zenvatix.screenmeet.utilities.SIAppProjection;

import java.nio.ByteBuffer;

/**
 * Turns a captured RGBA_8888 image into a bitmap.
 */
public class SIBitmapRenderer {

    /**
     * The image's top-left width x height, scaled down by the projection's downscale factor (0
     * leaves it unscaled). Null for a null or closed image.
     */
    public static Bitmap renderImage(Image image, int width, int height) {
        Bitmap bitmap = createNotScaleBitmap(image, width, height);
        int downScaleFactor = SIAppProjection.sharedProjection().getDownScaleFactor();
        if (bitmap == null || downScaleFactor <= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width / downScaleFactor, height / downScaleFactor, true);
    }

    /**
     * The image's top-left width x height at full size. Each row of plane 0 may be padded past
     * its pixels (rowStride), so rows are copied one at a time. Null for a null or closed image.
     */
    public static Bitmap createNotScaleBitmap(Image image, int width, int height) {
        if (image == null) {
            return null;
        }
        Image.Plane plane;
        try {
            plane = image.getPlanes()[0];
        } catch (IllegalStateException e) {
            // closed
            return null;
        }
        ByteBuffer source = plane.getBuffer();
        int rowStride = plane.getRowStride();
        byte[] row = new byte[width * plane.getPixelStride()];
        ByteBuffer pixels = ByteBuffer.allocate(row.length * height);
        for (int y = 0; y < height; y++) {
            source.position(y * rowStride);
            source.get(row);
            pixels.put(row);
        }
        pixels.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }
}
