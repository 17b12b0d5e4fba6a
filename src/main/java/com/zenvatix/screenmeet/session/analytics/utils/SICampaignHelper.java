/*
 * Reads utm_source, utm_medium and utm_campaign from the install referrer stored in the shared
 * session's settings, all three through one lookup in referrerParameter. A missing session setting
 * or referrer gives null.
 */
package com.zenvatix.screenmeet.session.analytics.utils;

import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.meeting.SISettings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The campaign the app was installed from: the utm_ parameters of the install referrer kept in
 * the meeting settings ("utm_source=x&utm_medium=y&utm_campaign=z"). Each is null when not known.
 */
public class SICampaignHelper {

    public static String getSource() {
        return referrerParameter("utm_source");
    }

    public static String getMedium() {
        return referrerParameter("utm_medium");
    }

    public static String getCampaign() {
        return referrerParameter("utm_campaign");
    }

    private static String referrerParameter(String name) {
        SISettings settings = ProjectionSession.sharedSession().settings;
        String referrer = settings == null ? null : settings.getInstallReferrer();
        if (referrer == null) {
            return null;
        }
        try {
            // The whole referrer is URL-decoded before splitting, so an encoded separator such as
            // %26 also splits pairs.
            for (String pair : URLDecoder.decode(referrer, "UTF-8").split("&")) {
                int equals = pair.indexOf('=');
                // Skips pairs with no name or an empty value: for utm_medium, "utm_medium=y" gives
                // y while "utm_medium=" gives nothing, and the first match wins.
                if (equals > 0 && pair.substring(0, equals).equals(name) && equals < pair.length() - 1) {
                    return pair.substring(equals + 1);
                }
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed % escape makes decode throw IllegalArgumentException; the method then
            // falls through and returns null.
            e.printStackTrace();
        }
        return null;
    }
}
