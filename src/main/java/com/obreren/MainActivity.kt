/*
 * Hosts the React Native root component and connects Android lifecycle events to the app's
 * notification, NFC and secure-storage helpers. During onCreate it shows the splash screen. It
 * also waits for the React context to be initialized before it builds the secure-storage module
 * that the companion's static getters depend on. Notification intents are handled both at creation
 * and in onNewIntent. The notification broadcast receiver is active only between onResume and
 * onPause. The companion getters read a stored value by key and pass the parsed JSON, or null, to
 * a callback.
 */
package com.obreren

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.core.util.Consumer
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.obreren.nfc.NFCUtils
import com.obreren.parse_notificatios.ParseNotificationsPackage
import li.yunqi.rnsecurestorage.RNSecureStorageModule
import org.devio.rn.splashscreen.SplashScreen
import org.json.JSONException
import org.json.JSONObject

class MainActivity : ReactActivity() {

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    override fun getMainComponentName(): String = "obreren"

    /**
     * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
     * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate =
            DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, so the splash screen is up before React starts rendering
        // the root component.
        SplashScreen.show(this, true)
        // Passing null rather than savedInstanceState means the framework restores no saved view
        // or fragment state when the activity is recreated.
        super.onCreate(null)
        val rnInstanceManager = reactNativeHost.reactInstanceManager
        // The secure-storage module needs a ReactApplicationContext, so it is created only once
        // the React context is initialized; until then SECURE_STORAGE stays null.
        rnInstanceManager.addReactInstanceEventListener(
                object : ReactInstanceEventListener {
                    override fun onReactContextInitialized(context: ReactContext) {
                        SECURE_STORAGE = RNSecureStorageModule(context as ReactApplicationContext)
                    }
                })

        NFCUtils.checkNFCSettings(this)

        // Handles the intent that launched the activity; intents delivered to an existing instance
        // arrive through onNewIntent instead.
        ParseNotificationsPackage.checkAndManageNotificationIntent(intent)

        // Sets the application-wide isActivityCreated flag.
        MainApplication.activityCreated()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        ParseNotificationsPackage.checkAndManageNotificationIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Registered here and unregistered in onPause, so notification broadcasts are received
        // only while this activity is resumed.
        ParseNotificationsPackage.registerBroadcast(this)
    }

    override fun onPause() {
        super.onPause()
        ParseNotificationsPackage.unregisterBroadcast(this)
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    companion object {
        private const val USER_CARD_ID_DATA_KEY = "USER_CARD_ID_DATA_KEY"
        /**
         * This is only a prefix: getUserOffersSecure appends the type, so type "A" gives the key
         * "SERVICE_OFFERS_A".
         */
        private const val CACHED_OFFERS_KEY = "SERVICE_OFFERS_"
        private const val SAVED_CHEQUES_KEY = "ChequesGuardados"
        private const val APP_LANGUAGE = "AppLanguage"

        /**
         * Assigned by the React context listener in onCreate; while it is null, the safe call in
         * getSecureStorageData skips getItem and onLoaded is never invoked.
         */
        var SECURE_STORAGE: RNSecureStorageModule? = null

        @JvmStatic
        fun getUserOffersSecure(type: String, onLoaded: Consumer<JSONObject>) {
            getSecureStorageData(CACHED_OFFERS_KEY + type, onLoaded)
        }

        @JvmStatic
        fun getSavedChequesSecure(onLoaded: Consumer<JSONObject>) {
            getSecureStorageData(SAVED_CHEQUES_KEY, onLoaded)
        }

        @JvmStatic
        fun getUserDataSecure(onLoaded: Consumer<JSONObject>) {
            getSecureStorageData(USER_CARD_ID_DATA_KEY, onLoaded)
        }

        /**
         * Reads the string stored under key through the secure-storage module and turns it into a
         * JSONObject. Every reject overload and a null result pass null to onLoaded, so callers
         * must treat null as missing or unreadable data.
         */
        private fun getSecureStorageData(key: String, onLoaded: Consumer<JSONObject>) {
            SECURE_STORAGE?.getItem(key, "shared_preferences", object : Promise {
                override fun reject(code: String, message: String) {
                    onLoaded.accept(null)
                }

                override fun reject(code: String, throwable: Throwable) {
                    onLoaded.accept(null)
                }

                override fun reject(code: String, message: String, throwable: Throwable) {
                    onLoaded.accept(null)
                }

                override fun reject(throwable: Throwable) {
                    onLoaded.accept(null)
                }

                override fun reject(throwable: Throwable, userInfo: WritableMap) {
                    onLoaded.accept(null)
                }

                override fun reject(code: String, userInfo: WritableMap) {
                    onLoaded.accept(null)
                }

                override fun reject(code: String, throwable: Throwable, userInfo: WritableMap) {
                    onLoaded.accept(null)
                }

                override fun reject(code: String, message: String, userInfo: WritableMap) {
                    onLoaded.accept(null)
                }

                override fun reject(code: String, message: String, throwable: Throwable, userInfo: WritableMap) {
                    onLoaded.accept(null)
                }

                @Deprecated("Deprecated in Java", ReplaceWith("onLoaded.accept(null)"))
                override fun reject(message: String) {
                    onLoaded.accept(null)
                }

                override fun resolve(value: Any?) {
                    try {
                        if (value != null) {
                            // The stored value is expected to be JSON text; malformed text raises
                            // JSONException and is reported as null below.
                            onLoaded.accept(JSONObject(value as String))
                        } else {
                            onLoaded.accept(null)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        onLoaded.accept(null)
                    }
                }
            })
        }
    }
}
