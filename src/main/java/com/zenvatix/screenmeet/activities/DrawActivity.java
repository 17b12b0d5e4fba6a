/*
 * Shows the last screenshot full-screen and lets the user draw on it with a finger. A full-size
 * ImageView sits under a DrawingView that records the strokes, and the activity registers itself
 * with the PaintOverlay singleton for back, colour, erase and stroke-width callbacks. Colour and
 * width are read from UserPreferences at start and written back whenever changeColor or
 * changeStrokeWidth runs, so the next visit starts with the last choice. Each stroke keeps the
 * colour and width that were current when it began. Closing removes the paint overlay, shows the
 * main overlay again and finishes.
 */
package com.zenvatix.screenmeet.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvatix.screenmeet.SIApplication;
import com.zenvatix.screenmeet.activities.overlay.mainOverlay.MainOverlay;
import com.zenvatix.screenmeet.activities.overlay.paintOverlay.PaintOverlay;
import com.zenvatix.screenmeet.highlight.callbacks.BackCallback;
import com.zenvatix.screenmeet.highlight.callbacks.ColorChangeCallback;
import com.zenvatix.screenmeet.highlight.callbacks.EraseCallback;
import com.zenvatix.screenmeet.highlight.callbacks.StrokeWidthChangeCallback;
import com.zenvatix.screenmeet.session.UserPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Draw mode: the last screenshot fills the screen and the user draws on it with a finger. The
 * paint overlay picks colour and width, erases and closes; the viewers see the drawing through the
 * running capture.
 */
public class DrawActivity extends Activity implements BackCallback, ColorChangeCallback, EraseCallback, StrokeWidthChangeCallback {

    /**
     * Created in onCreate before any callback can arrive; changeColor and changeStrokeWidth write
     * through it.
     */
    UserPreferences userPreferences;
    DrawingView drawingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the screenshot and the drawing cover the whole screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        userPreferences = new UserPreferences(this);

        ImageView screenshot = new ImageView(this);
        screenshot.setScaleType(ImageView.ScaleType.FIT_XY);
        // When no screenshot has been taken yet, lastScreenshot is null and the ImageView shows
        // nothing under the drawing.
        screenshot.setImageBitmap(SIApplication.lastScreenshot);
        drawingView = new DrawingView(this);
        // Set before any touch, so the first stroke already uses the saved colour and width.
        drawingView.color = userPreferences.getDrawColor();
        drawingView.strokeWidth = userPreferences.getDrawWidth();

        FrameLayout root = new FrameLayout(this);
        root.addView(screenshot, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Added after the screenshot, so the FrameLayout draws the strokes on top of it.
        root.addView(drawingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);

        // PaintOverlay is a shared instance; this activity becomes its context and the receiver of
        // all four callbacks before the overlay is created.
        PaintOverlay paintOverlay = PaintOverlay.sharedManager();
        paintOverlay.setContext(this);
        paintOverlay.setBackCallback(this);
        paintOverlay.setColorChangeCallback(this);
        paintOverlay.setEraseCallback(this);
        paintOverlay.setStrokeWidthChangeCallback(this);
        paintOverlay.createOverlay();
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the overlay's back button.
        backPress();
    }

    @Override
    public void backPress() {
        // The paint overlay is removed and the main overlay shown again before finish, so the
        // overlays are back to their normal state when this activity closes.
        PaintOverlay.sharedManager().remove();
        MainOverlay.sharedManager().showOverlay();
        finish();
    }

    @Override
    public void changeColor(int newColor) {
        // Only strokes begun after this call get the new colour; earlier strokes keep their own
        // Paint.
        drawingView.color = newColor;
        userPreferences.setDrawColor(newColor);
    }

    @Override
    public void changeStrokeWidth(int newWidth) {
        drawingView.strokeWidth = newWidth;
        userPreferences.setDrawWidth(newWidth);
    }

    @Override
    public void erase(boolean isErasing) {
        // A false value does nothing; a true value drops every stroke at once, with no
        // single-stroke undo.
        if (isErasing) drawingView.clear();
    }

    /**
     * Each finger stroke is a path kept with the colour and width it was started with.
     */
    static class DrawingView extends View {
        /**
         * Parallel lists: index i of paths and index i of paints belong to the same stroke, so
         * they are always added and cleared together.
         */
        final List<Path> paths = new ArrayList<>();
        final List<Paint> paints = new ArrayList<>();
        int color;
        int strokeWidth;

        DrawingView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A new Paint per stroke freezes the current colour and width into it, so
                    // later changes leave old strokes as drawn.
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setColor(color);
                    paint.setStrokeWidth(strokeWidth);
                    Path path = new Path();
                    path.moveTo(event.getX(), event.getY());
                    paths.add(path);
                    paints.add(paint);
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // Both move and lift extend the newest path, which ACTION_DOWN created at the
                    // start of the gesture.
                    paths.get(paths.size() - 1).lineTo(event.getX(), event.getY());
                    break;
                default:
                    // Other actions, such as cancel or extra pointers, are not consumed and cause
                    // no redraw.
                    return false;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < paths.size(); i++) {
                // Strokes are painted in creation order, so a later stroke covers an earlier one
                // where they cross.
                canvas.drawPath(paths.get(i), paints.get(i));
            }
        }

        void clear() {
            // Both lists are emptied together to keep their indices paired, then invalidate
            // redraws an empty layer over the screenshot.
            paths.clear();
            paints.clear();
            invalidate();
        }
    }
}
