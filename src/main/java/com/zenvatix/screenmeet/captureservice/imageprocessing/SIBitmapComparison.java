package com.zenvatix.screenmeet.captureservice.imageprocessing;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Splits bitmaps into a comparex by comparey grid and reports the tiles that changed between
 * frames.
 */
public class SIBitmapComparison {
    /*
     * Define the Parameters in which you want to compare
     * Defaults to 10x10 Grid
     */



    Bitmap cachedTiles[][] = null;
    /**
     * Replaced, not appended to, by each compare or slice.
     */
    ArrayList<SIBitmapTile> tiles = new ArrayList<SIBitmapTile>();
    protected int comparex = 0, comparey = 0;
    protected boolean match = false;
    protected Bitmap previouslySentBitmap = null;
    protected Bitmap newBitmap = null;

    /**
     * The grid defaults to 10x10, and cachedTiles stays null until setParameters runs.
     */
    public SIBitmapComparison() {
        autoSetParameters();
    }

    public void setPreviouslySentBitmap(Bitmap img) {
        previouslySentBitmap = img;
    }

    /*
     * Set the new bitmap we want to compare
     */
    public void setNewBitmap(Bitmap img) {
        newBitmap = img;
    }

    /*
     * Set the parameters which volume we want to define ( 10 x 10 Tiles
     * available )
     */
    protected void autoSetParameters() {
        comparex = 10;
        comparey = 10;
    }

    public void setParameters(int x, int y) {
        comparex = x;
        comparey = y;
        // Allocation happens only while the cache is null, so a new grid size reaches the cache
        // only after clear().
        if (cachedTiles == null) {
            // alloccate here in memory here once for the numbers of cached
            // cachedTiles, a row of x for each of the y rows, as compare indexes them
            cachedTiles = new Bitmap[y][];

            for (int i = 0; i < y; i++) {
                cachedTiles[i] = new Bitmap[x];

                for (int j = 0; j < x; j++) {
                    cachedTiles[i][j] = null;
                }
            }
        }

    }

    /*
     * Flush out the cached Tile Entries
     */
    public void clear() {
        // setParameters must run again before compare, which indexes cachedTiles directly.
        cachedTiles = null;
    }

    /*
     * Compare the two BitMaps and create the differences
     */
    public void compare() {
        Boolean completelyDifferentImages = false;
        // reset tiles
        tiles = new ArrayList<SIBitmapTile>();

        // On first run the previously sent bitmap would be null
        if(previouslySentBitmap == null){
            // First run: reports a match, produces no tiles and keeps newBitmap.
            match = true;
        }else {
            // is either width or height different from the newBitmap

            if (previouslySentBitmap.getWidth() != newBitmap.getWidth()
                    || previouslySentBitmap.getHeight() != newBitmap.getHeight())
            {
                match = false;
                completelyDifferentImages = true;

            }


            /*
             * Start by deriving from the given parameters out the number of
             * segments in the image. We do this by defining the number of
             * divisions for height and width
             */
            int blocksx = previouslySentBitmap.getWidth() / comparex;
            int blocksy = newBitmap.getHeight() / comparey;

            // With differing sizes the grid follows the new bitmap. Every tile is then reported,
            // so match ends false.
            if(completelyDifferentImages){
                blocksx = newBitmap.getWidth() / comparex;
                blocksy = newBitmap.getHeight() / comparey;
            }


            /*
             * Assume a match until a differing tile is found
             */
            match = true;
            /*
             * Index for our cachedTiles
             */
            int xIndex = 0;
            int yIndex = 0;
            // loop through and compare each region in the image
            for (int y = 0; y < comparey; y++) {
                for (int x = 0; x < comparex; x++) {
            /*
             * Now make a image tile at the gievn x and y positiion
             */

                    // add a little extra in case the last position ends up with
                    // a 0 remainder
                    int remainingy = 0;
                    int remainingx = 0;

                    if (y == (comparey - 1)) {
                        // The last row absorbs the rounding loss: height 1925 with 10 rows gives
                        // blocksy 192 and a last row of 192 + 5 = 197.
                        remainingy = newBitmap.getHeight() - (comparey * blocksy);
                    }
                    if (x == (comparex - 1)) {
                        remainingx = newBitmap.getWidth() - (comparex * blocksx);
                    }

                    Bitmap tile2 = Bitmap.createBitmap(newBitmap,
                            (x * blocksx), (y * blocksy), blocksx + remainingx,
                            blocksy + remainingy);


                    /*
                     * Create a bitmap from the previouslySentBitmap image at the given positions we want to
                     * compare
                     */

                    if (cachedTiles[yIndex][xIndex] == null) {
                        // The previous bitmap is read only for empty cache slots. If the region
                        // lies outside it, createBitmap throws and compare returns early with the
                        // tiles gathered so far.
                        try {
                            cachedTiles[yIndex][xIndex] = Bitmap
                                    .createBitmap(previouslySentBitmap,
                                            (x * blocksx), (y * blocksy), blocksx
                                                    + remainingx, blocksy
                                                    + remainingy);
                        } catch (Exception e) {
                            // end of loop - do nothing as both images have
                            // mismatching sizes
                            return;
                        }
                    }

                    Boolean isTileSame = false;

                    // When sizes differ, no pixels are compared and every tile counts as changed.
                    if(completelyDifferentImages == false){
                        isTileSame = compareTiles(cachedTiles[yIndex][xIndex], tile2, 10);
                    }

                    if(isTileSame){
                        // same section so dont create a tile
                    }else{
                        // a different section, so create a tile
                        SIBitmapTile t = new SIBitmapTile((x * blocksx), (y
                                * blocksy), (blocksx + remainingx),
                                (blocksy + remainingy), tile2);
                        // Column 3, row 7 gives the id "t_3_7".
                        t.setId(makeId(xIndex, yIndex));
                        tiles.add(t);
                        match = false;
                    }

                    // Later compares check this tile against the latest frame, not against
                    // previouslySentBitmap.
                    cachedTiles[yIndex][xIndex] = tile2;
                    xIndex++;
                }
                xIndex = 0;
                yIndex++;

            }


            // clear up
            newBitmap = null;
            // Both inputs are dropped, so each compare needs fresh setters. Without them
            // previouslySentBitmap is null and a match is reported.
            previouslySentBitmap = null;

        }

    }

    /*
     * Slice up a given bit map image into tiles
     */
    public void slice(Bitmap image) {
        // make tile array
        tiles = new ArrayList<SIBitmapTile>();
        /*
         * Create blocks of images from the new image
         */
        int blocksx = image.getWidth() / comparex;
        // Unlike compare, every tile is emitted and the cache is left untouched.
        int blocksy = image.getHeight() / comparey;

		/*
         * Index for our cachedTiles
		 */
        int xIndex = 0;
        int yIndex = 0;
        // loop through each block and generate a tile
        for (int y = 0; y < comparey; y++) {
            for (int x = 0; x < comparex; x++) {
			/*
			 * Now make a image tile at the gievn x and y positiion
			 */
                // add a little extra in case the last position ends up with a 0
                // remainder
                int remainingy = 0;
                int remainingx = 0;

                if (y == (comparey - 1)) {
                    remainingy = image.getHeight() - (comparey * blocksy);
                }
                if (x == (comparex - 1)) {
                    // Width 1085 with 10 columns gives blocksx 108 and a last column of 108 + 5 =
                    // 113.
                    remainingx = image.getWidth() - (comparex * blocksx);
                }

                Bitmap tile2 = Bitmap.createBitmap(image, (x * blocksx),
                        (y * blocksy), blocksx + remainingx, blocksy
                                + remainingy);

                SIBitmapTile t = new SIBitmapTile((x * blocksx), (y * blocksy),
                        (blocksx + remainingx), (blocksy + remainingy), tile2);
                t.setId(makeId(xIndex, yIndex));
                tiles.add(t);
                xIndex++;
            }
            xIndex = 0;
            yIndex++;

        }
    }

    /*
     * simple way to make a ID String for a tile using its x and y location
     */
    private String makeId(int x, int y) {
        return "t_" + x + "_" + y;
    }

    public ArrayList<SIBitmapTile> getTiles() {
        return tiles;
    }

    /*
     * Compare the contents of the two bitmaps have the same pixels in the same
     * positions
     */
    boolean compareTiles(Bitmap bitmap1, Bitmap bitmap2, int pixelSpacing) {
        // sameAs needs equal size, config and pixel data, with no tolerance.
        return bitmap1.sameAs(bitmap2);
    }

    /*
     * Whether the last comparison found no differing tiles
     */
    public boolean match() {
        // Also true when there was no previous bitmap.
        return match;
    }

}
