/*
 * Stand-in for React Native's native maps, which need libreactnativejni.so and can't load on the
 * JVM: createMap gives React Native's own JavaOnlyMap.
 */
package com.dormenix.agentapp.stubs;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Arguments.class)
public class ShadowArguments {

    @Implementation
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
