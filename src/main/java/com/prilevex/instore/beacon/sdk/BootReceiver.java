/*
 * A broadcast receiver that only logs each delivery under the BEACON tag. It starts nothing and
 * ignores the intent's action and extras.
 */
package com.prilevex.instore.beacon.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BEACON";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "Boot received");

    }

}
