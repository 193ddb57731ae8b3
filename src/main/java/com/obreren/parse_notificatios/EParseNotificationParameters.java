/*
 * Enum giving each notification field a fixed key string. toString returns that key, and
 * equalsName compares a string to it exactly and case-sensitively, so "categoryid" does not match
 * CATEGORY_ID's "CategoryId".
 */
package com.obreren.parse_notificatios;

public enum EParseNotificationParameters {

    TITLE("t"),
    BODY("alert"),
    TITLE_CAT("t_cat"),
    BODY_CAT("alert_cat"),
    IMAGE("image"),
    TP("tp"),
    TYPE("type"),
    ELEMENT_ID("element_id"),
    URL("url"),
    MUTE("mute"),
    BRANCH_ID("branchId"),
    CATEGORY_ID("CategoryId"),
    LAST_TICKET_CALLED("LastTicketCall"),
    LAST_TICKET_SERVED("LastTicketServed"),
    LAST_TICKET_NO_SHOWED("LastTicketNoshowed"),
    CRM_ID("crm_id"),
    ID("id"),
    NOTIFICATION_BEACON_UUID("uuid"),
    NOTIFICATION_BEACON_ACTION("action");

    private final String name;

    EParseNotificationParameters(String name){
        this.name = name;
    }

    public boolean equalsName(String otherName){
        return name.equals(otherName);
    }

    public String toString(){
        return this.name;
    }

}
