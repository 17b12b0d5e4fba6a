/*
 * Feeds SIBitmapRenderer.renderImage hand-built RGBA captures whose rows are padded past their
 * pixels. The rendered bitmap is compared with one built from the same pixels without the padding.
 * Before each render, display sets the density on SIAppProjection, and that density sets the
 * downscale factor the renderer applies. A missing image or a closed one must give no bitmap.
 */
package com.zenvatix.screenmeet.captureservice.imageprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.util.DisplayMetrics;
import android.view.Display;

import com.zenvatix.screenmeet.utilities.SIAppProjection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SIBitmapRendererTest {

    /** An RGBA_8888 capture as the screen gives it: each row padded with junk past its pixels. */
    private static class Capture extends Image {
        /**
         * rowStride is the number of bytes per buffer row, padding included; for example, 6 pixels
         * wide with 12 padding bytes gives 6 * 4 + 12 = 36.
         */
        final int width, height, rowStride;
        final ByteBuffer buffer;

        Capture(int width, int height, int paddingBytes) {
            this.width = width;
            this.height = height;
            this.rowStride = width * 4 + paddingBytes;
            buffer = ByteBuffer.allocate(rowStride * height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < rowStride; x++) {
                    // Pixel bytes depend on their position, so rows differ from one another, while
                    // padding gets a fixed filler byte; any padding that leaked into the bitmap
                    // would show up as wrong pixels.
                    buffer.put(x < width * 4 ? (byte) (x * 7 + y * 31) : (byte) 0x55);
                }
            }
            // Marks the image valid so that getPlanes does not throw; close clears it again.
            mIsImageValid = true;
        }

        /** The same pixels without the padding. */
        Bitmap unpadded() {
            ByteBuffer pixels = ByteBuffer.allocate(width * 4 * height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width * 4; x++) {
                    // Reads by absolute index y * rowStride + x and stops at width * 4, which
                    // skips each row's padding.
                    pixels.put(buffer.get(y * rowStride + x));
                }
            }
            // The puts above left the position at the end, and copyPixelsFromBuffer reads from the
            // current position, so the buffer is rewound first.
            pixels.rewind();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(pixels);
            return bitmap;
        }

        @Override public int getFormat() { return PixelFormat.RGBA_8888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { mIsImageValid = false; }

        @Override
        public Plane[] getPlanes() {
            // After close this throws IllegalStateException; the renderer is expected to turn that
            // case into a null frame.
            throwISEIfImageIsInvalid();
            return new Plane[] {new Plane() {
                @Override public int getRowStride() { return rowStride; }
                // Four bytes per RGBA_8888 pixel.
                @Override public int getPixelStride() { return 4; }
                @Override public ByteBuffer getBuffer() { return buffer; }
            }};
        }
    }

    /** A display of this density: 3 gives the downscale factor 1, 4 gives 2. */
    private static void display(float density) {
        Display display = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class)
                .getDisplay(Display.DEFAULT_DISPLAY);
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.density = density;
        // densityDpi follows Android's 160 dpi baseline; density 3 gives 480 and density 4 gives
        // 640.
        metrics.densityDpi = (int) (160 * density);
        SIAppProjection.sharedProjection().setDefaultDisplay(display, metrics, Configuration.ORIENTATION_PORTRAIT);
    }

    @Test
    public void rendersPaddedRowsWithoutThePadding() {
        display(3);
        // Six pixels wide with 12 padding bytes gives a stride of 36 against 24 bytes of pixels
        // per row.
        Capture capture = new Capture(6, 4, 12);

        Bitmap frame = SIBitmapRenderer.renderImage(capture, 6, 4);

        assertEquals(6, frame.getWidth());
        assertEquals(4, frame.getHeight());
        assertTrue(frame.sameAs(capture.unpadded()));
    }

    @Test
    public void scalesDownByTheDisplaysFactor() {
        // Density 4 sets a downscale factor of 2, so the 8x6 capture should render at 4x3.
        display(4);
        Capture capture = new Capture(8, 6, 16);

        Bitmap frame = SIBitmapRenderer.renderImage(capture, 8, 6);

        assertEquals(4, frame.getWidth());
        assertEquals(3, frame.getHeight());
        // The expected frame is the unpadded capture scaled to 4x3 with filtering.
        assertTrue(frame.sameAs(Bitmap.createScaledBitmap(capture.unpadded(), 4, 3, true)));
    }

    @Test
    public void noFrameFromAMissingOrClosedImage() {
        // No padding is needed here; the capture is closed before rendering, so reading its planes
        // would throw.
        Capture capture = new Capture(6, 4, 0);
        capture.close();

        assertNull(SIBitmapRenderer.renderImage(null, 6, 4));
        assertNull(SIBitmapRenderer.renderImage(capture, 6, 4));
    }
}
