/* Stand-in for React Native (its bridge and JS engine are native libraries that cannot load on the JVM): see README. */
package com.facebook.react.bridge;

import android.app.Activity;

/** A native module that JavaScript calls through its @ReactMethod methods. */
public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }

    protected final Activity getCurrentActivity() {
        return mReactApplicationContext.getCurrentActivity();
    }
}
