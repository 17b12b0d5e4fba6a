// Stand-in for the Firebase realtime database client: polls <url>.json over HTTP from the replacement server.
package com.firebase.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Firebase {

    private static final String TAG = "Firebase";
    /**
     * Changes reach a listener only on a later read, up to two seconds after they happen, unlike
     * the Firebase client, which has the server push them over its open connection.
     */
    private static final long POLL_INTERVAL_MS = 2000;

    private final String url;
    private final Map<ValueEventListener, Thread> pollers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Firebase(String url) {
        this.url = url;
    }

    /**
     * The stand-in keeps nothing on the device, so it needs no context.
     */
    public static void setAndroidContext(Context context) {
    }

    /**
     * Calls the listener on the main thread with the current value, then again whenever the
     * value changes, until removeEventListener.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        Thread poller = new Thread(new Runnable() {
            @Override
            public void run() {
                poll(listener);
            }
        }, "Firebase " + url);
        poller.setDaemon(true);
        synchronized (pollers) {
            pollers.put(listener, poller);
        }
        poller.start();
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Thread poller;
        synchronized (pollers) {
            poller = pollers.remove(listener);
        }
        if (poller != null) {
            poller.interrupt();
        }
    }

    private boolean isListening(ValueEventListener listener) {
        synchronized (pollers) {
            return pollers.get(listener) == Thread.currentThread();
        }
    }

    private void poll(final ValueEventListener listener) {
        String lastBody = null;
        while (isListening(listener)) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(jsonUrl()).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                int code = connection.getResponseCode();
                // A location with nothing stored reads as null.
                String body = code == HttpURLConnection.HTTP_NOT_FOUND ? "null"
                        : code == HttpURLConnection.HTTP_OK ? read(connection.getInputStream()) : null;
                FirebaseError error = body == null ? new FirebaseError(code, connection.getResponseMessage()) : null;
                connection.disconnect();
                if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                    deliver(listener, null, error);
                    removeEventListener(listener);
                    return;
                }
                if (error != null) {
                    Log.w(TAG, url + ": " + error);
                } else if (!body.equals(lastBody)) {
                    lastBody = body;
                    deliver(listener, new DataSnapshot(parse(body)), null);
                }
            } catch (IOException e) {
                Log.w(TAG, "read of " + url + " failed: " + e.getMessage());
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Posts to the main thread; no value reaches a listener that was removed in the meantime.
     */
    private void deliver(final ValueEventListener listener, final DataSnapshot snapshot, final FirebaseError error) {
        final Thread poller = Thread.currentThread();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (snapshot == null) {
                    listener.onCancelled(error);
                    return;
                }
                synchronized (pollers) {
                    if (pollers.get(listener) != poller) {
                        return;
                    }
                }
                listener.onDataChange(snapshot);
            }
        });
    }

    private String jsonUrl() {
        String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        return base + ".json";
    }

    private static Object parse(String body) {
        try {
            Object value = new JSONTokener(body).nextValue();
            return value == org.json.JSONObject.NULL ? null : value;
        } catch (Exception e) {
            Log.w(TAG, "not JSON: " + body);
            return body;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
