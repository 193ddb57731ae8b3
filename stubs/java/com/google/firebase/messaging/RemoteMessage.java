/* Stand-in for Firebase messaging (tokens and pushes come from Google Play services and Google's servers, which Robolectric lacks): see README. */
package com.google.firebase.messaging;

import java.util.Map;

/** A received message; built from its data as Firebase's RemoteMessage.Builder would. */
public class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
