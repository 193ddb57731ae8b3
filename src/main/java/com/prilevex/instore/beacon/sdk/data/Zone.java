/*
 * Smaller counterpart of Region for one zone id. It keeps first and last timestamps taken at
 * construction, the set of beacons seen, and the first and last beacon, all updated by callers
 * through setters.
 */
package com.prilevex.instore.beacon.sdk.data;

import java.util.HashSet;
import java.util.Set;

public class Zone {

    private long first = System.currentTimeMillis();

    private long last = System.currentTimeMillis();

    /**
     * getBeacons hands out this same set and setBeacons swaps the reference, so callers share the
     * set rather than copy it.
     */
    private Set<Beacon> beacons = new HashSet<>();

    private String id;

    private Beacon firstBeacon;

    private Beacon lastBeacon;

    public Zone(String id){
        this.id = id;
    }

    public Set<Beacon> getBeacons() {
        return beacons;
    }

    public long getFirst() {
        return first;
    }

    public Beacon getFirstBeacon() {
        return firstBeacon;
    }

    public String getId() {
        return id;
    }

    public long getLast() {
        return last;
    }

    public Beacon getLastBeacon() {
        return lastBeacon;
    }

    public void setBeacons(Set<Beacon> beacons) {
        this.beacons = beacons;
    }

    public void setFirst(long first) {
        this.first = first;
    }

    public void setFirstBeacon(Beacon firstBeacon) {
        this.firstBeacon = firstBeacon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLast(long last) {
        this.last = last;
    }

    public void setLastBeacon(Beacon lastBeacon) {
        this.lastBeacon = lastBeacon;
    }

}
