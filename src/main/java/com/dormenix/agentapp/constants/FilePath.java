package com.dormenix.agentapp.constants;

import android.os.Environment;

public class FilePath {
    /**
     * 本地RN bundle文件
     */
    public static final String BUNDLE_PATH = Environment.getExternalStorageDirectory() + "/yqwb/bundle/index.android.bundle";
    /**
     * 本地RN bundle的版本号文件
     */
    public static final String RN_VERSION_PATH = Environment.getExternalStorageDirectory() + "/yqwb/bundle/version";
}
