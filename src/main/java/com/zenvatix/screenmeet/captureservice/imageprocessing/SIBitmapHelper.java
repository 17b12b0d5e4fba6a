package com.zenvatix.screenmeet.captureservice.imageprocessing;

import android.graphics.Bitmap;

import java.util.ArrayList;

///
/// Helper class for bitmap comparison and slicing
///
public class SIBitmapHelper {

    /**
     * A single shared instance whose tile cache persists across calls until clearCachedTiles.
     */
    private static SIBitmapComparison ic = new SIBitmapComparison();
    private static ArrayList<SIBitmapTile> tiles;

    ///
    /// Method to compare two images by tiles (last image vs current available image)
    ///
    /// @param previouslySentBitmap previously sent image/last image
    /// @param availableBitmap available image/image from stream
    /// @return true if the images match
    ///
    public static Boolean imagesEqual(Bitmap previouslySentBitmap ,Bitmap availableBitmap) {
        ic.setPreviouslySentBitmap(previouslySentBitmap);
        ic.setNewBitmap(availableBitmap);

        // Allocates the cache only on first use or after clearCachedTiles.
        ic.setParameters(10, 10);
        ic.compare();
        tiles = ic.getTiles();

        // A null previous bitmap yields true with no tiles.
        return ic.match();
    }

    //return tiles after last comparing
    public static ArrayList<SIBitmapTile> tiles() {
        return tiles;
    }

    //generate dummy bitmap
    public static Bitmap generateDummyBitmap(int width, int height) {
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        // Pixels start as all zero, which is fully transparent in ARGB_8888.
        Bitmap dummyBitmap = Bitmap.createBitmap(width, height, conf); // this creates a MUTABLE bitmap
        return dummyBitmap;
    }

    ///
    /// Method to slice an image into tiles. Pass in the bitmap to slice. Access
    /// the tiles by using tiles()
    ///
    /// @param image image to slice into tiles
    ///
    public static void slice(Bitmap image) {
        // Shares ic and tiles with imagesEqual, so tiles() returns whichever of the two ran last.
        SIBitmapHelper.ic.setParameters(10, 10);
        SIBitmapHelper.ic.slice(image);
        SIBitmapHelper.tiles = SIBitmapHelper.ic.getTiles();
    }

    ///
    /// Clears the cached comparison tiles
    ///
    public static void clearCachedTiles() {
        ic.clear();
    }
}
