/*
 * Holds one push notification's fields and moves them between three forms: a JSON payload, Android
 * Intent extras, and a React Native map for JavaScript. The JSON and Intent constructors fill the
 * same fields under the same EParseNotificationParameters keys. inflateIntent writes them back
 * under those keys, so an instance put into an Intent by getIntent can be rebuilt with the Intent
 * constructor. getNotificationJsonForJS nests the fields into payload and additionalData maps. The
 * two static helpers convert arbitrary JSON objects and arrays to bridge maps and arrays by
 * recursing into each other.
 */
package com.obreren.parse_notificatios.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.obreren.MainActivity;
import com.obreren.parse_notificatios.EParseNotificationParameters;

import java.util.Iterator;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseNotification {

    public static final String BROADCAST_RECEIVE_NOTIFICATION_ACTION = "BROADCAST_RECEIVE_NOTIFICATION_ACTION";
    /**
     * inflateIntent stores this as both key and value, so its presence in an Intent's extras shows
     * they were written by inflateIntent.
     */
    public static final String NOTIFICATION_EXTRA = "NOTIFICATION_EXTRA";

    /**
     * Default-language texts; ParseNotifyLocalNotification shows title_cat and body_cat instead
     * when the stored app locale is "ca".
     */
    private String title;
    private String body;
    private String title_cat;
    private String body_cat;
    /**
     * Null when the JSON key is missing or holds JSON null, rather than the empty string the other
     * JSON-read text fields get.
     */
    private String image;
    private String tp;
    private String type;
    private String elementId;
    private String url;
    private boolean mute;
    private String branchId;
    private String turnoCategoryId;
    private String turnoLastTicketCalled;
    private String turnoLastTicketServed;
    private String turnoLastTicketNoShowed;
    private String crm_id;
    /**
     * ParseNotifyLocalNotification reduces this modulo Integer.MAX_VALUE to an int for the
     * notification and PendingIntent ids.
     */
    private long oid;
    private String beaconUUID;
    private String beaconAction;


    public ParseNotification() {
    }

    /**
     * Uses the opt readers, so a missing key gives a default instead of an error: an empty string
     * for text, and 0 for mute and id.
     */
    public ParseNotification(JSONObject json) throws JSONException {
        title = json.optString(EParseNotificationParameters.TITLE.toString());
        body = json.optString(EParseNotificationParameters.BODY.toString());
        title_cat = json.optString(EParseNotificationParameters.TITLE_CAT.toString());
        body_cat = json.optString(EParseNotificationParameters.BODY_CAT.toString());
        // isNull is true both for an absent key and for an explicit JSON null, so either one
        // leaves image null and the download step skips it.
        image = json.isNull(EParseNotificationParameters.IMAGE.toString()) ?
                null : json.optString(EParseNotificationParameters.IMAGE.toString());
        tp = json.optString(EParseNotificationParameters.TP.toString());
        type = json.optString(EParseNotificationParameters.TYPE.toString());
        elementId = json.optString(EParseNotificationParameters.ELEMENT_ID.toString());
        url = json.optString(EParseNotificationParameters.URL.toString());
        // Only exactly 1 counts as muted; a value of 2, a missing key or a non-numeric value all
        // give false.
        mute = json.optInt(EParseNotificationParameters.MUTE.toString(), 0) == 1;
        branchId = json.optString(EParseNotificationParameters.BRANCH_ID.toString());
        turnoCategoryId = json.optString(EParseNotificationParameters.CATEGORY_ID.toString());
        turnoLastTicketCalled = json.optString(EParseNotificationParameters.LAST_TICKET_CALLED.toString());
        turnoLastTicketServed = json.optString(EParseNotificationParameters.LAST_TICKET_SERVED.toString());
        turnoLastTicketNoShowed = json.optString(EParseNotificationParameters.LAST_TICKET_NO_SHOWED.toString());
        crm_id = json.optString(EParseNotificationParameters.CRM_ID.toString());
        beaconUUID = json.optString(EParseNotificationParameters.NOTIFICATION_BEACON_UUID.toString());
        beaconAction = json.optString(EParseNotificationParameters.NOTIFICATION_BEACON_ACTION.toString());
        // optLong falls back to 0 when the key is absent.
        oid = json.optLong(EParseNotificationParameters.ID.toString());
    }

    /**
     * Reads the extras inflateIntent writes; getStringExtra gives null for an absent key, so
     * fields here can be null where the JSON constructor would hold empty strings.
     */
    public ParseNotification(Intent intent) {
        title = intent.getStringExtra(EParseNotificationParameters.TITLE.toString());
        body = intent.getStringExtra(EParseNotificationParameters.BODY.toString());
        title_cat = intent.getStringExtra(EParseNotificationParameters.TITLE_CAT.toString());
        body_cat = intent.getStringExtra(EParseNotificationParameters.BODY_CAT.toString());
        image = intent.getStringExtra(EParseNotificationParameters.IMAGE.toString());
        tp = intent.getStringExtra(EParseNotificationParameters.TP.toString());
        type = intent.getStringExtra(EParseNotificationParameters.TYPE.toString());
        elementId = intent.getStringExtra(EParseNotificationParameters.ELEMENT_ID.toString());
        url = intent.getStringExtra(EParseNotificationParameters.URL.toString());
        // Read as a boolean because inflateIntent stores mute as a boolean, not as the 0/1 int
        // used in JSON.
        mute = intent.getBooleanExtra(EParseNotificationParameters.MUTE.toString(), false);
        branchId = intent.getStringExtra(EParseNotificationParameters.BRANCH_ID.toString());
        turnoCategoryId = intent.getStringExtra(EParseNotificationParameters.CATEGORY_ID.toString());
        turnoLastTicketCalled = intent.getStringExtra(EParseNotificationParameters.LAST_TICKET_CALLED.toString());
        turnoLastTicketServed = intent.getStringExtra(EParseNotificationParameters.LAST_TICKET_SERVED.toString());
        turnoLastTicketNoShowed = intent.getStringExtra(EParseNotificationParameters.LAST_TICKET_NO_SHOWED.toString());
        crm_id = intent.getStringExtra(EParseNotificationParameters.CRM_ID.toString());
        beaconUUID = intent.getStringExtra(EParseNotificationParameters.NOTIFICATION_BEACON_UUID.toString());
        beaconAction = intent.getStringExtra(EParseNotificationParameters.NOTIFICATION_BEACON_ACTION.toString());
        // -1 marks an Intent with no id extra, unlike the 0 the JSON constructor falls back to.
        oid = intent.getLongExtra(EParseNotificationParameters.ID.toString(), -1);
    }

    /**
     * Builds the Intent used as the tap action; CLEAR_TOP makes an existing MainActivity in the
     * task come to the top, closing activities above it, instead of stacking a new one.
     */
    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        inflateIntent(intent);
        return intent;
    }

    /**
     * Writes every field under the key the Intent constructor reads it from, so a key added to one
     * must be added to the other. Values keep their own types, with mute as a boolean and oid as a
     * long.
     */
    public void inflateIntent(Intent intent) {
        intent.putExtra(EParseNotificationParameters.TITLE.toString(), getTitle());
        intent.putExtra(EParseNotificationParameters.BODY.toString(), getBody());
        intent.putExtra(EParseNotificationParameters.TITLE_CAT.toString(), getTitleCat());
        intent.putExtra(EParseNotificationParameters.BODY_CAT.toString(), getBodyCat());
        intent.putExtra(EParseNotificationParameters.IMAGE.toString(), getImage());
        intent.putExtra(EParseNotificationParameters.TP.toString(), getTp());
        intent.putExtra(EParseNotificationParameters.TYPE.toString(), getType());
        intent.putExtra(EParseNotificationParameters.ELEMENT_ID.toString(), getElementId());
        intent.putExtra(EParseNotificationParameters.URL.toString(), getUrl());
        intent.putExtra(EParseNotificationParameters.MUTE.toString(), mute);
        intent.putExtra(EParseNotificationParameters.BRANCH_ID.toString(), getBranchId());
        intent.putExtra(EParseNotificationParameters.CATEGORY_ID.toString(), getTurnoCategoryId());
        intent.putExtra(EParseNotificationParameters.LAST_TICKET_CALLED.toString(), getTurnoLastTicketCalled());
        intent.putExtra(EParseNotificationParameters.LAST_TICKET_SERVED.toString(), getTurnoLastTicketServed());
        intent.putExtra(EParseNotificationParameters.LAST_TICKET_NO_SHOWED.toString(), getTurnoLastTicketNoShowed());
        intent.putExtra(EParseNotificationParameters.CRM_ID.toString(), getCrmId());
        intent.putExtra(EParseNotificationParameters.ID.toString(), getOid());
        intent.putExtra(EParseNotificationParameters.NOTIFICATION_BEACON_ACTION.toString(), getBeaconAction());
        intent.putExtra(EParseNotificationParameters.NOTIFICATION_BEACON_UUID.toString(), getBeaconUUID());
        intent.putExtra(NOTIFICATION_EXTRA, NOTIFICATION_EXTRA);
    }


    /**
     * Result shape is payload holding the four texts plus an additionalData map with every other
     * field, all keyed by EParseNotificationParameters.
     */
    public WritableMap getNotificationJsonForJS() {
        WritableMap eventMap = Arguments.createMap();
        WritableMap payloadMap = Arguments.createMap();
        payloadMap.putString(EParseNotificationParameters.TITLE.toString(), getTitle());
        payloadMap.putString(EParseNotificationParameters.BODY.toString(), getBody());
        payloadMap.putString(EParseNotificationParameters.TITLE_CAT.toString(), getTitleCat());
        payloadMap.putString(EParseNotificationParameters.BODY_CAT.toString(), getBodyCat());
        WritableMap additionalMap = Arguments.createMap();
        additionalMap.putString(EParseNotificationParameters.IMAGE.toString(), getImage());
        additionalMap.putString(EParseNotificationParameters.TP.toString(), getTp());
        additionalMap.putString(EParseNotificationParameters.TYPE.toString(), getType());
        additionalMap.putString(EParseNotificationParameters.ELEMENT_ID.toString(), getElementId());
        additionalMap.putString(EParseNotificationParameters.URL.toString(), getUrl());
        additionalMap.putBoolean(EParseNotificationParameters.MUTE.toString(), isMute());
        additionalMap.putString(EParseNotificationParameters.BRANCH_ID.toString(), getBranchId());
        additionalMap.putString(EParseNotificationParameters.CATEGORY_ID.toString(), getTurnoCategoryId());
        additionalMap.putString(EParseNotificationParameters.LAST_TICKET_CALLED.toString(), getTurnoLastTicketCalled());
        additionalMap.putString(EParseNotificationParameters.LAST_TICKET_SERVED.toString(), getTurnoLastTicketServed());
        additionalMap.putString(EParseNotificationParameters.LAST_TICKET_NO_SHOWED.toString(), getTurnoLastTicketNoShowed());
        additionalMap.putString(EParseNotificationParameters.CRM_ID.toString(), getCrmId());
        // JS numbers are doubles, so the long id goes over as one; ids above 2^53 lose precision,
        // e.g. 9007199254740993 arrives as 9007199254740992.
        additionalMap.putDouble(EParseNotificationParameters.ID.toString(), getOid());
        additionalMap.putString(EParseNotificationParameters.NOTIFICATION_BEACON_ACTION.toString(), getBeaconAction());
        additionalMap.putString(EParseNotificationParameters.NOTIFICATION_BEACON_UUID.toString(), getBeaconUUID());
        payloadMap.putMap("additionalData", additionalMap);
        eventMap.putMap("payload", payloadMap);
        return eventMap;
    }

    /**
     * Copies each key of a JSON object into a bridge map, recursing through
     * jsonArrayToWritableArray for nested values. It returns null only for a null input, and an
     * empty map for an empty object.
     */
    @Nullable
    public static WritableMap jsonToWritableMap(JSONObject jsonObject) {
        if(jsonObject == null) return null;
        Iterator<String> iterator = jsonObject.keys();
        WritableMap writableMap = new WritableNativeMap();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                Object value = jsonObject.get(key);
                // JSONObject.NULL is how org.json stores an explicit null, so it is tested
                // alongside a Java null.
                if (value == null || value == JSONObject.NULL) {
                    writableMap.putNull(key);
                } else if (value instanceof Boolean) {
                    writableMap.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    // Integer is tested before Number so whole values that fit an int stay ints; a
                    // number too large for an int comes as a Long and takes the double branch
                    // below.
                    writableMap.putInt(key, (Integer) value);
                } else if (value instanceof Number) {
                    // Longs and doubles go to JS as doubles.
                    writableMap.putDouble(key, ((Number) value).doubleValue());
                } else if (value instanceof String) {
                    writableMap.putString(key, (String) value);
                } else if (value instanceof JSONObject) {
                    writableMap.putMap(key, jsonToWritableMap((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    writableMap.putArray(key, jsonArrayToWritableArray((JSONArray) value));
                }
            } catch (JSONException e) {
                // A failing key is logged and skipped while the loop goes on, so the result can
                // lack keys instead of the whole conversion failing.
                Log.d("ConsumApplication", e.getMessage());
            }

        }
        // A value matched by none of the branches is left out of the map.
        return writableMap;
    }

    /**
     * Array counterpart of jsonToWritableMap with the same type rules, pushing values in index
     * order; a skipped element shifts every later one down by one position.
     */
    @Nullable
    public static WritableArray jsonArrayToWritableArray(JSONArray jsonArray){
        if(jsonArray == null) return null;
        WritableArray writableArray = new WritableNativeArray();
        for(int i=0;i<jsonArray.length();i++)
        {
            try {
                Object value = jsonArray.get(i);
                if (value == null || value == JSONObject.NULL) {
                    writableArray.pushNull();
                } else if (value instanceof Boolean) {
                    writableArray.pushBoolean((Boolean) value);
                } else if (value instanceof Integer) {
                    writableArray.pushInt((Integer) value);
                } else if (value instanceof Number) {
                    writableArray.pushDouble(((Number) value).doubleValue());
                } else if (value instanceof String) {
                    writableArray.pushString((String) value);
                } else if (value instanceof JSONObject) {
                    writableArray.pushMap(jsonToWritableMap((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    writableArray.pushArray(jsonArrayToWritableArray((JSONArray) value));
                }
            } catch (JSONException e) {
                Log.d("ConsumApplication", e.getMessage());
            }
        }
        return writableArray;
    }



    /**
     * Getters return the stored value unchanged: absent text is an empty string when built from
     * JSON and null when built from an Intent.
     */
    public String getBeaconAction() {
        return beaconAction;
    }

    public String getBeaconUUID() {
        return beaconUUID;
    }

    public String getBody() {
        return body;
    }

    public String getBodyCat() {
        return body_cat;
    }

    public String getBranchId() {
        return branchId;
    }

    public String getCrmId() {
        return crm_id;
    }

    public String getElementId() {
        return elementId;
    }

    public String getImage() {
        return image;
    }

    public long getOid() {
        return oid;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleCat() {
        return title_cat;
    }

    public String getTp() {
        return tp;
    }

    public String getTurnoCategoryId() {
        return turnoCategoryId;
    }

    public String getTurnoLastTicketCalled() {
        return turnoLastTicketCalled;
    }

    public String getTurnoLastTicketNoShowed() {
        return turnoLastTicketNoShowed;
    }

    public String getTurnoLastTicketServed() {
        return turnoLastTicketServed;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isMute() {
        return mute;
    }

    /**
     * Setters exist only for the four text fields, so callers can replace the displayed texts
     * after construction; every other field keeps its constructor value.
     */
    public void setBody(String body) {
        this.body = body;
    }

    public void setBodyCat(String bodyCat) {
        this.body_cat = bodyCat;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleCat(String titleCat) {
        this.title_cat = titleCat;
    }
}
