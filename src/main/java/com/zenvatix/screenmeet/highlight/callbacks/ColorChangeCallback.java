/*
 * Listener that receives a new color as an int value.
 */
package com.zenvatix.screenmeet.highlight.callbacks;

public interface ColorChangeCallback {
    void changeColor(int newColor);
}
