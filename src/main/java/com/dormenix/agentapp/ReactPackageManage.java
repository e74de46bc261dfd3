/*
 * Registers the app's native modules with React Native. Each time the bridge builds its modules,
 * it gets new ConfigModule, DownloadModule and ShareModule instances bound to that context, and it
 * gets no custom view managers.
 */
package com.dormenix.agentapp;

import com.dormenix.agentapp.module.ConfigModule;
import com.dormenix.agentapp.module.DownloadModule;
import com.dormenix.agentapp.module.ShareModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 原生模块注册
 */
public class ReactPackageManage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The names JS sees come from each module's getName. The tests expect ConfigModule,
        // DownloadModule and ShareInfoModule, in this order.
        return Arrays.<NativeModule>asList(
                new ConfigModule(reactContext),
                new DownloadModule(reactContext),
                new ShareModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
