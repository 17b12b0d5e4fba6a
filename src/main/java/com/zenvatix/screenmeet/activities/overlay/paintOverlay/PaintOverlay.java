/*
 * Builds and runs a floating toolbar for drawing mode, added directly to the window manager. It
 * holds a color button, a stroke-size button, an erase button and a close button, plus two pickers
 * whose children are the color and size options. The toolbar root, each button and each picker
 * option route their touches into the inherited moveOverlay, which drags the toolbar vertically.
 * On a release after little vertical movement, moveOverlay calls back into performClick with the
 * touched view, which toggles the pickers, forwards the chosen color or width, or triggers erase
 * and close. One shared instance comes from sharedManager, and setContext then createOverlay must
 * run before the toolbar or its pickers are used.
 */
package com.zenvatix.screenmeet.activities.overlay.paintOverlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.activities.overlay.parentOverlay.ParentOverlay;
import com.zenvatix.screenmeet.events.BroadcastCallback;
import com.zenvatix.screenmeet.highlight.callbacks.BackCallback;
import com.zenvatix.screenmeet.highlight.callbacks.ColorChangeCallback;
import com.zenvatix.screenmeet.highlight.callbacks.EraseCallback;
import com.zenvatix.screenmeet.highlight.callbacks.StrokeWidthChangeCallback;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEventType;
import com.zenvatix.screenmeet.session.analytics.models.UxInteractionEventData;

public class PaintOverlay extends ParentOverlay {

    /**
     * Parent of the color options; the first child of each option carries a background tint that
     * becomes the drawing color.
     */
    ViewGroup colorPicker;

    /**
     * Parent of the stroke-size options; the laid-out width in pixels of each option's first child
     * becomes the stroke width.
     */
    ViewGroup linePicker;

    /**
     * These receivers are set through the setters below and invoked only from performClick; the
     * erase and back receivers are skipped when null.
     */
    ColorChangeCallback colorChangeCallback;

    StrokeWidthChangeCallback strokeWidthChangeCallback;

    EraseCallback eraseCallback;

    BackCallback backCallback;

    ImageView closeBtn;

    ImageView colorChangeBtn;

    ImageView lineChangeBtn;

    ImageView earseBtn;

    public void setColorChangeCallback(ColorChangeCallback callback) {
        colorChangeCallback = callback;
    }

    public void setStrokeWidthChangeCallback(StrokeWidthChangeCallback callback) {
        strokeWidthChangeCallback = callback;
    }

    public void setEraseCallback(EraseCallback callback) {
        eraseCallback = callback;
    }

    public void setBackCallback(BackCallback callback) {
        backCallback = callback;
    }

    /**
     * Called from createOverlay once a context is set. It inflates the layout, caches the buttons
     * and pickers, records the display size for snapping, and attaches the toolbar as its own
     * window. Running it twice adds a second window and replaces the cached references.
     */
    protected void buildOverlay() {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mParentOverlay = (ViewGroup) inflater.inflate(R.layout.overlay_paint, null);

        colorChangeBtn = (ImageView) mParentOverlay.findViewById(R.id.colorButton);
        lineChangeBtn = (ImageView) mParentOverlay.findViewById(R.id.paintSizeButton);
        earseBtn = (ImageView) mParentOverlay.findViewById(R.id.eraseButton);
        closeBtn = (ImageView) mParentOverlay.findViewById(R.id.closeButton);

        // Both buttons start with the same idle white tint that hidePropertyPart restores; the
        // other tint set in performClick marks the open picker.
        int color = Color.parseColor("#ffffff");
        colorChangeBtn.setColorFilter(color);
        lineChangeBtn.setColorFilter(color);

        colorPicker = (ViewGroup) mParentOverlay.findViewById(R.id.colorPicker);
        linePicker = (ViewGroup) mParentOverlay.findViewById(R.id.linePicker);

        // The stored size supplies the bottom edge to resetPosition and the move animations;
        // configurationChanged refreshes it later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Point size = new Point();
            mWindowManager.getDefaultDisplay().getSize(size);
            mWindowSize = new Size(size.x, size.y);
        } else {
            int w = mWindowManager.getDefaultDisplay().getWidth();
            int h = mWindowManager.getDefaultDisplay().getHeight();
            mWindowSize = new Size(w, h);
        }

        // A wrap-content window that is not focusable, so key input stays with the app below. It
        // may extend past screen limits and is told about touches outside it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        // With top-right gravity, layoutParams.y counts down from the top edge, so y 0 is flush
        // with the top, which moveToTop and moveOutOfTheWay aim for.
        params.gravity = Gravity.TOP | Gravity.RIGHT;

        mWindowManager.addView(mParentOverlay, params);
        // Clipping is turned off so picker children may draw beyond the toolbar's bounds.
        mParentOverlay.setClipChildren(false);
        mParentOverlay.setClipToPadding(false);
        mParentOverlay.setClipToOutline(false);

        // Returning true consumes the whole gesture, so DOWN, MOVE and UP all reach moveOverlay;
        // the view passed in is what performClick later switches on.
        mParentOverlay.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                moveOverlay(mParentOverlay, event);
                return true;
            }
        });

        colorChangeBtn.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                moveOverlay(colorChangeBtn, event);
                return true;
            }
        });

        lineChangeBtn.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                moveOverlay(lineChangeBtn, event);
                return true;
            }
        });

        closeBtn.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                moveOverlay(closeBtn, event);
                return true;
            }
        });

        earseBtn.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                moveOverlay(earseBtn, event);
                return true;
            }
        });

        // Picker options get the same routing, with v being the tapped option so performClick can
        // read its parent's id.
        addColorOnTouch();
        addLineOnTouch();
    }

    private void addLineOnTouch() {
        for (int i = 0; i < linePicker.getChildCount(); i++) {
            linePicker.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    moveOverlay(v, event);
                    return true;
                }
            });
        }
    }

    private void addColorOnTouch() {
        for (int i = 0; i < colorPicker.getChildCount(); i++) {
            colorPicker.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    moveOverlay(v, event);
                    return true;
                }
            });
        }
    }

    @Override
    public void remove() {
        // Does nothing before buildOverlay or after an earlier remove. Nulling mParentOverlay
        // afterwards also stops pending bounce timers and animator updates, which check it on each
        // tick.
        if (context == null || mParentOverlay == null) return;

        if (mParentOverlay != null) mWindowManager.removeView(mParentOverlay);

        mParentOverlay = null;
        BroadcastCallback.unregisterCallbacks(this);
    }

    /**
     * Reached from moveOverlay on ACTION_UP when vertical travel stays under the click threshold.
     */
    protected void performClick(View v) {
        switch (v.getId()) {
            case R.id.paintSizeButton:
                // Both pickers are closed and both buttons reset to white before the chosen picker
                // opens, so at most one picker shows at a time. A picker that was open stays closed.
                boolean lineShown = linePicker.getVisibility() == View.VISIBLE;
                hidePropertyPart();
                if (!lineShown) {
                    int color = Color.parseColor("#23C1A6");
                    lineChangeBtn.setColorFilter(color);
                    linePicker.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.colorButton:
                boolean colorShown = colorPicker.getVisibility() == View.VISIBLE;
                hidePropertyPart();
                if (!colorShown) {
                    int color = Color.parseColor("#23C1A6");
                    colorChangeBtn.setColorFilter(color);
                    colorPicker.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.eraseButton:
                // Always requests erase with true and leaves the pickers as they are.
                if (eraseCallback != null) {
                    eraseCallback.erase(true);
                }
                break;
            case R.id.closeButton:
                if (backCallback != null) {
                    backCallback.backPress();
                    // The close analytics event is sent only when a back receiver is set.
                    SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION, "close", "DrawMode", false));
                }
                break;
            default:
                // Any other view is treated as a picker option and identified by its parent's id.
                // An option that is not a ViewGroup or has no children closes the pickers but
                // reports nothing.
                if (v.getParent() instanceof View) {
                    if (((View) v.getParent()).getId() == R.id.colorPicker) {
                        hidePropertyPart();

                        if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) {
                            // The color is the default color of the first child's background tint,
                            // so each color option needs a tint in the layout.
                            int color = ((ViewGroup) v).getChildAt(0).getBackgroundTintList().getDefaultColor();
                            colorChangeCallback.changeColor(color);
                        }
                    } else if (((View) v.getParent()).getId() == R.id.linePicker) {
                        hidePropertyPart();

                        if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) {
                            // Width is the child's measured on-screen width in pixels, so a 12 px
                            // swatch gives stroke width 12.
                            int width = ((ViewGroup) v).getChildAt(0).getWidth();
                            strokeWidthChangeCallback.changeStrokeWidth(width);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Closes both pickers and returns both buttons to the idle white tint.
     */
    private void hidePropertyPart() {
        int color = Color.parseColor("#ffffff");
        colorChangeBtn.setColorFilter(color);
        lineChangeBtn.setColorFilter(color);

        colorPicker.setVisibility(View.GONE);
        linePicker.setVisibility(View.GONE);
    }

    /**
     * Holder idiom: the instance is created by class initialization on the first call, and every
     * caller shares it along with its context and callbacks.
     */
    public static PaintOverlay sharedManager() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final PaintOverlay INSTANCE = new PaintOverlay();
    }
}
