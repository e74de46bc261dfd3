/*
 * Stand-in for SoLoader's start: the JVM has no native libraries of the app to unpack, so init
 * does nothing.
 */
package com.dormenix.agentapp.stubs;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    public static void init(Context context, boolean nativeExopackage) {
    }
}
