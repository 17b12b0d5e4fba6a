/*
 * Listener that receives a new stroke width as an int.
 */
package com.zenvatix.screenmeet.highlight.callbacks;

public interface StrokeWidthChangeCallback {
    void changeStrokeWidth(int newWidth);
}
