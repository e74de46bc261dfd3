package com.dormenix.agentapp;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The app's start on this machine, with Robolectric as Android: the update server stand-in runs on
 * the address the build gives the app and offers an APK newer than the app; Robolectric creates
 * MainApplication and launches MainActivity; once the update check has answered, this prints what
 * the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Files.write(new File(TestSupport.OFFERED, "app-2-1.apk").toPath(), new byte[300000]);
        int answered = TestSupport.SERVER.answeredChecks();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitForAnswers(answered, 2);

        System.out.println("Update server: " + TestSupport.SERVER_URL);
        System.out.println("Permission asked: " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        System.out.println("Screen:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
