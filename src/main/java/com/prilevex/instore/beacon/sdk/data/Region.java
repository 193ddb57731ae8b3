/*
 * Groups beacon sightings under one region id. It records when the region was first and last seen,
 * the first and last beacon and RSSI, the strongest RSSI, and three flags for whether enter and
 * exit messages went out over MQTT or locally. Beacon declares no equals or hashCode, so the
 * beacons set keeps separate objects even when their ids match. The getters return the live sets,
 * so a caller that adds to them changes this region directly.
 */
package com.prilevex.instore.beacon.sdk.data;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Region {

    /**
     * Both timestamps are stamped at construction; only the setters move them later.
     */
    private long first = System.currentTimeMillis();

    private long last = System.currentTimeMillis();

    /**
     * A random UUID per region instance; setEventUUID can replace it.
     */
    private UUID eventUUID = UUID.randomUUID();

    private Set<Beacon> beacons = new HashSet<>();

    private String id;

    private Beacon firstBeacon;

    private Beacon lastBeacon;

    private Integer firstRssi;

    private Integer lastRssi;

    /**
     * All three flags start false, and only their setters change them.
     */
    private boolean mqttEnterSent = false;
    private boolean mqttExitSent = false;
    private boolean localExitSent = false;

    /**
     * Starts at Integer.MIN_VALUE so that any real reading, for example -70, compares larger.
     * firstRssi and lastRssi stay null until they are set.
     */
    private Integer maxRssi = Integer.MIN_VALUE;

    /**
     * Holds strings, not Beacon objects, and is kept apart from beacons.
     */
    private Set<String> beaconsTlm = new HashSet<>();

    public Region(String id){
        this.id = id;
    }

    public Set<Beacon> getBeacons() {
        return beacons;
    }

    public Set<String> getBeaconsTlm() {
        return beaconsTlm;
    }

    public UUID getEventUUID() {
        return eventUUID;
    }

    public long getFirst() {
        return first;
    }

    public Beacon getFirstBeacon() {
        return firstBeacon;
    }

    public Integer getFirstRssi() {
        return firstRssi;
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

    public Integer getLastRssi() {
        return lastRssi;
    }

    public Integer getMaxRssi() {
        return maxRssi;
    }

    public boolean isLocalExitSent() {
        return localExitSent;
    }

    public boolean isMqttEnterSent() {
        return mqttEnterSent;
    }

    public boolean isMqttExitSent() {
        return mqttExitSent;
    }

    public void setBeacons(Set<Beacon> beacons) {
        this.beacons = beacons;
    }

    public void setBeaconsTlm(Set<String> beaconsTlm) {
        this.beaconsTlm = beaconsTlm;
    }

    public void setEventUUID(UUID eventUUID) {
        this.eventUUID = eventUUID;
    }

    public void setFirst(long first) {
        this.first = first;
    }

    public void setFirstBeacon(Beacon firstBeacon) {
        this.firstBeacon = firstBeacon;
    }

    public void setFirstRssi(Integer firstRssi) {
        this.firstRssi = firstRssi;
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

    public void setLastRssi(Integer lastRssi) {
        this.lastRssi = lastRssi;
    }

    public void setLocalExitSent(boolean localExitSent) {
        this.localExitSent = localExitSent;
    }

    public void setMaxRssi(Integer maxRssi) {
        this.maxRssi = maxRssi;
    }

    public void setMqttEnterSent(boolean mqttEnterSent) {
        this.mqttEnterSent = mqttEnterSent;
    }

    public void setMqttExitSent(boolean mqttExitSent) {
        this.mqttExitSent = mqttExitSent;
    }
}
