/*
 * Extends EditText so that a listener, if set, hears when back is pressed while the soft keyboard
 * has the key first. The listener gets the view and its current text.
 */
package com.zenvatix.screenmeet.utilities.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports the back key pressed while its soft keyboard is shown.
 */
public class SIEditText extends EditText {

    private EditTextImeBackListener onImeBackListener;

    public SIEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        onImeBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees the back key before the keyboard closes. Only ACTION_UP is checked, so
        // one press gives one call instead of two.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onImeBackListener != null) {
            onImeBackListener.onImeBack(this, getText().toString());
        }
        // The key still goes to normal handling, so the keyboard closes as usual.
        return super.onKeyPreIme(keyCode, event);
    }
}
