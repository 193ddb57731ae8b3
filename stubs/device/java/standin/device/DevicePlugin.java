/*
 * Device stand-in: the parts of a phone that Robolectric leaves out, set up before the Application
 * is created, as Android has them: the AndroidKeyStore security provider, Android's HttpURLConnection
 * (OkHttp's, which lets a POST write its body without setDoOutput(true); the JDK's refuses), and a
 * SoLoader with no native libraries to load (the JVM has none of the app's .so files, and
 * Robolectric gives the app no native library folder). See README.
 */
package standin.device;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.net.URL;
import java.security.Security;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

public class DevicePlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        if (Security.getProvider(AndroidKeyStoreProvider.NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        SoLoader.setInTestMode();
        try {
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        } catch (Error alreadySetInThisJvm) {
        }
    }
}
