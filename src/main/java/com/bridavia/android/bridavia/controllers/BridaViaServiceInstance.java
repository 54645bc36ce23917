/*
 * Holds one process-wide BridaViaService and the application context, both created lazily by the
 * first getInstance(Activity) call. The no-argument getInstance and getContext only read these
 * statics, so they return null until that call has run, and the Activity passed to later calls is
 * ignored.
 */
package com.bridavia.android.bridavia.controllers;

import android.app.Activity;
import android.content.Context;

import com.valtabex.sdk.airline.BridaViaEnvironment;
import com.valtabex.sdk.airline.BridaViaService;

public class BridaViaServiceInstance {

    private static BridaViaService _btService = null;
    private static Context context;

    private BridaViaServiceInstance(Activity activity){
        _btService = new BridaViaService(activity);
    }

    public static synchronized BridaViaService getInstance(){
        return _btService;
    }
    public static synchronized BridaViaService getInstance(Activity activity){
        if(_btService == null) {
            if ("PROD" == BridaViaEnvironment.TEST.toString()) {
                _btService = new BridaViaService(activity, BridaViaEnvironment.TEST);
            } else {
                _btService = new BridaViaService(activity);
            }
            // The application context is kept rather than the Activity, so the stored context
            // outlives the Activity that created the service.
            context = activity.getApplicationContext();
        }
        return _btService;
    }

    public static Context getContext(){
        return context;
    }
}
