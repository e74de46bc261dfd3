/*
 * Builds the paths of the local React Native bundle and its version file. Both sit in one bundle
 * folder under the app's private files directory.
 */
package com.dormenix.agentapp.constants;

import android.content.Context;

public class FilePath {
    /**
     * 本地RN bundle文件，放在应用私有目录，其他应用无法改写
     */
    public static String getBundlePath(Context context) {
        return context.getFilesDir() + "/bundle/index.android.bundle";
    }

    /**
     * 本地RN bundle的版本号文件
     */
    public static String getRnVersionPath(Context context) {
        return context.getFilesDir() + "/bundle/version";
    }
}
