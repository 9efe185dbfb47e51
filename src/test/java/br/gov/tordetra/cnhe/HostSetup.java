/*
 * Runs before each test's application is set up. It loads OkHttp's platform under the real VM
 * name, loads Retrofit's platform while the name reads "Dalvik" and then restores it, and empties
 * FileProvider's path cache.
 */
package br.gov.tordetra.cnhe;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The host's part, before each test's application starts, so that it runs as in a new process on
 * a phone. There the VM is "Dalvik" and Retrofit delivers its callbacks on the main thread:
 * Robolectric runs on another VM, so Retrofit is set up here, once per sandbox, as on a phone
 * (OkHttp keeps the JVM platform it picks first). And FileProvider's paths, which it keeps in a
 * static cache, are read again for this test's data directory.
 */
public class HostSetup implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        String vm = System.getProperty("java.vm.name");
        try {
            // Class.forName initializes the class, so its static platform is chosen now, while the
            // VM name is still the real one.
            Class.forName("okhttp3.internal.platform.Platform");
            System.setProperty("java.vm.name", "Dalvik");
            Class.forName("retrofit2.Platform");
            System.setProperty("java.vm.name", vm);
            // sCache is a private static field, reached through reflection; get(null) reads it
            // without an instance.
            Field cache = Class.forName("androidx.core.content.FileProvider").getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
