/*
 * Takes a single screenshot through the shared media projection. Each start builds an ImageReader
 * sized to the projection's width and height, and mirrors the screen into it through a virtual
 * display. When a frame arrives while SIApplication.isWaitForScreenShot is set, the flag is
 * cleared, the frame becomes SIApplication.lastScreenshot, the draw activity is launched and the
 * service stops itself. Frames that arrive while the flag is false are never acquired. onDestroy
 * closes the reader and releases the display.
 */
package com.zenvatix.screenmeet.captureservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zenvatix.screenmeet.SIApplication;
import com.zenvatix.screenmeet.captureservice.imageprocessing.SIBitmapRenderer;
import com.zenvatix.screenmeet.utilities.SIAppProjection;

public class ScreenshotService extends Service {
    private final String VIRTUAL_SCREEN_NAME = "screenshot";
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader mImageReader;
    /**
     * Capture size copied from the shared projection during setup; the listener passes the same
     * values so the bitmap matches the reader's buffers.
     */
    private int mWidth, mHeight;

    public ScreenshotService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setupVirtualScreen();
        // START_STICKY lets the system restart the service after it is killed, and every start
        // rebuilds the display and reader.
        return START_STICKY;
    }

    // Creates a virtual display whose next frame is taken as the screenshot
    private void setupVirtualScreen() {
        // Without a MediaProjection nothing is set up, no screenshot is taken and the service
        // stops. A display and reader of an earlier start are released first.
        mediaProjection = SIAppProjection.sharedProjection().getMediaProjection();
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (mImageReader != null) {
            mImageReader.close();
        }
        if (mediaProjection != null) {
            SIAppProjection projection = SIAppProjection.sharedProjection();

            mWidth = projection.getWidth();
            mHeight = projection.getHeight();

            // The reader holds at most two images at once, in RGBA_8888.
            mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
            mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // This shared flag limits capture to one frame per request; it is cleared
                    // before rendering, so later callbacks do nothing.
                    if(SIApplication.isWaitForScreenShot) {
                        Image img = reader.acquireNextImage();
                        SIApplication.isWaitForScreenShot = false;
                        SIApplication.lastScreenshot = SIBitmapRenderer.createNotScaleBitmap(img, mWidth, mHeight);
                        SIAppProjection.sharedProjection().launchDrawActivity();
                        // Closing the image returns its buffer to the reader once the bitmap has
                        // been made.
                        img.close();

                        // Stopping leads to onDestroy, which closes this reader and releases the
                        // display.
                        ScreenshotService.this.stopSelf();
                    }
                }
            }, null);

            try {
                // The display renders into the reader's surface, so each screen update can deliver
                // an image to the listener.
                virtualDisplay = mediaProjection.createVirtualDisplay(VIRTUAL_SCREEN_NAME,
                        mWidth, mHeight, projection.getDensity(), projection.getFlags(), mImageReader.getSurface(), null, null);
            } catch (SecurityException e) {
                // A SecurityException is only logged; any other failure is also reported to
                // Crashlytics. Both paths stop the service without a display.
                Log.e(SICaptureService.class.getName(), e.getMessage());
                virtualDisplay = null;
                stopSelf();
            } catch (Exception e) {
                Log.e(SICaptureService.class.getName(), e.getMessage());
                Crashlytics.logException(e);
                virtualDisplay = null;
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaProjection = null;
        if (mImageReader != null) {
            mImageReader.close();
        }
        mImageReader = null;
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        virtualDisplay = null;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }
}
