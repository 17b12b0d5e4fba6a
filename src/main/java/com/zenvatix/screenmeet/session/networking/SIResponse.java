/*
 * Contract for turning a parsed JSON reply into a result object, implemented once per endpoint.
 */
package com.zenvatix.screenmeet.session.networking;

import org.json.JSONObject;

public abstract class SIResponse
{
    public abstract Object parse(JSONObject responseObject);
}
