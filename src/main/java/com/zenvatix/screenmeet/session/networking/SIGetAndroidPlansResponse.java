/*
 * Flattens a plans reply into one list of Plan objects. Each top-level value may be a single plan
 * object or an array of plan objects, and JsonParser.parseJsonPlan parses both shapes in the order
 * keys and array elements are visited.
 */
package com.zenvatix.screenmeet.session.networking;

import com.zenvatix.screenmeet.model.Plan;
import com.zenvatix.screenmeet.session.parser.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SIGetAndroidPlansResponse extends SIResponse {
    @Override
    public Object parse(JSONObject responseObject) {

        ArrayList<Plan> listOfPlans = new ArrayList<>();

        try {

            JSONArray planNames       = responseObject.names();

            // names() is null for an empty object: no plans.
            for( int i = 0; planNames != null && i < planNames.length(); i++ ) {
                Object planEntitlements = responseObject.get( planNames.getString( i ));
                Plan  separatePlan;

                // Values that are neither arrays nor objects, such as strings or numbers, are
                // skipped without error.
                if ( planEntitlements instanceof JSONArray ) {
                    getPlans( listOfPlans, (JSONArray)planEntitlements );

                } else if ( planEntitlements instanceof JSONObject ) {
                    separatePlan = new Plan();
                    JsonParser.parseJsonPlan( (JSONObject) planEntitlements, separatePlan );
                    listOfPlans.add( separatePlan );
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Holds the plans added before any JSONException, so a failure partway yields a partial
        // list rather than null.
        return listOfPlans;
    }

    /**
     * Each array element must be an object; a non-object element throws and ends parsing of
     * everything after it.
     */
    private void getPlans( ArrayList<Plan> listOfPlans, JSONArray jsonPlans )
            throws JSONException
    {
        for ( int p = 0; p < jsonPlans.length(); p++ ) {
            JSONObject jsonPlan = jsonPlans.getJSONObject( p );

            Plan plan = new Plan();
            JsonParser.parseJsonPlan(jsonPlan, plan);
            listOfPlans.add( plan );
        }
    }
}
