/*
 * Starts a meeting by POSTing to meeting/initiate on the shared AsyncTask thread pool. execute
 * first resolves the base URL, then builds a body holding the host client id and a nested
 * analytics map. SIDiscoverEndpointInfoResponse turns the reply into an EndpointInfo.
 * setHostClientId should be called before execute, otherwise the map holds a null host_client_id.
 */
package com.zenvatix.screenmeet.session.networking;

import android.content.Context;
import android.os.AsyncTask;

import com.zenvatix.screenmeet.session.analytics.SIAnalyticEvent;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticMetadataEventType;
import com.zenvatix.screenmeet.session.analytics.builder.SIAnalyticEventBuilder;
import com.zenvatix.screenmeet.session.networking.asynctask.SIAsyncTask;
import com.zenvatix.screenmeet.utilities.SIInstallation;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

public abstract class SIDiscoverEndpointInfoRequest extends SIRequest {

    String          hostClientId;

    @Override
    public void execute(Context applicationContext) {

        super.execute(applicationContext);

        HashMap<String ,Object> parameters = new HashMap<String ,Object>();
        parameters.put( "host_client_id", hostClientId );

        HashMap<String ,Object> analytics = new HashMap<String ,Object>();
        // Analytics go under their own key rather than being merged into the top-level parameters.
        populateAdditionalAnalyticsData( analytics, applicationContext );
        parameters.put( "analytics", analytics );

        try {
            new SIAsyncTask ( this, baseURL+"meeting/initiate", "POST", parameters, getHeaders(), SIDiscoverEndpointInfoResponse.class )
                    .executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
        } catch ( RejectedExecutionException e ) {
            e.printStackTrace();
        }
    }


    public void setHostClientId(String hostClientId)
    {
        this.hostClientId = hostClientId;
    }


    /**
     * Puts the installation id under cid, then merges in the attributes of an event built with
     * app, system and marketing metadata. Because putAll runs last, an event attribute named cid
     * would replace the installation id.
     */
    private void populateAdditionalAnalyticsData( HashMap<String ,Object> parameters, Context applicationContext )
    {
        parameters.put( "cid", SIInstallation.id(applicationContext));

        SIAnalyticEventBuilder eventBuilder = new SIAnalyticEventBuilder( applicationContext )
                .withMetadataTypes(
                        SIAnalyticMetadataEventType.SI_METADATA_APP,
                        SIAnalyticMetadataEventType.SI_METADATA_SYSTEM,
                        SIAnalyticMetadataEventType.SI_METADATA_MARKETING );

        SIAnalyticEvent event = eventBuilder.build();
        HashMap<String, Object> extraParameters = event.getAttributes();
        parameters.putAll( extraParameters );
    }

}
