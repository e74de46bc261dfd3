/*
 * Runs two native modules against a Robolectric application. The configuration module must hand
 * its business id to the promise. The share module must start Android's chooser around a
 * plain-text send intent that carries the expected subject and text.
 */
package com.dormenix.agentapp.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactApplicationContext context = new ReactApplicationContext(app);

    @Test
    public void businessIdComesFromTheManifest() {
        WritableMap[] resolved = new WritableMap[1];
        // The resolve callback stores its first argument in the array. The assertion reads it
        // straight after the call, so the test relies on getBusinessId resolving before it
        // returns.
        new ConfigModule(context).getBusinessId(new PromiseImpl(args -> resolved[0] = (WritableMap) args[0], null));
        assertEquals("DX7agent01", resolved[0].getString("businessId"));
    }

    @Test
    public void shareReachesAndroidsShareSheet() {
        new ShareModule(context).share();
        // Robolectric records activities started from the application instead of launching them.
        // The chooser is the first one recorded.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("我是分享文本\nhttp://sharesdk.cn", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
