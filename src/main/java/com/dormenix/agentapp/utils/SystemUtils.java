/*
 * Reads manifest meta-data through the PackageManager, asking for GET_META_DATA so the meta-data
 * Bundle is filled in. getStringMeta and getIntMeta go through getBundle, which yields null
 * whenever the lookup fails. getMetaInApplication repeats the application lookup itself, and
 * metaDataInActivity reads the calling activity's own entry instead of the application's.
 */
package com.dormenix.agentapp.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/*
    获取android的系统变量
 */
public class SystemUtils {

    /*
        获取包信息
     */
    public static Bundle getBundle(Context context) {
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data, which callers see the
            // same as a failed lookup.
            return info.metaData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
        获取字符串类型的包信息
     */
    public static String getStringMeta(Context context, String key) {
        Bundle b = getBundle(context);
        if (b == null) {
            return null;
        }
        return b.getString(key);
    }

    /*
        获取整数类型的包信息
     */
    public static int getIntMeta(Context context, String key) {
        Bundle b = getBundle(context);
        if (b == null) {
            return 0;
        }
        // Bundle.getInt returns 0 for a missing key, so 0 cannot tell an absent value from a
        // stored zero.
        return b.getInt(key);
    }

    //根据指定key获取包信息
    public static String getMetaInApplication(Context context, String key) {
        String val = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A missing key gives null, while absent meta-data throws here and leaves val as "".
            val = appInfo.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /*
    根据key获取信息
  */
    public static String metaDataInActivity(Activity context, String key) {
        String val = null;
        try {
            ComponentName cn = context.getComponentName();
            ActivityInfo ai = context.getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                val = ai.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return val;
    }
}
