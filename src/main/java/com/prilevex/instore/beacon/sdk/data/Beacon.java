/*
 * Holds one detected beacon: its four identifier parts, a device address, first and last
 * timestamps, a random event UUID, and optional readings (advCont, battery, daysUp, RSSI, timeUp,
 * temperature). The constructor fills the identity, the address and the timestamps, and the
 * readings stay null until their setters run. The get...FullId methods join the identifier parts
 * with hyphens at three levels, giving keys for the beacon, its zone and its region.
 */
package com.prilevex.instore.beacon.sdk.data;

import java.util.UUID;

public class Beacon {

    private long first;

    private long last;

    private UUID eventUuid;

    private String namespace;

    private String region;

    private String zone;

    private String beacon;

    private String address;

    /**
     * The readings use boxed types so that null means no value yet; the constructor sets none of
     * them.
     */
    private Long advCont;

    private Integer battery;

    private Integer daysUp;

    private Integer rssi;

    private Long timeUp;

    private Double temperature;

    public Beacon(String namespace, String region, String zone, String beacon, String address){

        // first and last each read the clock separately, so last can be a millisecond later than
        // first; only setLast changes it afterwards.
        this.first = System.currentTimeMillis();

        this.last = System.currentTimeMillis();

        // A fresh random UUID per instance, so two Beacon objects with the same identifier parts
        // still carry different event ids.
        this.eventUuid = UUID.randomUUID();

        this.namespace = namespace;

        this.region = region;

        this.zone = zone;

        this.beacon = beacon;

        this.address = address;

    }

    /**
     * For example, namespace "n", region "r", zone "z" and beacon "b" give "n-r-z-b"; the zone and
     * region keys drop the trailing parts ("n-r-z", "n-r"). A null part prints as "null".
     */
    public String getFullId(){
        return namespace + "-" + region + "-" + zone + "-" + beacon;
    }

    public String getZoneFullId(){
        return namespace + "-" + region + "-" + zone;
    }

    public String getRegionFullId(){
        return namespace + "-" + region;
    }

    /**
     * Callers must set battery first, because unboxing a null Integer into the int return type
     * throws NullPointerException.
     */
    public int getBattery() {
        return battery;
    }

    public String getAddress() {
        return address;
    }

    public Long getAdvCont() {
        return advCont;
    }

    public String getBeacon() {
        return beacon;
    }

    public Integer getDaysUp() {
        return daysUp;
    }

    public UUID getEventUuid() {
        return eventUuid;
    }

    public long getFirst() {
        return first;
    }

    public long getLast() {
        return last;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getRegion() {
        return region;
    }

    public Integer getRssi() {
        return rssi;
    }

    public Double getTemperature() {
        return temperature;
    }

    public Long getTimeUp() {
        return timeUp;
    }

    public String getZone() {
        return zone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAdvCont(Long advCont) {
        this.advCont = advCont;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public void setBeacon(String beacon) {
        this.beacon = beacon;
    }

    public void setDaysUp(Integer daysUp) {
        this.daysUp = daysUp;
    }

    public void setEventUuid(UUID eventUuid) {
        this.eventUuid = eventUuid;
    }

    public void setFirst(long first) {
        this.first = first;
    }

    public void setLast(long last) {
        this.last = last;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public void setTimeUp(Long timeUp) {
        this.timeUp = timeUp;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

}
