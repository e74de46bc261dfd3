/*
 * Launches MainActivity against the update server and checks the outcome for APKs and bundles
 * placed in the OFFERED folder. For a newer APK, the dialog goes from confirm through download
 * progress to an install intent; closing the dialog removes it; with no newer APK, no dialog
 * appears. A newer JS bundle is unpacked into the app's storage and then used. The OFFERED folder
 * and the stored bundle and version files are shared between tests, so they are cleared after each
 * one. Each test waits for a condition or for a count of answered checks before asserting.
 */
package com.dormenix.agentapp.update;

import static com.dormenix.agentapp.TestSupport.OFFERED;
import static com.dormenix.agentapp.TestSupport.SERVER;
import static com.dormenix.agentapp.TestSupport.jsBundleFile;
import static com.dormenix.agentapp.TestSupport.waitFor;
import static com.dormenix.agentapp.TestSupport.waitForAnswers;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dormenix.agentapp.MainActivity;
import com.dormenix.agentapp.MainApplication;
import com.dormenix.agentapp.R;
import com.dormenix.agentapp.constants.FilePath;
import com.dormenix.agentapp.download.DownloadManager;
import com.dormenix.agentapp.utils.ReadRNVersion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @After
    public void takeOffersAndBundleAway() {
        // The server picks the newest matching file in this folder, so a leftover offer would make
        // the next test see an update.
        for (File file : OFFERED.listFiles()) file.delete();
        // Removing the stored bundle and its version file lets the next launch start with no
        // downloaded bundle.
        new File(FilePath.getBundlePath(app)).delete();
        new File(FilePath.getRnVersionPath(app)).delete();
    }

    @Test
    public void newerApkShowsDialogThenDownloadsWithProgressAndInstalls() throws Exception {
        // A seeded random body makes the byte-for-byte comparison after download meaningful.
        byte[] apk = new byte[200000];
        new Random(1).nextBytes(apk);
        // Version code 2, build 1.
        Files.write(new File(OFFERED, "app-2-1.apk").toPath(), apk);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The dialog only appears once the asynchronous check has been answered.
        waitFor(() -> screen.findViewById(R.id.dialog_confirm_button) != null);
        assertEquals("有新版本", text(screen, R.id.dialog_title_text_view));

        Button confirm = screen.findViewById(R.id.dialog_confirm_button);
        assertEquals("更新", confirm.getText().toString());
        confirm.performClick();
        // The button is disabled right after the click, while the download runs.
        assertFalse(confirm.isEnabled());
        waitFor(() -> confirm.getText().toString().equals("安装"));

        // 200000 bytes / 1048576 = 0.1907, shown as 0.19M for both the received and the total
        // size.
        assertEquals("0.19M/0.19M", text(screen, R.id.dialog_sub_title_text_view));
        assertEquals(100, ((NumberProgressBar) screen.findViewById(R.id.dialog_update_progress_bar)).getProgress());
        // The download is stored as app.apk under DOWNLOAD_PATH, whatever name the server offered
        // it under.
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(DownloadManager.DOWNLOAD_PATH, "app.apk")));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer receives a content URI from the file provider rather than a file path.
        assertEquals("content://com.dormenix.agentapp.fileProvider/apps/app.apk", install.getData().toString());
    }

    @Test
    public void cancelClosesTheUpdateDialog() throws Exception {
        // This has the same version code as in noNewerApkNoDialog but a higher build, and it is
        // still expected to bring up the dialog.
        Files.write(new File(OFFERED, "app-1-2.apk").toPath(), new byte[10]);
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        waitFor(() -> screen.findViewById(R.id.dialog_close_button) != null);

        screen.findViewById(R.id.dialog_close_button).performClick();
        // Closing removes the dialog from the view tree.
        waitFor(() -> screen.findViewById(R.id.dialog_close_button) == null);
    }

    @Test
    public void noNewerApkNoDialog() throws Exception {
        Files.write(new File(OFFERED, "app-1-1.apk").toPath(), new byte[10]);
        // Taking the count before launch lets the wait cover only this launch's checks, so the
        // missing dialog is asserted after the answers have arrived.
        int answered = SERVER.answeredChecks();
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        waitForAnswers(answered, 2);
        assertNull(screen.findViewById(R.id.dialog_confirm_button));
    }

    @Test
    public void newerBundleLandsOnStorageAndIsTakenFromThere() throws Exception {
        // Native version 1, RN version 5. The archive holds the bundle itself and a version entry
        // that is read back below.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(OFFERED, "bundle-1-5.zip")))) {
            zip.putNextEntry(new ZipEntry("index.android.bundle"));
            zip.write("bundle 5".getBytes());
            zip.putNextEntry(new ZipEntry("version"));
            zip.write("5".getBytes());
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        // The stored version file reads 5 only after the downloaded archive has been unpacked.
        waitFor(() -> ReadRNVersion.getRnVersion(FilePath.getRnVersionPath(app)) == 5);
        assertEquals("bundle 5", new String(Files.readAllBytes(Paths.get(FilePath.getBundlePath(app)))));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(FilePath.getBundlePath(app), jsBundleFile(app));
        // the bundle that is run lies in the app's own storage, where no other app writes
        assertTrue(((String) jsBundleFile(app)).startsWith(app.getFilesDir() + "/"));

        // version 5 is on storage now: nothing newer, nothing downloaded
        Files.write(Paths.get(FilePath.getBundlePath(app)), "local".getBytes());
        // The bundle was overwritten with "local" above, so any re-download would replace it and
        // fail the last assertion.
        int answered = SERVER.answeredChecks();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForAnswers(answered, 2);
        assertEquals("local", new String(Files.readAllBytes(Paths.get(FilePath.getBundlePath(app)))));
    }

    /**
     * This cast fails with an exception if the view is absent or is not a TextView.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
