/*
 * A BeaconListener whose callbacks all have empty bodies. It can be set when no beacon, region or
 * zone events are wanted, or subclassed to override only the callbacks that matter, leaving the
 * rest as no-ops.
 */
package com.prilevex.instore.beacon.sdk;

import com.prilevex.instore.beacon.sdk.data.Beacon;
import com.prilevex.instore.beacon.sdk.data.Region;
import com.prilevex.instore.beacon.sdk.data.Zone;

public class DefaultBeaconListener implements BeaconListener {
    @Override
    public void onEnterBeacon(Beacon beacon) {

    }

    @Override
    public void onExitBeacon(Beacon beacon) {

    }

    @Override
    public void onEnterRegion(Region region) {

    }

    @Override
    public void onExitRegion(Region region) {

    }

    @Override
    public void onEnterZone(Zone zone) {

    }

    @Override
    public void onExitZone(Zone zone) {

    }
}
