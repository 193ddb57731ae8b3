/*
 * Launches MainActivity under Robolectric and checks the app after start. It checks the
 * application singleton, the foreground flag, a shown dialog, a live React instance, the secure
 * storage handle, and each native module from the libraries and the app's own packages.
 */
package com.obreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.ReactContext;
import com.obreren.aes.NoMasTicketsAESModule;
import com.obreren.beacons.BeaconsModule;
import com.obreren.parse_notificatios.ParseNotificationsModule;

import li.yunqi.rnsecurestorage.RNSecureStorageModule;
import org.devio.rn.splashscreen.SplashScreenModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android does (README: the start command), printing its log. Job 1's test. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // Sends Android log output to standard out, so the run shows it.
        ShadowLog.stream = System.out;
        // setup takes the activity through create, start and resume.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs tasks posted to the main looper, which lets the React context finish building
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, MainApplication.instance);
        assertTrue(app.isApplicationInForeground());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The context is read only after the idle above, since it is built by the tasks that idle
        // runs.
        ReactContext context = app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        assertTrue(context.hasActiveReactInstance());
        assertNotNull(MainActivity.Companion.getSECURE_STORAGE());
        assertTrue(MainApplication.isActivityCreated);
        assertNotNull(context.getNativeModule(SplashScreenModule.class));
        assertNotNull(context.getNativeModule(RNSecureStorageModule.class));
        assertNotNull(context.getNativeModule(ParseNotificationsModule.class));
        assertNotNull(context.getNativeModule(NoMasTicketsAESModule.class));
        assertNotNull(context.getNativeModule(BeaconsModule.class));
    }
}
