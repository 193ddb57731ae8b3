/* Stand-in for Firebase instance id (tokens and pushes come from Google Play services and Google's servers, which Robolectric lacks): see README. */
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String mId;
    private final String mToken;

    InstanceIdResult(String id, String token) {
        mId = id;
        mToken = token;
    }

    public String getId() {
        return mId;
    }

    public String getToken() {
        return mToken;
    }
}
