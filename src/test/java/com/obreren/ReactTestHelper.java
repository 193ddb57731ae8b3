package com.obreren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Test helper: native modules of the running app, and promise calls as JavaScript makes them. */
public final class ReactTestHelper {

    /** Starts MainActivity, lets the React context be built, and gives its module of that class. */
    public static <T extends NativeModule> T startAndGetModule(Class<T> moduleClass) {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext().getNativeModule(moduleClass);
    }

    /** Calls a method with a Promise and waits: "resolve:<value>" or "reject:<code>". */
    public static String call(Consumer<Promise> method) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        method.accept((Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(),
                new Class<?>[]{Promise.class}, (p, m, args) -> result.complete(m.getName() + ":" + args[0])));
        return result.get(10, TimeUnit.SECONDS);
    }
}
