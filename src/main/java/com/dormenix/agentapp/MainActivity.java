/*
 * Launch activity for the React Native component named agentapp. After the React activity is set
 * up in super.onCreate, it asks for permission to write to storage and then starts an update
 * check, in that order.
 */
package com.dormenix.agentapp;

import android.Manifest;
import android.os.Bundle;

import com.dormenix.agentapp.app.RuntimePermissions;
import com.dormenix.agentapp.update.UpdateChecker;
import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        // This must match the name under which the JS side registers its root component.
        return "agentapp";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 申请存储权限：本地bundle和下载都需要
        new RuntimePermissions(this)
                .add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(this, RuntimePermissions.REQUEST_WRITE_EXTERNAL_STORAGE);
        // 检测更新
        new UpdateChecker().check(this);
    }
}
