/*
 * Robolectric tests run the ParseNotifications module inside a real MainActivity and its React
 * context, with a MockWebServer standing in for the Parse REST server and serving one image. Each
 * test first resets process-wide static state, then calls start() to build the activity and fetch
 * the module, and usually calls init() to point Parse at the mock server. Outcomes are read from
 * three places: requests recorded by the server, events sent to JavaScript (counted from the
 * ReactNativeJS log tag), and the shadow NotificationManager. Work posted to the main looper only
 * runs when idle() drains it, so most steps end with an idle.
 */
package com.obreren.parse_notificatios;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.obreren.MainActivity;
import com.obreren.MainApplication;
import com.obreren.R;
import com.obreren.parse_notificatios.utils.ParseNotification;
import com.parse.Parse;
import com.parse.ParseInstallation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Jobs 3-11: the ParseNotifications module, its receiver and the FCM service; MockWebServer is the Parse server. */
@RunWith(RobolectricTestRunner.class)
public class ParseNotificationsTest {

    /**
     * Started in setUp and shut down in tearDown, so each test gets its own server and request
     * queue; takeRequest therefore only sees that test's requests.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;
    private ActivityController<MainActivity> activity;
    private ParseNotificationsModule module;

    @Before
    public void setUp() throws Exception {
        // Parse and the package keep process-wide state, which the test process shares: start afresh.
        ReflectionHelpers.setStaticField(Parse.class, "eventuallyQueue", null);
        // Parse refuses a second initialize in the same process, so its static setup is torn down
        // before each test lets init() configure it again.
        ReflectionHelpers.callStaticMethod(Parse.class, "destroy");
        ReflectionHelpers.setStaticField(ParseNotificationsPackage.class, "mParseNotificationsModule", null);
        // Drops the broadcast receiver that an earlier test's module may have registered;
        // otherwise one push would reach two receivers and events would be counted twice.
        ParseNotificationsPackage.unregisterBroadcast(RuntimeEnvironment.getApplication());
        ParseNotificationsPackage.sPendingIntent = null;
        ParseNotificationsModule.PARSE_MODULE_INITIALIZED = false;
        // AsyncTasks run inline on the thread that executes them, so background work such as
        // fetching the large icon is finished when idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Builds a 2×2 RGB PNG in memory; it is the body served for /img.png and lets a
        // notification load a large icon.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // /img.png returns the PNG; any path under /parse/ returns one fixed object with
                // an objectId and createdAt, so every installation save succeeds; anything else,
                // such as /none.png, returns 404 so the image fetch fails.
                return path.equals("/img.png") ? new MockResponse().setBody(new Buffer().write(png.toByteArray()))
                        : path.startsWith("/parse/") ? new MockResponse().setBody("{\"objectId\":\"i1\",\"createdAt\":\"2024-01-01T00:00:00.000Z\"}")
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void start(Intent intent) {
        // setup() drives the activity through create, start and resume, so the app is in the
        // foreground until a test calls pause().
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        app = RuntimeEnvironment.getApplication();
        // The module is the instance the running React context holds, which exists only after the
        // activity setup and the idle above.
        module = ((MainApplication) app).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(ParseNotificationsModule.class);
    }

    /**
     * Takes key/value pairs like map(); parseServerUrl is always added and points at the mock
     * server, so with no keys the module falls back to its own defaults for the app id and client
     * key.
     */
    private void init(String... keys) {
        WritableNativeMap map = map(keys);
        map.putString("parseServerUrl", server.url("/parse/").toString());
        module.init(map);
        idle();
    }

    /**
     * Reads its arguments in pairs: map("tagName", "club") gives one entry, tagName=club. An odd
     * count throws ArrayIndexOutOfBoundsException on the missing value, and a null value is stored
     * as given.
     */
    private static WritableNativeMap map(String... keyValues) {
        WritableNativeMap map = new WritableNativeMap();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.putString(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to 5 s for the next recorded request and returns null on timeout, so a missing
     * request fails in the caller with a NullPointerException.
     */
    private RecordedRequest request() throws Exception {
        return server.takeRequest(5, SECONDS);
    }

    /**
     * Only the next request is parsed, so the order of saves matters: a test that expects no
     * request from a call would read the following save instead.
     */
    private JSONObject saved() throws Exception {
        return new JSONObject(request().getBody().readUtf8());
    }

    private static String token() {
        return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    /**
     * Counts how many ReactNativeJS log lines contain text; the tests treat each such line as one
     * event delivered to JavaScript.
     */
    private static int count(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReactNativeJS")) {
            n += item.msg.contains(text) ? 1 : 0;
        }
        return n;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    /**
     * Sends the Parse push action with the payload under com.parse.Data, limited to this package,
     * then drains the looper so the receiver and any notification work run before the asserts.
     */
    private void push(String data) {
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", data)
                .setPackage(app.getPackageName()));
        idle();
    }

    @Test
    public void initSetsUpParseAndSavesTheDeviceToken() throws Exception {
        start(null);
        init("parseAppId", "app1", "parseClientKey", "key1");
        RecordedRequest request = request();
        assertEquals("POST /parse/classes/_Installation", request.getMethod() + " " + request.getPath());
        assertEquals("app1", request.getHeader("X-Parse-Application-Id"));
        assertEquals("key1", request.getHeader("X-Parse-Client-Key"));
        // The installation body must carry the same token the Firebase instance reports, which
        // shows init saves the device token on its first save.
        assertEquals(token(), new JSONObject(request.getBody().readUtf8()).getString("deviceToken"));
    }

    @Test
    public void tagsReachTheInstallationAndEmptyNamesDoNothing() throws Exception {
        start(null);
        init();
        // With no parseAppId given, the request carries the module's default application id.
        assertEquals("YOUR_PARSE_APP_ID", request().getHeader("X-Parse-Application-Id"));
        module.sendTag(map("tagName", "", "tagValue", "x"));
        module.sendTag(map("tagName", "club"));
        // The save read here comes from the "club" call, which shows the empty-name sendTag sent
        // no request; a tag with no tagValue is stored as an empty string.
        JSONObject saved = saved();
        assertEquals("", saved.getString("club"));
        assertFalse(saved.has(""));
        module.deleteTag(map("tagName", ""));
        module.deleteTag(map("tagName", "club"));
        // Again the empty name is skipped, and deleteTag sends a Delete operation for the field
        // rather than an empty value.
        saved = saved();
        assertEquals("Delete", saved.getJSONObject("club").getString("__op"));
        assertFalse(saved.has(""));
        module.sendTag(map("tagName", "club", "tagValue", null));
        assertEquals("", saved().getString("club"));
    }

    @Test
    public void idsAvailableEmitsTheInstallationIdAndToken() {
        start(null);
        init();
        // While no React instance is active, the event waits for the next resume, and only that one.
        ReactContext context = ((MainApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        // Marking the React context inactive makes idsAvailable hold its event; two pause/resume
        // cycles must still produce exactly one event, with the installation id as userId.
        ReflectionHelpers.setField(context, "mActive", false);
        module.idsAvailable();
        idle();
        ReflectionHelpers.setField(context, "mActive", true);
        activity.pause().resume().pause().resume();
        assertEquals(1, count("ParseNotifications-idsAvailable {userId="
                + ParseInstallation.getCurrentInstallation().getInstallationId() + ", token=" + token() + "}"));
    }

    @Test
    public void permissionStateFollowsTheNotificationManager() {
        start(null);
        List<Object> states = new ArrayList<>();
        module.getPermissionSubscriptionState(args -> states.add(args[0]));
        notifications().setNotificationsEnabled(false);
        module.getPermissionSubscriptionState(args -> states.add(args[0]));
        // One callback per call, each with a single notificationsEnabled entry that follows the
        // shadow manager's setting at the time of the call.
        assertEquals("[{notificationsEnabled=true}, {notificationsEnabled=false}]", states.toString());
    }

    @Test
    public void postNotificationOpensInForegroundAndNotifiesInBackground() {
        start(null);
        String data = "{\"additionalData\":{\"id\":7,\"t_cat\":\"Avís\",\"image\":\"" + server.url("/none.png") + "\"}}";
        String title = "{\"headings\":{\"en\":\"Notice\"}}";
        // In the foreground the payload is emitted as opened at once, with t taken from
        // headings.en, alert from the contents JSON and the additionalData fields merged in, and
        // no system notification is posted.
        module.postNotification("{\"en\":\"Body\"}", data, "{}", title);
        idle();
        assertEquals(1, count("ParseNotifications-remoteNotificationOpened {payload={t=Notice, alert=Body, t_cat=Avís,"));
        assertEquals(0, notifications().size());

        activity.pause();
        module.postNotification("{\"en\":\"Body\"}", data, "{}", title);
        // In the background, only the first post yields a notification: mute=1 suppresses the
        // second and the third has unparseable contents JSON, so the count stays 1.
        module.postNotification("{\"en\":\"Muted\"}", "{\"additionalData\":{\"id\":8,\"mute\":1}}", "{}", title);
        module.postNotification("{\"en\":", data, "{}", title);
        idle();
        assertEquals(1, notifications().size());
        // The notification id comes from additionalData.id (7), and the large icon is null because
        // /none.png answers 404.
        Notification shown = notifications().getNotification(7);
        assertEquals("CONSUM_DEFAULT", shown.getChannelId());
        assertEquals(R.drawable.ic_stat_onesignal_default, shown.getSmallIcon().getResId());
        assertEquals("Notice", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(shown.getLargeIcon());
        assertEquals(1, count("ParseNotifications-remoteNotificationReceived {payload={t=Notice,"));
    }

    @Test
    public void parsePushIsRoutedAndShownInTheAppLocaleWithItsImage() {
        start(null);
        // appLocale "ca" in ConsumSharedData makes the shown notification use t_cat and alert_cat
        // instead of t and alert, while the emitted payload keeps t=Hola.
        app.getSharedPreferences("ConsumSharedData", 0).edit().putString("appLocale", "ca").commit();
        activity.pause();
        push("{\"id\":3,\"t\":\"Hola\",\"alert\":\"Text\",\"t_cat\":\"Hola cat\",\"alert_cat\":\"Text cat\",\"image\":\""
                + server.url("/img.png") + "\"}");
        push("{\"id\":4,\"t\":\"Muted\",\"mute\":1}");
        assertEquals(1, notifications().size());
        Notification shown = notifications().getNotification(3);
        assertEquals("Hola cat", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text cat", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(shown.getLargeIcon());
        assertEquals(1, count("ParseNotifications-remoteNotificationReceived {payload={t=Hola,"));

        activity.resume();
        // Once the app is back in the foreground, a push is emitted as opened and adds no
        // notification, so the count stays at 1.
        push("{\"t\":\"Front\"}");
        assertEquals(1, count("ParseNotifications-remoteNotificationOpened {payload={t=Front,"));
        assertEquals(1, notifications().size());
    }

    @Test
    public void tappedNotificationIsEmittedOrKeptUntilInit() throws Exception {
        // The app is launched from the intent a tapped notification carries, before the module is
        // initialised.
        start(new ParseNotification(new JSONObject("{\"t\":\"Early\"}")).getIntent(RuntimeEnvironment.getApplication()));
        init();
        // The held payload is emitted 1500 ms after init: nothing at 1499 ms, one event at 1500
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(1499, MILLISECONDS);
        assertEquals(0, count("remoteNotificationOpened"));
        shadowOf(Looper.getMainLooper()).idleFor(1, MILLISECONDS);
        assertEquals(1, count("ParseNotifications-remoteNotificationOpened {payload={t=Early,"));
        // A second init does not send the held payload again, even after a further 2 s.
        init();
        shadowOf(Looper.getMainLooper()).idleFor(2, SECONDS);
        assertEquals(1, count("remoteNotificationOpened"));

        // After init, a tapped notification that reaches the running activity is emitted without
        // waiting for the delay.
        activity.newIntent(new ParseNotification(new JSONObject("{\"t\":\"Late\"}")).getIntent(app));
        assertEquals(1, count("ParseNotifications-remoteNotificationOpened {payload={t=Late,"));
    }

    @Test
    public void fcmServiceRegistersTokensAfterInitAndDeliversMessages() throws Exception {
        start(null);
        ParseFirebaseCustomMessagingService fcm =
                Robolectric.buildService(ParseFirebaseCustomMessagingService.class).create().get();
        fcm.onNewToken("early");
        idle();
        // Before anything is set up, a new token neither reaches the server nor emits an event to
        // JavaScript.
        assertEquals(0, server.getRequestCount() + ShadowLog.getLogsForTag("ReactNativeJS").size());

        // Parse already set up towards this machine (its default server is not called); the message
        // still runs initParse, which saves the device token, then reaches the receiver.
        Parse.initialize(new Parse.Configuration.Builder(app).applicationId("app1")
                .server(server.url("/parse/").toString()).build());
        fcm.onMessageReceived(new RemoteMessage(Collections.singletonMap("data", "{\"t\":\"Pushed\"}")));
        idle();
        // The message's data is handled as a Parse push; the first request is the installation
        // save that carries the Firebase token.
        assertEquals(token(), saved().getString("deviceToken"));
        assertEquals(1, count("ParseNotifications-remoteNotificationOpened {payload={t=Pushed,"));

        init();
        fcm.onNewToken("fresh");
        idle();
        JSONObject saved = saved();
        // Earlier saves, such as the one from init, are skipped until the save carrying the new
        // token arrives; that save also marks the installation with pushType gcm.
        while (!saved.optString("deviceToken").equals("fresh")) {
            saved = saved();
        }
        assertEquals("gcm", saved.getString("pushType"));
        assertEquals(1, count("ParseNotifications-idsAvailable"));
    }

    @Test
    public void jsonBecomesReactNativeMapsAndArrays() throws Exception {
        JSONObject json = new JSONObject("{\"s\":\"x\",\"i\":1,\"d\":1.5,\"b\":true,\"n\":null,\"l\":3000000000,\"o\":{\"a\":[1,\"y\",false,2.5,{\"k\":\"v\"},[3],null,3000000000]}}");
        // Ints stay ints, while 3000000000, too big for an int, becomes the double 3.0E9. Nested
        // objects and arrays become maps and arrays, and JSON nulls stay null at any depth.
        assertEquals("{s=x, i=1, d=1.5, b=true, n=null, l=3.0E9, o={a=[1, y, false, 2.5, {k=v}, [3], null, 3.0E9]}}",
                ParseNotification.jsonToWritableMap(json).toString());
        // A null object or array gives null rather than an empty map or array.
        assertNull(ParseNotification.jsonToWritableMap(null));
        assertNull(ParseNotification.jsonArrayToWritableArray(null));
    }
}
