package com.zenvatix.screenmeet.utilities.edittext;

/**
 * Listener for the back key handled while the soft keyboard of an {@link SIEditText} is shown.
 */

public interface EditTextImeBackListener {
    /**
     * Implementations receive the control that got the back key, plus a text value.
     */
    void onImeBack(SIEditText ctrl, String text);
}
