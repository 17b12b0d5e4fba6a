/*
 * Single-method listener invoked for a back-press event.
 */
package com.zenvatix.screenmeet.highlight.callbacks;

public interface BackCallback {
    void backPress();
}
