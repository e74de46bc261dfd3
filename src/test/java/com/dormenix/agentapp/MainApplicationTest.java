/*
 * Robolectric tests of application start-up. Creating the application must leave the download
 * folder, an empty download table and ImageLoader ready. Launching MainActivity must request
 * storage permission and lead to two answered update checks. React Native must get the private
 * bundle only when storage permission is granted and the file exists, and its package list must
 * include the app's three modules.
 */
package com.dormenix.agentapp;

import static com.dormenix.agentapp.TestSupport.SERVER;
import static com.dormenix.agentapp.TestSupport.jsBundleFile;
import static com.dormenix.agentapp.TestSupport.waitForAnswers;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dormenix.agentapp.app.RuntimePermissions;
import com.dormenix.agentapp.constants.FilePath;
import com.dormenix.agentapp.download.DownLoadDataBase;
import com.dormenix.agentapp.download.DownloadManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Test
    public void launcherStartsTheAppAsksForStorageAndChecksForUpdates() {
        // These checks run before any activity starts, so they test what application creation set
        // up.
        assertTrue(new File(DownloadManager.DOWNLOAD_PATH).isDirectory());
        assertEquals(0, DownLoadDataBase.getInstance().getDownloadables().size());
        assertTrue(ImageLoader.getInstance().isInited());
        // The server is shared by all tests, so its count is taken before launch; waitForAnswers
        // then waits only for checks made by this launch.
        int answered = SERVER.answeredChecks();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The request code must be RuntimePermissions' storage code, so a result handler can tell
        // this request apart.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(RuntimePermissions.REQUEST_WRITE_EXTERNAL_STORAGE, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        waitForAnswers(answered, 2);
    }

    @Test
    public void bundleOnStorageIsTakenOnlyWithStoragePermission() throws Exception {
        // Writes a bundle file to its real private location before the React Native host is asked.
        File bundle = new File(FilePath.getBundlePath(app));
        bundle.getParentFile().mkdirs();
        Files.write(bundle.toPath(), "bundle".getBytes());
        try {
            // Without the permission, the host returns null even though the file exists.
            assertNull(jsBundleFile(app));
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // With the permission granted, the host returns the private bundle path.
            assertEquals(FilePath.getBundlePath(app), jsBundleFile(app));
        } finally {
            bundle.delete();
        }
        // Once the file is deleted, the host returns null again even though the permission is
        // still granted.
        assertNull(jsBundleFile(app));
    }

    @Test
    public void reactNativeGetsTheAppsModules() throws Exception {
        List<String> names = new ArrayList<>();
        // getPackages is not public on ReactNativeHost, so it is called by reflection through
        // TestSupport.hostMethod.
        for (ReactPackage reactPackage : (List<ReactPackage>) TestSupport.hostMethod("getPackages").invoke(app.getReactNativeHost())) {
            if (reactPackage instanceof ReactPackageManage) {
                for (NativeModule module : reactPackage.createNativeModules(new ReactApplicationContext(app))) {
                    names.add(module.getName());
                }
            }
        }
        // The order follows the list in ReactPackageManage; the share module reports its name as
        // ShareInfoModule.
        assertEquals(Arrays.asList("ConfigModule", "DownloadModule", "ShareInfoModule"), names);
    }
}
