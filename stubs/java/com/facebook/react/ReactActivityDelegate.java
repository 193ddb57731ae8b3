/* Stand-in for React Native (its bridge and JS engine are native libraries that cannot load on the JVM): see README. */
package com.facebook.react;

import android.app.Activity;
import android.util.Log;

/** Loads the app through the application's ReactNativeHost and forwards the host lifecycle. */
public class ReactActivityDelegate {

    private final Activity mActivity;
    private final String mMainComponentName;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
    }

    protected void onCreate() {
        getReactNativeHost().getReactInstanceManager().createReactContextInBackground();
        Log.i("ReactNative", "Running application " + mMainComponentName);
    }

    protected void onResume() {
        getReactNativeHost().getReactInstanceManager().onHostResume(mActivity);
    }

    protected void onPause() {
        getReactNativeHost().getReactInstanceManager().onHostPause();
    }

    protected void onDestroy() {
        getReactNativeHost().getReactInstanceManager().onHostDestroy(mActivity);
    }
}
