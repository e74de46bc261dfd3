/*
 * Sets up the app process around a React Native host. onCreate stores the context, loads the
 * native libraries, then initialises the download manager and the shared image loader. The host
 * reads the stored context when asked for the JS bundle. It prefers a bundle file on external
 * storage when the storage permission is granted and that file exists, and otherwise falls back to
 * the host's default. Developer support is turned off.
 */
package com.dormenix.agentapp;

import android.Manifest;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;

import com.BV.LinearGradient.LinearGradientPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dormenix.agentapp.app.RuntimePermissions;
import com.dormenix.agentapp.constants.FilePath;
import com.dormenix.agentapp.download.DownloadManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MainApplication extends MultiDexApplication implements ReactApplication {
    /**
     * Set in onCreate and read by getJSBundleFile, so the bundle lookup relies on onCreate having
     * run before the React instance is built.
     */
    private Context context;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {

        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Native packages whose modules and views the JS bundle can use; each one must be
            // listed here to be registered.
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new ReactPackageManage(),
                    // 渐变色
                    new LinearGradientPackage()
            );
        }

        @Override
        protected String getJSMainModuleName() {
            // Name of the entry module inside the bundle.
            return "index";
        }

        @Nullable
        @Override
        protected String getJSBundleFile() {
            // Example: with the permission granted and a file present at FilePath.getBundlePath,
            // that path is returned. If either check fails, the default from super is used, which
            // the note places in assets.
            String file;
            // 有存储权限时，优先从本地获取bundle.js文件
            if (new RuntimePermissions(context).check(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                File bundle = new File(FilePath.getBundlePath(context));
                if (bundle != null && bundle.exists()) {
                    file = FilePath.getBundlePath(context);
                } else {
                    file = super.getJSBundleFile();
                }
            } else {
                file = super.getJSBundleFile(); // 这种情况写在assets目录下
            }

            return file;
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Native libraries are loaded here, before any React Native code runs.
        SoLoader.init(this, false);
        // 下载模块初始化
        DownloadManager.getInstance().init(this);
        // 初始化ImageLoader
        initImageLoader();
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader() {
        // These become the defaults for every display call that passes no options of its own, so
        // all such images are cached in memory and on disk.
        DisplayImageOptions.Builder defaultOptionsBuilder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true);

        // 缓存文件的目录
        File cacheDir = StorageUtils.getCacheDirectory(this);

        // LIFO serves the newest queued request first. denyCacheImageMultipleSizesInMemory keeps
        // one decoded size per image URI in memory.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()) // 缓存文件名称，用MD5生成
                .diskCacheSize(50 * 1024 * 1024) // disk cache size : 50Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(defaultOptionsBuilder.build());

        // 输出调试日志
        builder.writeDebugLogs();

        ImageLoaderConfiguration config = builder.build();
        // Must run before any displayImage call, such as the one in
        // DownloadableManagerAdapter.getView.
        ImageLoader.getInstance().init(config);
    }
}
