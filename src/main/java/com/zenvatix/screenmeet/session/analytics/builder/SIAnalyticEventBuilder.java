/*
 * Assembles an SIAnalyticEvent whose attribute map gets one nested map per requested metadata
 * section: app, state, system, user, uiaction, meeting, meeting-stats, attendee or marketing.
 * Callers chain withMetadataTypes, optionally withUXData and addUXInteractionData, and then call
 * build, which walks the requested sections in order and calls the matching add method. These
 * methods read singletons such as the DAO session, the projection session and the campaign helper
 * while build runs, so the values reflect that moment. withMetadataTypes must come before build or
 * addExtraMetadata, because both read the array it sets.
 */
package com.zenvatix.screenmeet.session.analytics.builder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.SIApplication;
import com.zenvatix.screenmeet.model.EndpointInfo;
import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEvent;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticMetadataEventType;
import com.zenvatix.screenmeet.session.analytics.utils.SICampaignHelper;
import com.zenvatix.screenmeet.session.attendees.SIAttendee;
import com.zenvatix.screenmeet.session.attendees.SIAttendeeDevice;
import com.zenvatix.screenmeet.session.attendees.SIAttendeeOS;
import com.zenvatix.screenmeet.session.attendees.SIAttendeeUAInfo;
import com.zenvatix.screenmeet.session.attendees.SIAttendeeViewPort;
import com.zenvatix.screenmeet.session.database.SIDaoSession;
import com.zenvatix.screenmeet.session.meeting.SISettings;
import com.zenvatix.screenmeet.session.networking.api.authtype.SI_AUTH_TYPE;
import com.zenvatix.screenmeet.utilities.InstallSource;
import com.zenvatix.screenmeet.utilities.SIAppProjection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SIAnalyticEventBuilder {
    /**
     * When this is null, build returns an event with no sections, because it skips the whole loop.
     */
    Context context;
    /**
     * Read only by addAttendeeAttributes; without setAttendee, the attendee section is written as
     * an empty map.
     */
    SIAttendee attendee;
    /**
     * The sections build will add, in this order. withMetadataTypes stores the caller's varargs
     * array itself, and addExtraMetadata swaps it for a longer copy.
     */
    SIAnalyticMetadataEventType[] metadataObjects;

    public void setAttendee(SIAttendee attendee) {
        this.attendee = attendee;
    }


    public SIAnalyticEventBuilder(Context context) {
        this.context = context;
    }

    public void addExtraMetadata(SIAnalyticMetadataEventType object) {
        // Copies into an array one slot longer and puts the new type last, so three sections
        // become four with the new type at index 3. Duplicates are kept, so a repeated type is
        // built twice and its second map replaces the first under the same key.
        SIAnalyticMetadataEventType[] tmp = new SIAnalyticMetadataEventType[metadataObjects.length + 1];
        int index = 0;
        for (SIAnalyticMetadataEventType e : this.metadataObjects) {
            tmp[index] = e;
            index++;
        }
        tmp[metadataObjects.length] = object;
        metadataObjects = tmp;

    }



    public SIAnalyticEventBuilder withMetadataTypes(SIAnalyticMetadataEventType... objects) {
        metadataObjects = objects;
        return this;
    }

    public SIAnalyticEventBuilder withUXData(String action, String controlName) {
        this.action = action;
        this.controlName = controlName;
        return this;
    }

    /**
     * Both values stay null unless withUXData is called, and addUXAttributes then stores null for
     * interaction and element.
     */
    String action;
    String controlName;

    public SIAnalyticEventBuilder addUXInteractionData(boolean tutorial) {
        this.tutorial = tutorial;
        return this;
    }

    /**
     * This is boxed so that null means not set; addUXAttributes writes the tutorial key only when
     * a value was given.
     */
    Boolean tutorial;

    public  SIAnalyticEvent build() {

        SIAnalyticEvent event = new SIAnalyticEvent();
        if(context!=null) {
            // The switch covers all nine SIAnalyticMetadataEventType constants. Each case writes
            // one top-level key, so the order in the array matters only when the same type appears
            // twice.
            for (SIAnalyticMetadataEventType object : metadataObjects) {
                switch (object) {
                    case SI_ANALYTIC_STATE:
                        addStateAttributes(event);
                        break;
                    case SI_METADATA_APP:
                        addAppAttributes(event);
                        break;
                    case SI_METADATA_SYSTEM:
                        addSystemAttributes(event);
                        break;
                    case SI_METADATA_USER:
                        addUserAttributes(event);
                        break;
                    case SI_METADATA_UI_ACTION:
                        addUXAttributes(event);
                        break;
                    case SI_METADATA_MEETING:

                        addMeetingAttributes(event);
                        break;
                    case SI_METADATA_MEETING_STATS:
                        addMeetingStatsAttributes(event);
                        break;
                    case SI_METADATA_ATTENDEE:
                        addAttendeeAttributes(event);
                        break;
                    case SI_METADATA_MARKETING:
                        addMarketingAttributes(event);
                        break;

                }
            }
        }
        return event;
    }

    /**
     * Writes the app section. If the package lookup fails, only app-version and version-code are
     * missing; app-name and app-platform are still written.
     */
    public void addAppAttributes(SIAnalyticEvent event) {
        HashMap<String, Object> eventAttr = event.getAttributes();

        HashMap<String, Object> attr = new HashMap<String, Object>();

        String appName = context.getResources().getString(R.string.app_name);
        attr.put("app-name", appName);

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            String version = pInfo.versionName;
            int versionCode = pInfo.versionCode;
            attr.put("app-version", version);
            attr.put("version-code", versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }


        attr.put("app-platform", "android");

        eventAttr.put("app", attr);
    }

    /**
     * Writes the state section. user is the string "true" only when a stored user has a bearer,
     * and "false" otherwise. meeting is "stopped" until the meeting has started, then "paused" or
     * "active". app-focus is stored as a boolean, not a string.
     */
    public void addStateAttributes(SIAnalyticEvent event) {
        HashMap<String, Object> eventAttr = event.getAttributes();

        HashMap<String, Object> attr = new HashMap<String, Object>();

        User user = SIDaoSession.sharedSession().getUser();

        if (user != null && user.getBearer() != null) {
            attr.put("user", "true");

        } else {
            attr.put("user", "false");
        }

        if (ProjectionSession.sharedSession().state.getMeetingStarted()) {
            if (ProjectionSession.sharedSession().state.isSessionPaused()) {
                attr.put("meeting", "paused");
            } else {

                    attr.put("meeting", "active");


            }
        } else {

                attr.put("meeting", "stopped");


        }
        attr.put("app-focus", SIApplication.isActivityVisible());

        eventAttr.put("state", attr);

    }

    /**
     * Writes the system section. The display comes from SIAppProjection, falling back to the
     * window manager's default display. screens is a one-item list holding the pixel width, pixel
     * height and density, which matches the fixed screen-count of 1.
     */
    public void addSystemAttributes(SIAnalyticEvent event) {
        HashMap<String, Object> eventAttr = event.getAttributes();

        HashMap<String, Object> attr = new HashMap<String, Object>();

        attr.put("type", "mobile");
        attr.put("os", "android");
        attr.put("device-name", Build.MODEL);
        attr.put("os-version", Build.VERSION.RELEASE);
        attr.put("os-version-minor", Build.VERSION.RELEASE);
        attr.put("screen-count", 1);
        Display display= SIAppProjection.sharedProjection().getDefaultDisplay();
        if(display==null){
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            display  = wm.getDefaultDisplay();

        }

        HashMap<String, Object> screen = new HashMap<String, Object>();


        Point size=new Point();
        display.getSize(size);
        screen.put("width",size.x);
        screen.put("height",size.y);


        screen.put("pixelRatio",context.getResources().getDisplayMetrics().density );

        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        list.add(screen);
        attr.put("screens", list);
        attr.put("ram", SIAppProjection.sharedProjection().getRAM());
        // Joins the manufacturer, the hardware name and Arrays.toString of the ABI list with " .",
        // producing the form "maker .board .[abi1, abi2]".
        attr.put("cpu", Build.MANUFACTURER+" ."+Build.HARDWARE.toString()+" ."+Arrays.toString(Build.SUPPORTED_ABIS));
        eventAttr.put("system", attr);

    }

    /**
     * When no user is stored, the user section is left out entirely, unlike the meeting and
     * attendee sections. reg_medium is "google" only when the auth type equals SI_AUTH_GOOGLE's
     * value, and "manual" for every other type.
     */
    public void addUserAttributes(SIAnalyticEvent event) {
        HashMap<String, Object> eventAttr = event.getAttributes();

        HashMap<String, Object> attr = new HashMap<String, Object>();

        User user = SIDaoSession.sharedSession().getUser();
        if (user != null) {
            attr.put("id", user.getId());


              attr.put("name", user.getName());
                attr.put("email", user.getEmail());

            if(user.getAuthType().intValue() == SI_AUTH_TYPE.SI_AUTH_GOOGLE.getValue()) {
                    attr.put("reg_medium", "google");
                }else {
                    attr.put("reg_medium", "manual");
            }


            eventAttr.put("user", attr);
        }
    }

    /**
     * Writes the uiaction section from the values given to withUXData and addUXInteractionData;
     * only the data fields set on this builder are read.
     */
    public void addUXAttributes(SIAnalyticEvent event) {
        HashMap<String, Object> eventAttr = event.getAttributes();

        HashMap<String, Object> attr = new HashMap<String, Object>();

        attr.put("interaction", action);
        attr.put("element", controlName);

        if (tutorial != null) {
            attr.put("tutorial", tutorial);
        }
        eventAttr.put("uiaction", attr);
    }

    /**
     * The meeting key is always written, but its map is empty when no endpoint is stored.
     * knockToJoin, attendee-limit and stream-type are fixed values, while the password options
     * come from the projection session's settings.
     */
    public void addMeetingAttributes(SIAnalyticEvent event) {
        HashMap<String, Object> eventAttr = event.getAttributes();
        HashMap<String, Object> attr = new HashMap<String, Object>();


        EndpointInfo endpointInfo = SIDaoSession.sharedSession().getEndpoint();
        if (endpointInfo != null) {
            attr.put("id", endpointInfo.getId());
            attr.put("room-id", endpointInfo.getRoomName());

            HashMap<String, Object> settings = new HashMap<String, Object>();
            SISettings siSettings = ProjectionSession.sharedSession().settings;

            settings.put("knockToJoin", "false");
            settings.put("passwordRequired", siSettings.getPasswordProtected());
            settings.put("autopassword", siSettings.getAutomaticallyChangePassword());
            settings.put("askViewersName", siSettings.getAskViewerName());

            attr.put("settings", settings);
            attr.put("attendee-limit",25);

            attr.put("stream-type","mobile");
            attr.put("server-id", endpointInfo.getServerId());
            attr.put("server-hostname", endpointInfo.getSocketURL());

    }


         eventAttr.put("meeting", attr);

    }

    /**
     * Reads the counters of the current projection session: max-joined-count is the peak number of
     * viewers, and viewer-count is the last number recorded.
     */
    public void addMeetingStatsAttributes(SIAnalyticEvent event) {
        HashMap<String, Object> eventAttr = event.getAttributes();

        HashMap<String, Object> attr = new HashMap<String, Object>();

        attr.put("duration", ProjectionSession.sharedSession().state.getMeetingDuration());
        attr.put("max-joined-count", ProjectionSession.sharedSession().viewers.getStatsPeekNumberOfViewers());

        attr.put("tiles-sent",ProjectionSession.sharedSession().state.getNumberOfTilesSent());
        attr.put("viewer-count",ProjectionSession.sharedSession().viewers.getStatsLastNumberOfViewers());
        eventAttr.put("meeting-stats", attr);
    }

    /**
     * The attendee key is always written, and it is an empty map without an attendee. viewport and
     * ua_info are added only when present, and within ua_info the device and os maps are added
     * only when present.
     */
    public void addAttendeeAttributes(SIAnalyticEvent event) {
        HashMap<String, Object> eventAttr = event.getAttributes();

        HashMap<String, Object> attr = new HashMap<String, Object>();

        if (attendee != null) {
            attr.put("id", attendee.getId());
            attr.put("latency", attendee.getLatency());
            SIAttendeeViewPort viewport = attendee.getViewPort();
            HashMap<String, Object> dic = new HashMap<String, Object>();
            if (viewport != null) {
                dic.put("width", viewport.getW());
                dic.put("height", viewport.getH());
                dic.put("x", viewport.getX());
                dic.put("y", viewport.getY());
                dic.put("scale", viewport.getScale());
                attr.put("viewport", dic);
            }
            SIAttendeeUAInfo uinfo = attendee.getUiInfo();
            HashMap<String, Object> uainfo = new HashMap<String, Object>();
            if (uinfo != null) {
                uainfo.put("family", uinfo.getFamily());
                uainfo.put("minor", uinfo.getMinor());
                uainfo.put("major", uinfo.getMajor());
                uainfo.put("patch", uinfo.getPatch());

                SIAttendeeDevice device = uinfo.getDevice();
                if (device != null) {
                    HashMap<String, Object> dev = new HashMap<String, Object>();
                    dev.put("family", device.getFamily());
                    dev.put("major", device.getMajor());
                    dev.put("minor", device.getMinor());
                    dev.put("patch", device.getPatch());
                    uainfo.put("device", dev);

                }
                SIAttendeeOS os = uinfo.getOs();
                if (os != null) {
                    HashMap<String, Object> osm = new HashMap<String, Object>();

                    osm.put("family", os.getFamily());
                    osm.put("patch", os.getPatch());
                    osm.put("major", os.getMajor());
                    osm.put("minor", os.getMinor());
                    uainfo.put("os", osm);
                }
                attr.put("ua_info", uainfo);
            }


        }
        eventAttr.put("attendee", attr);
    }

    /**
     * Writes the marketing section. source starts as "organic" and is replaced by the campaign
     * source when one exists. medium comes from the campaign or, failing that, from the package
     * manager's install source. For example, with no campaign data, source is "organic" and there
     * is no campaign key.
     */
    public void addMarketingAttributes(SIAnalyticEvent event){
        HashMap<String, Object> eventAttr = event.getAttributes();

        HashMap<String, Object> attr = new HashMap<String, Object>();
        attr.put("source", "organic");

        String source=SICampaignHelper.getSource();
        String medium=SICampaignHelper.getMedium();
        String campaign=SICampaignHelper.getCampaign();

        if(source!=null)
        attr.put("source",source);
        if(medium!=null)
        attr.put("medium",medium);
        else
        attr.put("medium",InstallSource.getInstallSourceFormPackageManager(context));
        if(campaign!=null)
            attr.put("campaign",campaign);



        eventAttr.put("marketing",attr);



    }

}
