/*
 * Listener told whether erasing is switched on or off.
 */
package com.zenvatix.screenmeet.highlight.callbacks;

public interface EraseCallback {
    void erase(boolean isErasing);
}
