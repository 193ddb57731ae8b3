/*
 * Callbacks for entering and leaving a beacon, a region or a zone, one pair for each kind.
 * BeaconManager holds one listener, stored by setBeaconListener and read back through
 * getBeaconListener.
 */
package com.prilevex.instore.beacon.sdk;

import com.prilevex.instore.beacon.sdk.data.Beacon;
import com.prilevex.instore.beacon.sdk.data.Region;
import com.prilevex.instore.beacon.sdk.data.Zone;

public interface BeaconListener {

    void onEnterBeacon(Beacon beacon);

    void onExitBeacon(Beacon beacon);

    void onEnterRegion(Region region);

    void onExitRegion(Region region);

    void onEnterZone(Zone zone);

    void onExitZone(Zone zone);
}
