package com.zenvatix.screenmeet.activities;

import static com.zenvatix.screenmeet.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaActionSound;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvatix.screenmeet.Host;
import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.SIApplication;
import com.zenvatix.screenmeet.captureservice.ScreenshotService;
import com.zenvatix.screenmeet.session.UserPreferences;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowView;

import replacement.BackendServer;
import replacement.MeetingServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Draw mode: from the floating widget's draw button over a screenshot, with the paint overlay's tools. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the meeting's test first: a later app boot registers the session's receivers twice
public class DrawActivityTest {

    /** Opens a picker with its button and, once it is laid out, taps one of its entries. */
    private static void pick(Host host, int button, int picker, int index) {
        tap(host.floating(button));
        host.settle();
        tap(((ViewGroup) host.floating(picker)).getChildAt(index));
    }

    /** A finger stroke across the draw screen. */
    private static void stroke(Host host, int y) {
        DrawActivity draw = host.top(DrawActivity.class);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            draw.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50 + 50 * action, y, 0));
        }
    }

    /** The strokes drawn over the screenshot, as colour/width. */
    private static List<String> strokes(Host host) {
        Canvas canvas = new Canvas();
        host.top(DrawActivity.class).drawingView.draw(canvas);
        ShadowCanvas drawn = Shadow.extract(canvas);
        List<String> strokes = new ArrayList<>();
        for (int i = 0; i < drawn.getPathPaintHistoryCount(); i++) {
            Paint paint = drawn.getDrawnPathPaint(i);
            strokes.add(Integer.toHexString(paint.getColor()) + "/" + (int) paint.getStrokeWidth());
        }
        return strokes;
    }

    private static DrawActivity openDrawMode(Host host, View widget, int... blackPixels) {
        tap(widget);
        tap(widget.getRootView().findViewById(R.id.drawBtn));
        host.settle();
        assertEquals(View.GONE, widget.getRootView().getVisibility());
        host.display(blackPixels).until(() -> host.top() instanceof DrawActivity).settle();
        return host.top(DrawActivity.class);
    }

    @Test
    public void drawsOnTheSharedScreenFromTheWidget() throws Exception {
        Host host = Host.signedUp("Dee", "dee@x.io").advance(3000).startMeeting();
        MeetingServer.Meeting meeting = BackendServer.meeting("dee");
        View widget = host.floating(R.id.widgetBtn);

        // The draw button: the shutter, the widget hides, the screen's next frame at full size lies under the drawing.
        DrawActivity draw = openDrawMode(host, widget, 5, 5);
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        Bitmap screenshot = SIApplication.lastScreenshot;
        assertEquals(Arrays.asList(360, 640, Color.BLACK), Arrays.asList(screenshot.getWidth(), screenshot.getHeight(), screenshot.getPixel(5, 5)));
        ImageView under = (ImageView) ((ViewGroup) draw.drawingView.getParent()).getChildAt(0);
        assertSame(screenshot, ((BitmapDrawable) under.getDrawable()).getBitmap());
        assertTrue(shadowOf(host.services.get(ScreenshotService.class).get()).isStoppedBySelf());

        // A colour and a width are picked from the overlay, drawn with, kept; the viewers' tiles keep flowing.
        pick(host, R.id.colorButton, R.id.colorPicker, 2);
        pick(host, R.id.paintSizeButton, R.id.linePicker, 3);
        stroke(host, 60);
        assertEquals(Arrays.asList("ff43a047/16"), strokes(host));
        UserPreferences preferences = new UserPreferences(host.app);
        assertEquals(Arrays.asList(0xFF43A047, 16), Arrays.asList(preferences.getDrawColor(), preferences.getDrawWidth()));
        int sent = meeting.tilesSent;
        host.display(5, 5, 100, 60).until(() -> meeting.tilesSent > sent);

        // Erase clears the drawing; close takes the overlay away and gives the widget back.
        tap(host.floating(R.id.eraseButton));
        // The widget fades back in: Robolectric's stand-in for view animations can't run one on a window's root view.
        ShadowView.setUseRealViewAnimations(true);
        assertEquals(Arrays.asList(), strokes(host));
        // A drag past the bottom bounces the bar back; closing while it bounces takes it away all the same.
        View erase = host.floating(R.id.eraseButton);
        erase.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        erase.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 5000, 0));
        tap(host.floating(R.id.closeButton));
        host.advance(500);
        assertNull(host.floating(R.id.colorButton));
        assertEquals(View.VISIBLE, widget.getRootView().getVisibility());
        assertEquals(null, host.top());

        // The next drawing starts with the kept colour and width; Back leaves it the same way.
        openDrawMode(host, widget);
        stroke(host, 80);
        assertEquals(Arrays.asList("ff43a047/16"), strokes(host));
        host.top(DrawActivity.class).onBackPressed();
        host.settle();
        assertNull(host.floating(R.id.colorButton));
        assertEquals(View.VISIBLE, widget.getRootView().getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void pickedColourAndWidthDrawOnlyTheNextStrokes() {
        SIApplication.lastScreenshot = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        Host host = new Host();
        host.start(new Intent(host.app, DrawActivity.class));
        host.settle();
        stroke(host, 40);

        // One picker at a time, closed by its button or a pick; a width is the entry's laid-out width (4dp at hdpi).
        tap(host.floating(R.id.colorButton));
        assertEquals(View.VISIBLE, host.floating(R.id.colorPicker).getVisibility());
        tap(host.floating(R.id.colorButton));
        assertEquals(View.GONE, host.floating(R.id.colorPicker).getVisibility());
        tap(host.floating(R.id.paintSizeButton));
        assertEquals(View.VISIBLE, host.floating(R.id.linePicker).getVisibility());
        tap(host.floating(R.id.paintSizeButton));
        assertEquals(View.GONE, host.floating(R.id.linePicker).getVisibility());
        tap(host.floating(R.id.colorButton));
        pick(host, R.id.paintSizeButton, R.id.linePicker, 0);
        assertEquals(View.GONE, host.floating(R.id.colorPicker).getVisibility());
        assertEquals(View.GONE, host.floating(R.id.linePicker).getVisibility());
        stroke(host, 60);
        pick(host, R.id.colorButton, R.id.colorPicker, 0);
        stroke(host, 80);

        assertEquals(Arrays.asList("fffff500/14", "fffff500/6", "ffe53935/6"), strokes(host));
        UserPreferences preferences = new UserPreferences(host.app);
        assertEquals(Arrays.asList(0xFFE53935, 6), Arrays.asList(preferences.getDrawColor(), preferences.getDrawWidth()));
    }
}
