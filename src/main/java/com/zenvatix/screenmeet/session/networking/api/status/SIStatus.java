package com.zenvatix.screenmeet.session.networking.api.status;

import org.json.JSONObject;

/**
 * Outcome of a request whose reply can reject it: success, the parsed response, and the text to
 * show the user (feedback). The server's error is the feedback until an invalid attribute gives a
 * more precise message.
 */
public class SIStatus {

	protected boolean success;
	protected Object response;
	protected String error;
	protected int status;
	protected String feedback;
	protected JSONObject invalidAtributes;

	public void setError(String error) {
		this.error = error;
		this.feedback = error;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setInvalidAttributes(JSONObject invalidAtributes) {
		this.invalidAtributes = invalidAtributes;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public Object getResponse() {
		return response;
	}

	public String getFeedback() {
		return feedback;
	}
}
