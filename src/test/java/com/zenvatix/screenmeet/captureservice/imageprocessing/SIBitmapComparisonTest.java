/*
 * Checks the tile diffing that decides which parts of a captured frame are sent.
 * SIBitmapHelper.imagesEqual compares a new frame against tiles it cached from the previous call,
 * and tiles() returns the tiles found changed by that last comparison. A 100x100 frame is cut into
 * a 10x10 grid of 10-pixel tiles named t_column_row. The cache is cleared before each test so an
 * earlier frame cannot make the first comparison differ.
 */
package com.zenvatix.screenmeet.captureservice.imageprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.zenvatix.screenmeet.TestSIApplication;
import com.zenvatix.screenmeet.session.ProjectionSession;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SIBitmapComparisonTest {

    private static Bitmap frame(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    private static Bitmap changed(Bitmap frame, int x, int y) {
        Bitmap copy = frame.copy(Bitmap.Config.ARGB_8888, true);
        copy.setPixel(x, y, Color.BLACK);
        return copy;
    }

    @Before
    public void clearCache() {
        SIBitmapHelper.clearCachedTiles();
    }

    @Test
    public void onlyChangedTilesGoOut() {
        Bitmap first = frame(100, 100);
        // With no previous frame the comparison counts as equal and reports no changed tiles.
        assertTrue(SIBitmapHelper.imagesEqual(null, first));
        assertTrue(SIBitmapHelper.tiles().isEmpty());

        Bitmap second = changed(first, 35, 72);
        assertFalse(SIBitmapHelper.imagesEqual(first, second));
        ArrayList<SIBitmapTile> tiles = SIBitmapHelper.tiles();
        assertEquals(1, tiles.size());
        SIBitmapTile tile = tiles.get(0);
        // The changed pixel (35, 72) falls in column 35/10 = 3 and row 72/10 = 7, so the tile is
        // t_3_7 at (30, 70).
        assertEquals("t_3_7", tile.getId());
        assertEquals(30, tile.getX());
        assertEquals(70, tile.getY());
        assertEquals(10, tile.getWidth());
        assertEquals(10, tile.getHeight());

        // The next frame is compared with the tiles last seen, not with the first frame.
        assertTrue(SIBitmapHelper.imagesEqual(first, second.copy(Bitmap.Config.ARGB_8888, false)));
        // The cache now holds the second frame's tiles, so an identical copy yields no changed
        // tiles even though it differs from first.
        assertTrue(SIBitmapHelper.tiles().isEmpty());
    }

    @Test
    public void aGridOfOtherColumnsThanRowsComparesEachTile() {
        SIBitmapComparison comparison = new SIBitmapComparison();
        // Four columns and two rows: on 100x100 the tiles are 25 wide and 50 tall, so pixel (80,
        // 60) lands in column 80/25 = 3 and row 60/50 = 1, giving t_3_1.
        comparison.setParameters(4, 2);
        comparison.setPreviouslySentBitmap(frame(100, 100));
        comparison.setNewBitmap(changed(frame(100, 100), 80, 60));
        comparison.compare();
        assertEquals(1, comparison.getTiles().size());
        assertEquals("t_3_1", comparison.getTiles().get(0).getId());
    }

    @Test
    public void aResizedFrameSendsEveryTile() {
        Bitmap first = frame(100, 100);
        // Primes the cache with a 100x100 frame before the size changes.
        SIBitmapHelper.imagesEqual(first, changed(first, 0, 0));

        // A frame of another size differs from any cached tiles, so all 100 tiles are reported.
        assertFalse(SIBitmapHelper.imagesEqual(first, frame(105, 100)));
        ArrayList<SIBitmapTile> tiles = SIBitmapHelper.tiles();
        assertEquals(100, tiles.size());
        SIBitmapTile last = tiles.get(99);
        assertEquals("t_9_9", last.getId());
        assertEquals(90, last.getX());
        // The width of 105 splits into ten columns of 10, and the last column takes the remainder:
        // 105 - 90 = 15.
        assertEquals(15, last.getWidth());
    }

    @Test
    @Config(application = TestSIApplication.class)
    public void tilesGoOutAsJpegAtTheSettingsImageQuality() {
        Bitmap noise = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Fills the tile with varying colours so the JPEG size depends on quality; a flat image
        // would compress to about the same size at both settings.
        for (int i = 0; i < 1600; i++) noise.setPixel(i % 40, i / 40, Color.rgb(i * 7 & 0xFF, i * 13 & 0xFF, i * 31 & 0xFF));
        SIBitmapTile tile = new SIBitmapTile(0, 0, 40, 40, noise);
        ProjectionSession.sharedSession().settings.setImageQuality(7);
        byte[] low = tile.toBinary();
        ProjectionSession.sharedSession().settings.setImageQuality(100);
        byte[] high = tile.toBinary();
        // The first two bytes are the JPEG start-of-image marker 0xFFD8.
        assertEquals(0xFFD8, (low[0] & 0xFF) << 8 | low[1] & 0xFF);
        // Quality 100 keeps more detail than quality 7, so its output is larger.
        assertTrue(high.length > low.length);
    }
}
