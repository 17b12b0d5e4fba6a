/*
 * Sends analytics events to the server's event endpoint as a POST on an executor the caller
 * supplies. The caller sets either a single event or a list of events, then calls
 * executeOnExecutor. That method resolves the base URL through the inherited execute and
 * serializes the events into a map or a list of maps. It then hands that payload, together with
 * the inherited headers plus a gzip content-encoding header, to an SIAsyncTask that parses the
 * reply with SIAnalyticResponse. Subclasses supply the onResponse and onFailure callbacks.
 */
package com.zenvatix.screenmeet.session.networking;

import android.content.Context;

import com.zenvatix.screenmeet.session.analytics.SIAnalyticEvent;
import com.zenvatix.screenmeet.session.networking.asynctask.SIAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public abstract class SIAnalyticRequest extends SIRequest {

    /**
     * Each element of this list becomes one serialized map in the request body, in list order.
     */
    ArrayList<SIAnalyticEvent> events;
    SIAnalyticEvent            singleEvent;


    public void setEvents(ArrayList<SIAnalyticEvent> events)
    {
        this.events = events;
    }

    public void setSingleEvent(SIAnalyticEvent singleEvent)
    {
        this.singleEvent = singleEvent;
    }

    public void executeOnExecutor( Context context, ExecutorService executorService )
    {
        super.execute(context);
        super.execute( context );
        // Stays null when neither events nor singleEvent is set, and is then passed to the task as
        // null.
        Object content = null;

        if ( singleEvent != null ) {
            HashMap<String, Object> eventMap = new HashMap<>();
            extractSingleEventAttributes( singleEvent, eventMap );
            content = eventMap;
        }

        // a list of events takes precedence over a single event
        if ( events != null ) {
            ArrayList eventList = new ArrayList<>();
            extractArrayOfEventsAttributes( events, eventList );
            content = eventList;
        }

        // A null executor sends nothing, although the base URL has already been resolved.
        if ( executorService != null ) {
            try {
                new SIAsyncTask ( this, baseURL+"event", "POST", content, getHeaders(), SIAnalyticResponse.class )
                        .executeOnExecutor( executorService );
            } catch ( RejectedExecutionException e ) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public HashMap<String ,String> getHeaders()
    {
        HashMap<String ,String> headers = super.getHeaders();
        // Added to the Authorization and client-app headers built by SIRequest.
        headers.put( "Content-Encoding", "gzip" );

        return headers;
    }

    private void extractSingleEventAttributes( SIAnalyticEvent event, HashMap<String, Object> parametersToWriteTo ) {
        parametersToWriteTo.putAll( event.serializeToMap() );
    }

    /**
     * Raw ArrayList so it can hold the maps returned by serializeToMap, one per event.
     */
    private void extractArrayOfEventsAttributes( ArrayList<SIAnalyticEvent> events, ArrayList parametersToWriteTo ) {
        for ( SIAnalyticEvent event: events ) {
            parametersToWriteTo.add( event.serializeToMap() );
        }
    }

}
