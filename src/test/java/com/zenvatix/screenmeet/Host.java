package com.zenvatix.screenmeet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.compat.Compatibility;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zenvatix.screenmeet.activities.MainActivity;
import com.zenvatix.screenmeet.activities.MeetingActivity;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.utilities.SIAppProjection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Android host that Robolectric leaves to the caller: it launches the app from its launcher,
 * starts the activities and services the app starts, finishes what the app finishes, and reads
 * the screen as the user sees it. Used by the start command and by the tests.
 */
public class Host {

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents the app sent outside itself (a chooser, the system consent screen...). */
    public final List<Intent> external = new ArrayList<>();
    /** The app's requests (AsyncTasks) run here, counted, so that settle() waits for their answers. */
    private final AtomicInteger requests = new AtomicInteger();
    private final ExecutorService requestPool = Executors.newCachedThreadPool();

    public Host() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            requests.incrementAndGet();
            requestPool.execute(() -> {
                try {
                    task.run();
                } finally {
                    requests.decrementAndGet();
                }
            });
        });
    }

    /** Starts the replacement servers and the app from its launcher. */
    public static Host launch() {
        Host host = new Host();
        replacement.Servers.start(host.app.getString(R.string.base_url));
        host.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(host.app, MainActivity.class));
        return host;
    }

    /**
     * Launches the app and signs a new user up through its screens, up to the meeting screen
     * (where the Play services notice of this host still shows).
     */
    public static Host signedUp(String name, String email) {
        Host host = launch().advance(1500).signUp(name, email, "secret1");
        return host.until(() -> host.top() instanceof MeetingActivity);
    }

    /** From the welcome screen, the user fills in the sign-up screen and sends it. */
    public Host signUp(String name, String email, String password) {
        return click("welcomeSignUpButton").type("input_name", name).type("input_email", email)
                .type("input_password", password).click("btn_signup");
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        settle();
        return type.cast(top());
    }

    /** Starts an activity as the system would, over the current one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class) Class.forName(intent.getComponent().getClassName());
            Activity current = top();
            boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            if (!clearTask && current != null && current.getClass() == type && ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    || app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP)) {
                stack.get(stack.size() - 1).newIntent(intent);
                return;
            }
            if (clearTask) {
                while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
            } else if (current != null) {
                stack.get(stack.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            controller.setup();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper and the app's background work until nothing happens for a while and no
     * request is under way, handing on what the app starts, stops and finishes.
     */
    public Host settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 400) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = handOn();
            if (changed || requests.get() > 0) quietSince = System.currentTimeMillis();
            if (!changed) sleep(20);
        }
        return this;
    }

    /** Runs the main looper until the condition holds (work on the app's network threads ends in it), at most 30 s. */
    public Host until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("still waiting\n" + screen());
            shadowOf(Looper.getMainLooper()).idle();
            handOn();
            sleep(20);
        }
        return this;
    }

    /** Lets time pass on the main looper (timers, delays, animations). */
    public Host advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return settle();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean handOn() {
        boolean changed = false;
        Intent intent;
        // Robolectric hands the latest first: a task stack (parent, then screen) starts in the app's order.
        List<Intent> started = new ArrayList<>();
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) started.add(0, intent);
        for (Intent each : started) {
            intent = each;
            changed = true;
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                start(intent);
            } else {
                external.add(intent);
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            if (intent.getComponent() == null) {
                external.add(intent);
                continue;
            }
            try {
                Class<? extends Service> type = (Class) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> service = services.get(type);
                if (service == null) {
                    service = Robolectric.buildService(type, intent).create();
                    services.put(type, service);
                }
                service.withIntent(intent).startCommand(0, 1);
                // An IntentService works on its own looper: let it finish the intent.
                if (service.get() instanceof IntentService) shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            changed = true;
            try {
                ServiceController<? extends Service> service = services.remove(Class.forName(intent.getComponent().getClassName()));
                if (service != null) service.destroy();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                changed = true;
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i).pause().stop().destroy();
                if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            }
        }
        return changed;
    }

    /** The dialog the user sees: the latest showing one of the screen in front. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (dialog.isShowing() && (!(owner instanceof Activity) || owner == top())) return dialog;
        }
        return null;
    }

    /** The view with that resource name, in a showing dialog first, else on the screen. */
    public View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = dialog();
        View view = dialog != null && dialog.getWindow() != null ? dialog.getWindow().getDecorView().findViewById(id) : null;
        if (view == null && top() != null) view = top().getWindow().getDecorView().findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName + " on screen\n" + screen());
        return view;
    }

    /** The text the view shows. */
    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    public Host click(String idName) {
        settle();
        view(idName).performClick();
        return settle();
    }

    public Host type(String idName, String text) {
        settle();
        ((TextView) view(idName)).setText(text);
        return settle();
    }

    /** Presses a button of the showing dialog: positive, negative or neutral. */
    public Host dialogButton(int which) {
        settle();
        Dialog dialog = dialog();
        if (!(dialog instanceof AlertDialog)) throw new IllegalStateException("no dialog with buttons\n" + screen());
        ((AlertDialog) dialog).getButton(which).performClick();
        return settle();
    }

    public Host back() {
        settle();
        Dialog dialog = dialog();
        if (dialog != null) dialog.onBackPressed();
        else top().onBackPressed();
        return settle();
    }

    /** Hands the top activity the result of the screen it started for a result. */
    public Host result(int resultCode, Intent data) {
        settle();
        org.robolectric.shadows.ShadowActivity.IntentForResult request =
                shadowOf(top()).getNextStartedActivityForResult();
        if (request == null) throw new IllegalStateException("nothing waits for a result\n" + screen());
        shadowOf(top()).receiveResult(request.intent, resultCode, data);
        return settle();
    }

    /**
     * Hands the top activity the account that the Google sign-in screen (the host's part) returns
     * for that e-mail; its server auth code is what the replacement's sign-in service exchanges.
     */
    public Host google(String email, String name) {
        try {
            GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject()
                    .put("email", email).put("displayName", name)
                    .put("serverAuthCode", "google:" + email + ":" + name)
                    .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                    .put("grantedScopes", new JSONArray()).put("obfuscatedIdentifier", email).toString());
            return result(Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The administrator sets the app's managed restrictions to these values (none: no
     * restriction); the system tells the app they changed.
     */
    public Host restrict(Map<String, Boolean> restrictions) {
        Bundle bundle = new Bundle();
        restrictions.forEach(bundle::putBoolean);
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(bundle);
        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        return settle();
    }

    /** The user has let the app draw over other apps (the system setting ScreenShareActivity checks). */
    public Host allowOverlays() {
        ShadowSettings.setCanDrawOverlays(true);
        return this;
    }

    /**
     * The system's screen-capture consent screen answers the top activity: accepted, it hands back
     * the projection token a device's system service gives. Like a device, the platform asks an
     * app that targets SDK 25 for no projection callback before capture (an Android 14 change).
     */
    public Host consent(boolean accept) {
        if (!accept) return result(Activity.RESULT_CANCELED, null);
        long mediaProjectionRequiresCallback = 269849258L;
        if (Compatibility.isChangeEnabled(mediaProjectionRequiresCallback)) {
            Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(),
                    Collections.singleton(mediaProjectionRequiresCallback)));
        }
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> method.getName().equals("stop") ? stopMirroring()
                        : method.getName().equals("asBinder") ? token
                        : method.getName().equals("applyVirtualDisplayFlags") ? args[0]
                        : method.getReturnType() == boolean.class ? Boolean.TRUE
                        : method.getReturnType() == int.class ? (Object) 0 : null);
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return result(Activity.RESULT_OK, new Intent().putExtras(extras));
    }

    private static Object stopMirroring() {
        ShadowScreenImageReader.stopMirroring();
        return null;
    }

    /**
     * Puts a frame of the screen's size on the device's screen, white but for black pixels at the
     * given x, y pairs; the app's virtual displays capture it (on their own threads: follow with
     * until or settle).
     */
    public Host display(int... blackPixels) {
        Bitmap frame = Bitmap.createBitmap(SIAppProjection.sharedProjection().getWidth(),
                SIAppProjection.sharedProjection().getHeight(), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        for (int i = 0; i < blackPixels.length; i += 2) frame.setPixel(blackPixels[i], blackPixels[i + 1], Color.BLACK);
        ShadowScreenImageReader.show(frame);
        return this;
    }

    /**
     * The user starts a meeting: lets the app draw over other apps, presses Start and accepts the
     * consent; the screen shows a frame, until the meeting has started.
     */
    public Host startMeeting() {
        allowOverlays().click("mainStartButton").consent(true).display();
        return until(() -> ProjectionSession.sharedSession().state.getMeetingStarted()).advance(1500);
    }

    /** A view of the app's floating windows (the widget, the paint overlay), or null. */
    public View floating(int id) {
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (window.findViewById(id) != null) return window.findViewById(id);
        }
        return null;
    }

    /** A finger's tap on the view (the floating windows' buttons answer touches). */
    public static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The app's notification with that id, or null. */
    public Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** What the user sees: the top screen's visible texts and controls, then a showing dialog. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = top();
        out.append("== ").append(activity == null ? "(no screen)" : activity.getClass().getSimpleName()).append('\n');
        if (activity != null) describe(activity.getWindow().getDecorView(), out);
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            out.append("== dialog\n");
            if (dialog instanceof AlertDialog) {
                CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
                CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
                if (title != null && title.length() > 0) out.append("title: ").append(title).append('\n');
                if (message != null && message.length() > 0) out.append("message: ").append(message).append('\n');
            }
            describe(dialog.getWindow().getDecorView(), out);
        }
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            out.append("== notification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
            if (notification.actions != null) for (Notification.Action action : notification.actions) out.append(" [").append(action.title).append(']');
            out.append('\n');
        }
        return out.toString();
    }

    private void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof TextView ? String.valueOf(((TextView) view).getText()) : "";
        if (view instanceof TextView && ((TextView) view).getError() != null) text += "  [error: " + ((TextView) view).getError() + "]";
        if (view instanceof Checkable) text += ((Checkable) view).isChecked() ? "  [on]" : "  [off]";
        if (view.getId() > 0 && !text.isEmpty() || view.getId() > 0 && view.isClickable() || !text.isEmpty()) {
            String name = "";
            try {
                if (view.getId() > 0) name = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) { }
            out.append(view.getClass().getSimpleName().replace("AppCompat", "")).append(name.isEmpty() ? "" : " #" + name)
                    .append(text.isEmpty() ? "" : ": " + text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
