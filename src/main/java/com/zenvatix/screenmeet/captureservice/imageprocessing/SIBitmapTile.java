package com.zenvatix.screenmeet.captureservice.imageprocessing;

import android.graphics.Bitmap;

import com.zenvatix.screenmeet.session.ProjectionSession;

import java.io.ByteArrayOutputStream;

/**
 * A region of a frame at x, y with its own bitmap; the id names its grid cell ("t_column_row").
 */
public class SIBitmapTile {

    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final Bitmap bitmap;
    private String id;

    public SIBitmapTile(int x, int y, int width, int height, Bitmap bitmap) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.bitmap = bitmap;
    }

    /**
     * The tile as JPEG at the image quality of the settings (7 to 100).
     */
    public byte[] toBinary() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, ProjectionSession.sharedSession().settings.getImageQuality(), stream);
        return stream.toByteArray();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
