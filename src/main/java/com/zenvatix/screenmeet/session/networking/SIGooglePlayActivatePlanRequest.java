/*
 * Posts a Play purchase, made of SKU, purchase token and order id, to
 * subscription/activateGooglePlay. The reply is read as SIGooglePlayActivatePlanResponse, and the
 * request itself is the SIAsyncTask callback. The setters must run before executeOnExecutor, which
 * reads the three fields as they are at that moment.
 */
package com.zenvatix.screenmeet.session.networking;

import android.content.Context;

import com.zenvatix.screenmeet.session.networking.asynctask.SIAsyncTask;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Hands a Play purchase to subscription/activateGooglePlay, which moves the stored user to the
 * plan of that SKU.
 */
public abstract class SIGooglePlayActivatePlanRequest extends SIRequest {

    String sku;
    String purchaseToken;
    String orderId;

    public void setSKU( String sku )
    {
        this.sku = sku;
    }

    public void setPurchaseToken( String purchaseToken )
    {
        this.purchaseToken = purchaseToken;
    }

    public void setOrderId( String orderId )
    {
        this.orderId = orderId;
    }

    public void executeOnExecutor( Context context, ExecutorService executorService )
    {
        // The base request runs first. baseURL and getHeaders() come from SIRequest.
        super.execute(context);

        HashMap<String ,String> content = new HashMap<String, String>();
        content.put( "sku", sku );
        content.put( "purchase_token", purchaseToken );
        content.put( "order_id", orderId );

        // With a null executor no request is sent, although super.execute has already run.
        if ( executorService != null ) {
            try {
                new SIAsyncTask ( this, baseURL+"subscription/activateGooglePlay", "POST", content, getHeaders(), SIGooglePlayActivatePlanResponse.class )
                        .executeOnExecutor( executorService );
            } catch ( RejectedExecutionException e ) {
                e.printStackTrace();
            }
        }
    }

}
