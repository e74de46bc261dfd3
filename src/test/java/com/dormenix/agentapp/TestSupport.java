package com.dormenix.agentapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormenix.agentapp.stubs.UpdateServer;
import com.facebook.react.ReactNativeHost;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/**
 * Plays the device's part for every test: one external storage for the whole run, as a device
 * keeps it, and the update server stand-in on the address the build gives the app.
 */
public class TestSupport implements TestEnvironmentLifecyclePlugin {
    private static final Path STORAGE = temp("storage");
    /** What the update server offers. */
    public static final File OFFERED = temp("offered").toFile();
    public static final String SERVER_URL = System.getProperty("update.api.url");
    public static final UpdateServer SERVER = new UpdateServer(OFFERED, SERVER_URL);

    static {
        try {
            SERVER.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void onSetupApplicationState() {
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
    }

    /** Runs the main looper until the condition holds, ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until the update server has answered that many more checks and the app has handled them. */
    public static void waitForAnswers(int answeredBefore, int count) {
        waitFor(() -> SERVER.answeredChecks() >= answeredBefore + count);
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
    }

    /** The JS bundle that React Native is given. */
    public static Object jsBundleFile(MainApplication app) throws Exception {
        return hostMethod("getJSBundleFile").invoke(app.getReactNativeHost());
    }

    public static Method hostMethod(String name) throws NoSuchMethodException {
        Method method = ReactNativeHost.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method;
    }

    private static Path temp(String name) {
        try {
            return Files.createTempDirectory(name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
