/*
 * Reduces the invalid-attributes JSON to one feedback message, and replaces any message that
 * mentions an existing name with fixed room-name text.
 */
package com.zenvatix.screenmeet.session.networking.api.status;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SISetRoomNameStatus extends SIStatus {
	
	@Override
	public void setInvalidAttributes(JSONObject invalidAtributes) {
		this.invalidAtributes = invalidAtributes;
		Iterator<?> keys = invalidAtributes.keys();
		try{
			while(keys.hasNext()){
				String key = (String)keys.next();
				if(invalidAtributes.get(key) instanceof JSONArray){
					// An empty array makes get(0) throw JSONException, which the catch below
					// prints and which ends the scan.
					JSONObject invalidAttrubuteContent = (JSONObject) ((JSONArray)invalidAtributes.get(key)).get(0);
					if(invalidAttrubuteContent.has("message")){
						feedback = invalidAttrubuteContent.getString("message");
						if(feedback.contains("already exists"))
							feedback = "This room name is already taken";
						return;
					}
				}
			}
		}catch (JSONException e){ e.printStackTrace(); }
	}
}
