/* Stand-in for React Native (its bridge and JS engine are native libraries that cannot load on the JVM): see README. */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds the ReactApplicationContext after the activity's onCreate (posted to the main looper, as
 * the real one arrives later), with the native modules of every package, then tells the listeners.
 */
public class ReactInstanceManager {

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();
    private ReactApplicationContext mCurrentReactContext;
    private Activity mResumedActivity;
    private boolean mStarted;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void createReactContextInBackground() {
        // A second call is ignored here, whereas React Native fails an assertion because it
        // expects this call only for the first context.
        if (mStarted) {
            return;
        }
        mStarted = true;
        new Handler(Looper.getMainLooper()).post(this::setupReactContext);
    }

    /**
     * Only native modules are built here: no JavaScript bundle runs and createViewManagers is
     * never called, unlike React Native.
     */
    private void setupReactContext() {
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.addNativeModule(module);
                Log.i("ReactNative", "Native module " + module.getName());
            }
        }
        context.setActive();
        mCurrentReactContext = context;
        if (mResumedActivity != null) {
            context.onHostResume(mResumedActivity);
        }
        for (ReactInstanceEventListener listener : mListeners) {
            listener.onReactContextInitialized(context);
        }
    }

    void onHostResume(Activity activity) {
        mResumedActivity = activity;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    void onHostPause() {
        mResumedActivity = null;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostPause();
        }
    }

    void onHostDestroy(Activity activity) {
        if (mCurrentReactContext != null && mCurrentReactContext.getCurrentActivity() == activity) {
            mCurrentReactContext.onHostDestroy();
        }
    }
}
