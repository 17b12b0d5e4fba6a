/*
 * Caches assets that have been loaded as Typefaces, keyed by file name. Each font file is read
 * from the assets only once.
 */
package com.zenvatix.screenmeet.utilities;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Fonts from the assets, loaded once each.
 */
public class Typefaces {

    private static final HashMap<String, Typeface> cache = new HashMap<>();

    /** The font in assets/&lt;name&gt;.&lt;ext&gt;. */
    public static Typeface get(Context context, String name, String ext) {
        String file = name + "." + ext;
        // Locking the map lets two threads asking for the same file share one load. The file name
        // is name plus "." plus ext, so ("title", "ttf") gives "title.ttf".
        synchronized (cache) {
            Typeface typeface = cache.get(file);
            if (typeface == null) {
                // If createFromAsset throws, nothing is cached, and the next call tries again.
                typeface = Typeface.createFromAsset(context.getAssets(), file);
                cache.put(file, typeface);
            }
            return typeface;
        }
    }
}
