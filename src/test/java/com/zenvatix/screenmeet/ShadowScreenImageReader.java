package com.zenvatix.screenmeet;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's screen as a projection's virtual displays mirror it into ImageReader surfaces:
 * Robolectric's readers deliver images without pixels, so each reader opened while the projection
 * runs gets the frame the host puts on the screen (Host.display) as its next image, scaled to the
 * reader's size.
 */
@Implements(ImageReader.class)
public class ShadowScreenImageReader extends ShadowImageReader {

    private static final List<ImageReader> open = new CopyOnWriteArrayList<>();
    private static volatile Bitmap screen;
    @RealObject private ImageReader reader;

    /** A stopped projection's displays mirror nothing any more. */
    static void stopMirroring() {
        open.clear();
    }

    static void show(Bitmap frame) {
        screen = frame;
        for (ImageReader reader : open) {
            Surface surface = reader.getSurface();
            surface.unlockCanvasAndPost(surface.lockCanvas(null));
        }
    }

    @Override
    @Implementation
    protected Surface nativeGetSurface() {
        Surface surface = super.nativeGetSurface();
        if (!open.contains(reader)) {
            open.add(reader);
            // a display starts by mirroring what the screen shows, before any listener is set
            if (screen != null) surface.unlockCanvasAndPost(surface.lockCanvas(null));
        }
        return surface;
    }

    @Override
    @Implementation
    protected void close() {
        open.remove(reader);
        super.close();
    }

    /** An acquired image: the screen's RGBA_8888 pixels at the reader's size. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class ShadowScreenImage extends ShadowSurfaceImage {
        @RealObject private Image image;

        @Implementation
        protected Image.Plane[] getPlanes() {
            int width = image.getWidth();
            ByteBuffer pixels = ByteBuffer.allocate(width * image.getHeight() * 4);
            Bitmap.createScaledBitmap(screen, width, image.getHeight(), false).copyPixelsToBuffer(pixels);
            pixels.rewind();
            return new Image.Plane[] {new Image.Plane() {
                @Override public int getRowStride() { return width * 4; }
                @Override public int getPixelStride() { return 4; }
                @Override public ByteBuffer getBuffer() { return pixels; }
            }};
        }
    }
}
