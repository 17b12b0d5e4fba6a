/*
 * Holds an action string and a User as the response, and reduces the invalid-attributes JSON to
 * one feedback message.
 */
package com.zenvatix.screenmeet.session.networking.api.status;

import com.zenvatix.screenmeet.model.User;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SIGoogleStatus extends SIStatus {

	String action;
	
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setUser(User user){
		response = user;
	}
	
	@Override
	public void setInvalidAttributes(JSONObject invalidAtributes) {
		this.invalidAtributes = invalidAtributes;
		// Feedback becomes the message of the first key, in iteration order, whose value is an
		// array starting with an object that has one; if none does, feedback keeps its value.
		Iterator<?> keys = invalidAtributes.keys();
		try{
			while(keys.hasNext()){
				String key = (String)keys.next();
				if(invalidAtributes.get(key) instanceof JSONArray){
					JSONObject invalidAttrubuteContent = (JSONObject) ((JSONArray)invalidAtributes.get(key)).get(0);
					if(invalidAttrubuteContent.has("message")){
						this.feedback = invalidAttrubuteContent.getString("message");
						return;
					}
				}
			}
		}catch (JSONException e){ e.printStackTrace(); }
	}
}
