/*
 * Holds the shared log tag "BEACON", the same literal that BeaconManager and BootReceiver also
 * write inline.
 */
package com.prilevex.instore.beacon.sdk;

public class BeaconTag {

    public static final String TAG = "BEACON";
}
