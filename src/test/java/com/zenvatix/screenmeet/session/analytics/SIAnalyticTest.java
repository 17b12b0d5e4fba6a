/*
 * Checks how UX events are stored in the local event database and uploaded to the backend
 * replacement. storedNames lists the pending events in the database, and received counts the
 * events the backend got under one name. In the first test, launched without signing up, 29 events
 * stay stored and the thirtieth sets off an upload that removes them. In the second, an upload
 * that fails keeps its event for the next upload.
 */
package com.zenvatix.screenmeet.session.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvatix.screenmeet.Host;
import com.zenvatix.screenmeet.session.analytics.models.UxEventData;
import com.zenvatix.screenmeet.session.analytics.models.UxInteractionEventData;
import com.zenvatix.screenmeet.session.database.SIDaoSession;
import com.zenvatix.screenmeet.utilities.SIInstallation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import replacement.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SIAnalyticTest {

    private static int stored() {
        return storedNames().size();
    }

    private static List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (SIAnalyticEvent event : SIDaoSession.sharedSession().fetchPendingEvents()) names.add(event.getEventName());
        return names;
    }

    private static int received(String name) {
        int count = 0;
        for (Map<String, Object> event : BackendServer.events()) if (name.equals(event.get("event"))) count++;
        return count;
    }

    @Test
    public void thirtyStoredEventsAreUploadedAndRemoved() {
        Host host = Host.launch().advance(1500);
        // Drops events stored during launch so the pending count starts at zero.
        SIDaoSession.sharedSession().removeAllEvents();
        // A baseline is taken because launch may already have uploaded ux-interaction events.
        int before = received("ux-interaction");
        for (int i = 0; i < 29; i++) {
            SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION, "click", "Button" + i, false));
        }
        host.settle();
        assertEquals(29, stored());
        assertEquals(before, received("ux-interaction"));

        // An event stored while the upload is under way stays for the next one.
        List<Runnable> held = new ArrayList<>();
        // Holds the upload task instead of running it, so the "Later" event gets stored while the
        // upload of the first thirty is still pending.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION, "click", "Button29", false));
        SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION, "click", "Later", false));
        held.forEach(Runnable::run);
        host.settle();
        // The held upload sends only the thirty events it was started with; "Later" stays pending.
        assertEquals(1, stored());
        assertEquals(before + 30, received("ux-interaction"));
        Map<String, Object> event = BackendServer.events().get(BackendServer.events().size() - 1);
        assertEquals(SIInstallation.id(host.app), event.get("cid"));
        assertEquals("Button29", ((Map<?, ?>) event.get("uiaction")).get("element"));
        assertTrue(event.get("timestamp") instanceof Number && event.get("app") instanceof Map);
    }

    @Test
    public void aFailedUploadKeepsTheEventsForTheNextOne() {
        Host host = Host.signedUp("Kim", "kim@example.com");
        BackendServer.User kim = BackendServer.user("kim@example.com");
        String bearer = kim.bearer;
        // Replacing the bearer makes the backend reject the upload.
        kim.bearer = "revoked";
        SIAnalytic.sharedAnalytic().sendUXEvent(new UxEventData(SIAnalyticEventType.SI_FORCE_KILL, "swipe-out", "gesture"));
        host.settle();
        // Nothing arrived, yet the event remains stored for a later upload.
        assertEquals(0, received("app-force-killed"));
        assertTrue(storedNames().contains("app-force-killed"));

        kim.bearer = bearer;
        SIAnalytic.sharedAnalytic().sendUXEvent(new UxEventData(SIAnalyticEventType.SI_FORCE_KILL, "swipe-out", "gesture"));
        host.settle();
        // Two: the event kept from the failed upload plus the new one, after which none remain
        // stored.
        assertEquals(2, received("app-force-killed"));
        assertEquals(0, stored());
    }
}
