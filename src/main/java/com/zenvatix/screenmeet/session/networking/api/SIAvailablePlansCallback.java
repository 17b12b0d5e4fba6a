/*
 * Receives the plan list from the plans request, or its failure message and status.
 */
package com.zenvatix.screenmeet.session.networking.api;

import com.zenvatix.screenmeet.model.Plan;

import java.util.ArrayList;

public interface SIAvailablePlansCallback {
    void success(ArrayList<Plan> plans);
    void failure(String gist, int statusCode);
}
