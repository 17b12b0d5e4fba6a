// Starts the replacements of the backend REST API and of the meeting server on this machine.
package replacement;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The backend listens on the port of baseUrl (the app's R.string.base_url), the meeting server
 * on a free loopback port that meeting/initiate hands out. The plan catalogue is read from
 * stubs/replacement/plans.json, relative to the project root (the working directory of
 * mvn test and of the start command).
 */
public class Servers {

    private static final String STOP = "replacement.Servers.stop";
    private static boolean started;

    public static synchronized void start(String baseUrl) {
        if (started) return;
        // Each Robolectric sandbox loads these classes anew: the servers an earlier one started
        // hold the ports, so they are stopped through a JDK type both class loaders share.
        Object previous = System.getProperties().get(STOP);
        if (previous instanceof Runnable) ((Runnable) previous).run();
        try {
            BackendServer.start(baseUrl, MeetingServer.start());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.getProperties().put(STOP, (Runnable) () -> {
            BackendServer.stop();
            MeetingServer.stop();
        });
        started = true;
    }
}
