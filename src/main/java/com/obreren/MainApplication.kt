/*
 * Sets up process-wide state for the React Native app: the React host with its manually added
 * native packages, native library loading, crash reporting, and an activity lifecycle tracker used
 * to tell whether the app is in the foreground. A static instance reference lets other code reach
 * this object. The isActivityCreated flag records whether MainActivity has been created. initParse
 * is called separately with server credentials. It configures Parse and, once Firebase returns the
 * instance token, stores that token on the current Parse installation and saves it in the
 * background.
 */
package com.obreren

import android.app.Application
import android.content.Context
import android.util.Log
import com.bugsnag.android.Bugsnag
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.soloader.SoLoader
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.obreren.aes.NoMasTicketsAESPackage
import com.obreren.beacons.BeaconsPackage
import com.obreren.parse_notificatios.ParseNotificationsPackage
import com.obreren.parse_notificatios.utils.LifecycleHandler
import com.parse.Parse
import com.parse.ParseException
import com.parse.ParseInstallation

class MainApplication : Application(), ReactApplication {

    private var mLifecycleHandler: LifecycleHandler? = null

    override val reactNativeHost: ReactNativeHost =
        object : DefaultReactNativeHost(this) {
            // The autolinked packages from PackageList are extended with the app's own AES, beacon
            // and notification modules.
            override fun getPackages(): List<ReactPackage> =
                PackageList(this).packages.apply {
                    // Packages that cannot be autolinked yet can be added manually here, for example:
                    add(NoMasTicketsAESPackage())
                    add(BeaconsPackage())
                    add(ParseNotificationsPackage())
                }

            override fun getJSMainModuleName(): String = "index"

            // With developer support off, the bundled JavaScript is used instead of a development
            // server.
            override fun getUseDeveloperSupport(): Boolean = false

            override val isNewArchEnabled: Boolean = false
            override val isHermesEnabled: Boolean = true
        }

    override val reactHost: ReactHost
        get() = getDefaultReactHost(applicationContext, reactNativeHost)

    override fun onCreate() {
        super.onCreate()

        val context: Context = this

        // Native libraries must be loadable before any React Native code runs.
        SoLoader.init(context, false)
        Bugsnag.start(context)
        Parse.setLogLevel(Parse.LOG_LEVEL_VERBOSE)
        // Published only after the SDKs above are started, so code reading instance gets an
        // application that is already initialized.
        instance = this

        // The handler is kept in mLifecycleHandler so that isApplicationInForeground can query it
        // later.
        registerActivityLifecycleCallbacks(LifecycleHandler().also { mLifecycleHandler = it })
    }

    fun isApplicationInForeground(): Boolean {
        // Returns false until onCreate has registered the lifecycle handler.
        return mLifecycleHandler != null && mLifecycleHandler!!.isApplicationInForeground
    }

    fun initParse(parseAppId: String, parseServerUrl: String, parseClientKey: String) {
        Parse.initialize(
            Parse.Configuration.Builder(this)
                .applicationId(parseAppId)
                .server(parseServerUrl)
                .clientKey(parseClientKey)
                .build()
        )
        // The token lookup is asynchronous and only its success path is handled, so the device
        // token is written after initParse has already returned.
        val instanceId = FirebaseInstanceId.getInstance().instanceId
        instanceId
            .addOnSuccessListener { instanceIdResult: InstanceIdResult ->
                val token = instanceIdResult.token
                val currentInstallation = ParseInstallation.getCurrentInstallation()
                // If there is no current installation, the token is dropped and nothing is saved.
                if (currentInstallation != null) {
                    currentInstallation.deviceToken = token
                    currentInstallation.saveInBackground { e: ParseException? ->
                        if (e == null) {
                            Log.d(LOG_TAG, "Parse; Updated Device Token: $token")
                        } else {
                            Log.d(
                                LOG_TAG,
                                "Parse; Error while updating token:" + e.message
                            )
                        }
                    }
                }
            }
    }

    companion object {
        @JvmField
        var instance: MainApplication? = null
        const val LOG_TAG = "ConsumApplication"

        @JvmField
        var isActivityCreated = false

        /**
         * Called from MainActivity.onCreate once the activity has finished its setup.
         */
        fun activityCreated() {
            isActivityCreated = true
        }
    }
}
