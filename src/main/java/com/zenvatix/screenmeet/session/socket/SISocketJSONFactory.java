/*
 * Builds the JSON messages a host sends over the stream socket and reads the attendee and latency
 * data that comes back. Outgoing messages draw on the shared DAO session for user and endpoint,
 * ProjectionSession settings for room options, and the shared projection for screen size.
 * startStreamObject and resizeStreamObject build on frameObject, which stamps each frame and its
 * tiles with one millisecond timestamp tracked in previousTimeStamp across calls. Parsing methods
 * catch JSONException themselves, so callers get partly filled objects or null lists rather than
 * exceptions.
 */
package com.zenvatix.screenmeet.session.socket;

import android.content.Context;

import com.zenvatix.screenmeet.captureservice.imageprocessing.SIBitmapTile;
import com.zenvatix.screenmeet.model.EndpointInfo;
import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.attendees.SIAttendee;
import com.zenvatix.screenmeet.session.attendees.SIAttendeeDevice;
import com.zenvatix.screenmeet.session.attendees.SIAttendeeOS;
import com.zenvatix.screenmeet.session.attendees.SIAttendeeUAInfo;
import com.zenvatix.screenmeet.session.attendees.SIAttendeeViewPort;
import com.zenvatix.screenmeet.session.database.SIDaoSession;
import com.zenvatix.screenmeet.utilities.SIAppProjection;
import com.zenvatix.screenmeet.utilities.SIInstallation;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SISocketJSONFactory {

    /**
     * Used only to look up the installation id sent in the init message.
     */
    private Context context;
    /**
     * Timestamp of the last frame built, kept so the next frame can be told apart if it falls in
     * the same millisecond.
     */
    private long previousTimeStamp = 0;
    
    SISocketJSONFactory(Context context) {
        this.context = context;
    }

    /**
     * type and id are always present; the user, token, meeting and room description keys are added
     * only when both the stored endpoint and user exist, so with no stored user the message holds
     * just type and id.
     */
    public JSONObject initObject() {
        JSONObject initObj = new JSONObject();
        EndpointInfo endpoint = SIDaoSession.sharedSession().getEndpoint();
        User user = SIDaoSession.sharedSession().getUser();
        try {
            initObj.put("type", "host");
            initObj.put("id", SIInstallation.id(context));
            if ((endpoint != null) && (user != null)) {
                initObj.put("data_encoding", "binary");
                initObj.put("user_id", user.getId());
                initObj.put("host_auth_token", endpoint.getHostAuthToken());
                initObj.put("meeting_id", endpoint.getId());

                String roomDescription = ProjectionSession.sharedSession().settings.getRoomDescription();
                if (roomDescription == null) {
                    // With no room description set, one is made from the user name: a name N gives
                    // "N's ScreenMeet".
                    roomDescription = user.getName() + "'s ScreenMeet";
                }
                initObj.put("roomDescription", roomDescription);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return initObj;
    }

    /**
     * Builds an ordinary frame for the tiles, then adds the room configuration and meeting id to
     * it.
     */
    public JSONObject startStreamObject(ArrayList<SIBitmapTile> tiles) {

        JSONObject frameObject = frameObject(tiles);
        JSONObject configObject = new JSONObject();
        try {
            boolean passRequired = ProjectionSession.sharedSession().settings.getPasswordProtected();
            String password = ProjectionSession.sharedSession().settings.getPassword();

            // An empty password switches passRequired off even when password protection is enabled
            // in settings.
            if (password.length() == 0) {
                passRequired = false;
            }

            configObject.put("password", password);
            configObject.put("passwordRequired", passRequired);
            configObject.put("askForName", ProjectionSession.sharedSession().settings.getAskViewerName());
            // knockToJoin and provideAudio are fixed here, not taken from settings.
            configObject.put("knockToJoin", false);
            configObject.put("provideAudio", true);

            // The user name is needed only when no room description is set, the same fallback as
            // in initObject.
            User user = SIDaoSession.sharedSession().getUser();

            String roomDescription = ProjectionSession.sharedSession().settings.getRoomDescription();
            if (roomDescription == null) {
                roomDescription = user.getName() + "'s ScreenMeet";
            }
            configObject.put("roomDescription", roomDescription);
            configObject.put("room_id", ProjectionSession.sharedSession().settings.getRoomName());
            frameObject.put("configuration", configObject);
            frameObject.put("meeting_id", SIDaoSession.sharedSession().getEndpoint().getId());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return frameObject;
    }

    /**
     * Returns a new empty object; the stop message carries no fields.
     */
    public JSONObject stopStreamObject() {

        JSONObject stopStreamObject = new JSONObject();
        return stopStreamObject;
    }

    /**
     * Reports the streamed size after downscaling, together with the tiles and a timestamp.
     */
    public JSONObject frameObject(ArrayList<SIBitmapTile> tiles) {

        int width = SIAppProjection.sharedProjection().getWidth();
        int height = SIAppProjection.sharedProjection().getHeight();

        //downsample the image for streaming
        int downScaleFactor = SIAppProjection.sharedProjection().getDownScaleFactor();
        // A factor of zero means no scaling and avoids a division by zero. Integer division
        // truncates, so with factor 2 a width of 1081 gives 540, and 1080 by 1920 becomes 540 by
        // 960.
        if (downScaleFactor != 0) {
            width /= downScaleFactor;
            height /= downScaleFactor;
        }

        JSONObject frameObject = new JSONObject();
        try {
            long ts = System.currentTimeMillis( );
            // the two frames may take < 1ms, so the timestamp isn't unique; so add 1 to it
            if (ts == previousTimeStamp) {
                ts++;
            }
            previousTimeStamp = ts;

            // Each tile is stamped with the same ts as its frame.
            JSONArray jsonTiles = jsonTiles(tiles, ts);
            frameObject.put("dimensions",new JSONObject().put("width", width).put("height",height));
            frameObject.put("tiles", jsonTiles);
            frameObject.put("ts", ts);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return frameObject;
    }

    /**
     * Null tiles give an empty array. A JSONException stops the loop, keeping the tiles added
     * before it.
     */
    private JSONArray jsonTiles(ArrayList<SIBitmapTile> tiles, long timestamp) {


        JSONArray jsonTiles = new JSONArray();

        if (tiles != null) {

            try {
                for (SIBitmapTile tile:tiles) {
                    JSONObject tileObject = new JSONObject();

                    tileObject.put("x",tile.getX());
                    tileObject.put("y",tile.getY());
                    tileObject.put("w",tile.getWidth());
                    tileObject.put("h",tile.getHeight());
                    tileObject.put("id",tile.getId());
                    tileObject.put("ts",timestamp);
                    // The tile's binary payload goes under raw; initObject announces binary
                    // data_encoding.
                    tileObject.put("raw",tile.toBinary());
                    jsonTiles.put(tileObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonTiles;
    }
	
    /**
     * Built exactly like a normal frame, with dimensions read from the projection at call time.
     */
    public JSONObject resizeStreamObject(ArrayList<SIBitmapTile> tiles) {

        JSONObject resizeObject = frameObject(tiles);

        return resizeObject;
    }

    /**
     * Top-level fields are each optional. Inside ua_info, family, major, minor and patch are
     * required for the agent, the device and the os: a missing one throws to the outer catch,
     * leaving uaInfo and viewport unset while earlier fields such as name stay filled.
     */
    public SIAttendee attendee(JSONObject jsonAttendee) {

        SIAttendee attendee = new SIAttendee();

        try {
            if (jsonAttendee.has("name"))
                attendee.setName(jsonAttendee.getString("name"));

            if (jsonAttendee.has("email"))
                attendee.setEmail(jsonAttendee.getString("email"));

            if (jsonAttendee.has("access_token"))
                attendee.setAccessToken(jsonAttendee.getString("access_token"));

            if (jsonAttendee.has("id"))
                attendee.setId(jsonAttendee.getString("id"));

            if (jsonAttendee.has("is_observed"))
                attendee.setIsObserved(jsonAttendee.getBoolean("is_observed"));

            if (jsonAttendee.has("ip_address"))
                attendee.setIpAddress(jsonAttendee.getString("ip_address"));

            if (jsonAttendee.has("ua_info")) {
                JSONObject jsonUAinfo = jsonAttendee.getJSONObject("ua_info");
                SIAttendeeUAInfo uaInfo = new SIAttendeeUAInfo();
                uaInfo.setFamily(jsonUAinfo.getString("family"));
                uaInfo.setMajor(jsonUAinfo.getInt("major"));
                uaInfo.setMinor(jsonUAinfo.getInt("minor"));
                uaInfo.setPatch(jsonUAinfo.getInt("patch"));

                if (jsonUAinfo.has("device")) {
                    JSONObject jsonDevice = jsonUAinfo.getJSONObject("device");
                    SIAttendeeDevice device = new SIAttendeeDevice();
                    device.setFamily(jsonDevice.getString("family"));
                    device.setMajor(jsonDevice.getInt("major"));
                    device.setMinor(jsonDevice.getInt("minor"));
                    device.setPatch(jsonDevice.getInt("patch"));
                    uaInfo.setDevice(device);
                }

                if (jsonUAinfo.has("os")) {
                    JSONObject jsonOS = jsonUAinfo.getJSONObject("os");
                    SIAttendeeOS os = new SIAttendeeOS();
                    os.setFamily(jsonOS.getString("family"));
                    os.setMajor(jsonOS.getInt("major"));
                    os.setMinor(jsonOS.getInt("minor"));
                    os.setPatch(jsonOS.getInt("patch"));
                    uaInfo.setOs(os);
                }
                attendee.setUiInfo(uaInfo);
            }

            if (jsonAttendee.has("viewport")) {
                JSONObject jsonViewPort = jsonAttendee.getJSONObject("viewport");
                SIAttendeeViewPort viewPort = new SIAttendeeViewPort();

                // The viewport has its own catch, so a missing key such as scale still attaches a
                // viewport with x, y, w and h already set.
                try {
                    viewPort.setX(jsonViewPort.getInt("x"));
                    viewPort.setY(jsonViewPort.getInt("y"));
                    viewPort.setW(jsonViewPort.getInt("w"));
                    viewPort.setH(jsonViewPort.getInt("h"));
                    // scale is read as a double and narrowed to float.
                    viewPort.setScale((float) jsonViewPort.getDouble("scale"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                attendee.setViewPort(viewPort);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return attendee;
    }

    /**
     * The kick message names the attendee only by id.
     */
    public JSONObject kickAttendeeObject(SIAttendee attendee) {

        JSONObject kickAttendeeObject = new JSONObject();

        try {
            kickAttendeeObject.put("id",attendee.getId());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return kickAttendeeObject;
    }

    /**
     * Returns null when there is no attendees key, when it holds no object values, or when parsing
     * fails.
     */
    public ArrayList<SIAttendee> getAttendees(JSONObject startStreamObject) {

        ArrayList<SIAttendee> attendees = null;

        try {
            if (startStreamObject.has("attendees")) {
                JSONObject jsonAttendees = startStreamObject.getJSONObject("attendees");
                if (jsonAttendees != null) {
                    attendees = extractAttendeeValues(jsonAttendees);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return attendees;
    }

    /**
     * Walks every key of the attendees map and parses only object values, skipping the rest. The
     * key itself is unused, so each attendee id comes from its own id field.
     */
    private ArrayList<SIAttendee>  extractAttendeeValues(JSONObject jsonAttendees) throws JSONException {

        ArrayList<SIAttendee> attendees = new ArrayList<>();

        Iterator<?> keys = jsonAttendees.keys();

        while( keys.hasNext() ) {
            String key = (String)keys.next();
            if ( jsonAttendees.get(key) instanceof JSONObject ) {
                JSONObject jsonAttendee = (JSONObject)jsonAttendees.get(key);
                SIAttendee attendee = attendee(jsonAttendee);
                attendees.add(attendee);
            }
        }

        // An empty result becomes null, so callers test for null rather than size.
        if (attendees.size() == 0)
            attendees = null;
        
        return attendees;
    }
	
    /**
     * Keys of latencyData are attendee ids; each object value becomes an SIAttendee holding only
     * that id and its latency. Values that are not objects, or whose latency does not parse, are
     * skipped, and an empty result is returned as null.
     */
    public ArrayList<SIAttendee> extractLatencies(JSONObject latencyData) {

        ArrayList<SIAttendee> attendees = null;

        try {

            attendees = new ArrayList<>();

            Iterator<?> keys = latencyData.keys();

            while( keys.hasNext() ) {
                String key = (String)keys.next();
                if ( latencyData.get(key) instanceof JSONObject ) {
                    JSONObject jsonAttendee = (JSONObject) latencyData.get(key);
                    SIAttendee attendee = new SIAttendee();
                    attendee.setId(key);

                    //need to handle the case we may get the slightly varied values "10.0" and "10.021"
                    String latencyString = jsonAttendee.getString("l");
                    // Only the first four characters are kept: "10.021" becomes "10.0", "9.5"
                    // stays, and "123.45" becomes "123.", which parses to 123.0.
                    if (latencyString.length() > 4) {
                        latencyString = latencyString.substring(0,4);
                    }

                    try {
                        attendee.setLatency(Float.parseFloat(latencyString));
                        attendees.add(attendee);

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            }

            if (attendees.size() == 0)
                attendees = null;

        } catch (JSONException e) {
            // A missing l key ends the loop here; the attendees gathered so far are returned, as
            // an empty list rather than null if none were gathered.
            e.printStackTrace();
        }

        return attendees;
    }
	
}
