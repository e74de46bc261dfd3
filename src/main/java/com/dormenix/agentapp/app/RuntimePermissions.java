/*
 * Checks and requests Android runtime permissions for one context. A caller chains add calls,
 * which keep only the permissions not yet granted, then calls request with an activity. The
 * outcome of the system dialog arrives in that activity, where verifyPermissions can check the
 * result array.
 */
package com.dormenix.agentapp.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

public class RuntimePermissions {
    /**
     * 读写外部存储权限
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 3;
    public static final int REQUEST_READ_PHONE_STATE = 4;

    /**
     * 默认状态
     */
    public static final int REQUEST_DEFAULT = 1;

    private Context context;

    /**
     * Holds only the permissions found missing at add time; 3 is just the initial capacity.
     */
    private ArrayList<String> list = new ArrayList<>(3);

    public RuntimePermissions(Context context) {
        this.context = context;
    }

    /**
     * 检查权限
     *
     * @param permission
     * @return
     */
    public boolean check(String permission) {
        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(context,
                permission);
    }

    /**
     * 添加权限
     *
     * @param permission
     */
    public RuntimePermissions add(String permission) {
        // Granted permissions are skipped, so request asks only for missing ones. Adding the same
        // missing permission twice stores it twice.
        if (!check(permission)) {
            list.add(permission);
        }
        return this;
    }

    /**
     * @param activity
     * @param requestCode
     * @return true 为弹出了权限窗口，监听授权结果回调
     * false 已有所有权限直接执行
     */
    public boolean request(Activity activity, int requestCode) {
        // Nothing missing means no dialog is shown; on false the caller should go ahead directly.
        if (list.size() == 0) {
            return false;
        } else {
            String[] permissions = list.toArray(new String[list.size()]);
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return true;
        }
    }

    /**
     * 用户对权限的请求结果回调
     *
     * @param grantResults
     * @return
     */
    private static boolean requestPermissionsResult(int[] grantResults) {
        return (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * An empty array counts as denied, and a single denial fails the whole set. Example: {GRANTED,
     * DENIED} returns false at the second entry.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
