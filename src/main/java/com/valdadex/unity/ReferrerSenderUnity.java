/*
 * Static entry point that builds a ReferrerSender on the activity's application context and starts
 * it.
 */
package com.valdadex.unity;

import android.app.Activity;

import com.valdadex.ReferrerSender;

public class ReferrerSenderUnity {

    public static void start(final Activity activity) {
        // create instance
        new ReferrerSender(activity.getApplicationContext()).start();
    }
    
}
