/*
 * End-to-end tests of the download feature. A DownloadModule call, as JS would make it, queues a
 * task; the test passes each resulting service intent to one DownloadService, and files come from
 * the update server's files path. The tests then check the file on storage, the download_info row,
 * the notification, the install intent, and the manager screen's rows and buttons. Status codes
 * follow Downloadable: 0 waiting, 1 downloading, 2 paused, 3 done, 4 failed. The queue, database
 * and storage are shared across tests, so each test uses its own task ids.
 */
package com.dormenix.agentapp.download;

import static com.dormenix.agentapp.TestSupport.OFFERED;
import static com.dormenix.agentapp.TestSupport.SERVER_URL;
import static com.dormenix.agentapp.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormenix.agentapp.R;
import com.dormenix.agentapp.module.DownloadModule;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DownloadModule module = new DownloadModule(new ReactApplicationContext(app));
    /**
     * Created from the first intent and then reused, so every command reaches one instance, as on
     * a device.
     */
    private DownloadService service;

    @Test
    public void downloadFromJsIsFetchedStoredNotifiedAndOffersInstall() throws Exception {
        // Offers 300000 random bytes under the name game5.
        byte[] apk = offer("game5", 300000);
        Downloadable task = download("game5");
        // waitFor keeps idling the main looper, so download callbacks posted there get delivered.
        waitFor(() -> task.getStatus() == 3);

        // The file is saved as the id plus .apk in DownloadManager's folder, and the row records
        // the full byte count.
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(DownloadManager.DOWNLOAD_PATH, "game5.apk")));
        assertEquals(3, row("game5").getStatus());
        assertEquals(apk.length, row("game5").getCompletedSize());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The success notification's title is the task name followed by the success text.
        assertEquals("game5下载成功", shadowOf(shadowOf(notifications).getNotification(task.getNotificationId())).getContentTitle());
        // Finishing a download starts the installer's view intent straight away.
        assertInstallIntent(shadowOf(app).getNextStartedActivity(), "game5");
    }

    @Test
    public void downloadResumesAfterWhatIsOnStorage() throws Exception {
        byte[] apk = offer("resume5", 300000);
        // what is on storage is kept: only the rest is fetched
        Files.write(Paths.get(DownloadManager.DOWNLOAD_PATH, "resume5.apk"), new byte[100000]);
        Downloadable task = download("resume5");
        waitFor(() -> task.getStatus() == 3);
        // Expected content: the server's bytes from offset 100000 on, with the first 100000 left
        // as the zeros already on storage. This shows the prefix was not fetched again.
        Arrays.fill(apk, 0, 100000, (byte) 0);
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(DownloadManager.DOWNLOAD_PATH, "resume5.apk")));
    }

    @Test
    public void downloadThatFailsIsMarkedFailed() {
        // Nothing is offered as missing5, so the fetch fails and both the task and its row end
        // with status 4.
        Downloadable task = download("missing5");
        waitFor(() -> task.getStatus() == 4);
        assertEquals(4, row("missing5").getStatus());
    }

    @Test
    public void managerScreenListsEachTaskWithNameAndStatus() throws Exception {
        // One file is offered and one is not, which gives one finished task and one failed task.
        offer("done6", 1000);
        Downloadable done = download("done6");
        Downloadable failed = download("failed6");
        waitFor(() -> done.getStatus() == 3 && failed.getStatus() == 4);

        ListView list = openScreen();
        // The screen lists every queued task, including those left by earlier tests.
        assertEquals(DownloadManager.getInstance().getDownloadables().size(), list.getAdapter().getCount());
        // A finished row offers install, and a failed row offers retry.
        assertRow(list, "done6", "已下载", "安装");
        assertRow(list, "failed6", "下载失败", "重试");
    }

    @Test
    public void reusedRowShowsOnlyItsLastTask() {
        // Three new tasks share one recycled row view, as a ListView reuses rows.
        Downloadable first = new Downloadable(), second = new Downloadable(), third = new Downloadable();
        third.setStatus(2);
        DownloadableManagerAdapter adapter = new DownloadableManagerAdapter(app, Arrays.asList(first, second, third));
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        adapter.getView(2, row, null);
        // A change on a task the row showed earlier must not repaint it, so the row keeps the
        // third task's paused text.
        second.onFailure();
        assertEquals("已暂停", ((TextView) row.findViewById(R.id.downloadable_status_text_view)).getText().toString());
    }

    @Test
    public void rowButtonPausesResumesAndRetries() throws Exception {
        // The first attempt fails because nothing is offered yet; the file is offered afterwards
        // so that the retry can succeed.
        Downloadable retried = download("retry7");
        waitFor(() -> retried.getStatus() == 4);
        offer("retry7", 1000);
        offer("second7", 1000);
        // A listening socket that is never read from keeps one download connected but never
        // answered.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // a download that never gets an answer stays in progress
            Downloadable hung = download("hung7", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            Downloadable second = download("second7");
            ListView list = openScreen();
            // Queued after the hung download, this task is still waiting (0) at this point.
            assertEquals(0, second.getStatus());
            // A running task shows an empty status text and a pause button.
            assertRow(list, "hung7", "", "暂停");

            // After the hung task is paused, the waiting task goes ahead and finishes.
            clickAction(list, "hung7");
            assertEquals(2, hung.getStatus());
            assertRow(list, "hung7", "已暂停", "开始");
            waitFor(() -> second.getStatus() == 3);

            // The retry runs the failed task again, and now that the file is offered it succeeds
            // and its row is updated.
            clickAction(list, "retry7");
            waitFor(() -> retried.getStatus() == 3);
            assertEquals(3, row("retry7").getStatus());

            // One button toggles the state: the first press starts the task (1), the next pauses
            // it (2).
            clickAction(list, "hung7");
            assertEquals(1, hung.getStatus());
            clickAction(list, "hung7");
            assertEquals(2, hung.getStatus());
        }
    }

    @Test
    public void deleteAfterConfirmRemovesFileRowAndTask() throws Exception {
        offer("delete8", 1000);
        Downloadable task = download("delete8");
        waitFor(() -> task.getStatus() == 3);
        File file = new File(task.getPath());
        assertTrue(file.isFile());

        ListView list = openScreen();
        int count = list.getAdapter().getCount();
        // Delete asks for confirmation first, and only the positive button goes on to delete.
        rowView(list, "delete8").findViewById(R.id.downloadable_delete_image_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定要删除吗？", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so the dialog's click is handled, then passes any intent it sent on to
        // the service.
        shadowOf(Looper.getMainLooper()).idle();
        runService();

        // The file, the database row, the queue entry and one list row are all gone.
        assertFalse(file.exists());
        assertNull(row("delete8"));
        assertNull(task("delete8"));
        assertEquals(count - 1, list.getAdapter().getCount());
    }

    @Test
    public void finishedTaskInstallsFromItsRow() throws Exception {
        offer("install9", 1000);
        Downloadable task = download("install9");
        waitFor(() -> task.getStatus() == 3);

        ListView list = openScreen();
        // A finished row's action button starts the same install intent as completion does.
        clickAction(list, "install9");
        assertInstallIntent(shadowOf(app).getNextStartedActivity(), "install9");
    }

    @Test
    public void unfinishedTasksComeBackPaused() {
        // Rows for every status are written straight to the database, and a new queue then loads
        // them.
        for (int status = 0; status <= 4; status++) {
            Downloadable downloadable = new Downloadable();
            downloadable.setId("left10-" + status);
            downloadable.setStatus(status);
            DownLoadDataBase.getInstance().insertDownloadable(downloadable);
        }
        DownloadableQueue queue = new DownloadableQueue();
        // Waiting, downloading and paused tasks come back paused; finished and failed tasks keep
        // their status.
        int[] expected = {2, 2, 2, 3, 4};
        for (int status = 0; status <= 4; status++) {
            assertEquals(expected[status], queue.getDownloadable("left10-" + status).getStatus());
        }
        // With no task left waiting, next has nothing to start.
        assertNull(queue.next());
    }

    /** Offers a file of that size on the update server. */
    private static byte[] offer(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // The random bytes are seeded with the size, so the same size always gives the same bytes.
        new Random(size).nextBytes(bytes);
        Files.write(new File(OFFERED, name).toPath(), bytes);
        return bytes;
    }

    /** What the JS side does: download the file of that name from the update server. */
    private Downloadable download(String name) {
        // Files on the update server live under the files/ path of its base URL.
        return download(name, SERVER_URL + "files/" + name);
    }

    private Downloadable download(String name, String url) {
        // The module only sends service intents, so runService must follow before the task does
        // any work.
        module.download(JavaOnlyMap.of("id", name, "name", name, "url", url, "icon", ""));
        runService();
        return task(name);
    }

    /** Plays the system's part: hands each intent sent to the service on to it. */
    private void runService() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create().get();
            service.onStartCommand(intent, 0, 1);
        }
    }

    private ListView openScreen() {
        // Cleared first, so the activity read next is the one that open started.
        shadowOf(app).clearNextStartedActivities();
        module.open();
        Intent intent = shadowOf(app).getNextStartedActivity();
        DownloadableManagerActivity screen = Robolectric.buildActivity(DownloadableManagerActivity.class, intent).setup().get();
        // The activity's content view is the ListView, the only child of android.R.id.content.
        return (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private View rowView(ListView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no convertView builds a new row that reflects the task's current state.
            if (((Downloadable) list.getAdapter().getItem(i)).getId().equals(id)) return list.getAdapter().getView(i, null, list);
        }
        throw new AssertionError("no row " + id);
    }

    private void assertRow(ListView list, String id, String status, String action) {
        View row = rowView(list, id);
        assertEquals(id, ((TextView) row.findViewById(R.id.downloadable_name_text_view)).getText().toString());
        assertEquals(status, ((TextView) row.findViewById(R.id.downloadable_status_text_view)).getText().toString());
        assertEquals(action, ((TextView) row.findViewById(R.id.downloadable_action_button)).getText().toString());
    }

    private void clickAction(ListView list, String id) {
        rowView(list, id).findViewById(R.id.downloadable_action_button).performClick();
        runService();
    }

    private static void assertInstallIntent(Intent intent, String name) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The APK is handed to the installer as a content URI of the app's fileProvider authority,
        // under the apps path.
        assertEquals("content://com.dormenix.agentapp.fileProvider/apps/" + name + ".apk", intent.getData().toString());
    }

    /** The task in the download queue. */
    private static Downloadable task(String id) {
        return byId(DownloadManager.getInstance().getDownloadables(), id);
    }

    /** The task's row in download_info. */
    private static Downloadable row(String id) {
        return byId(DownLoadDataBase.getInstance().getDownloadables(), id);
    }

    /**
     * A linear search that returns null when the id is absent, which the delete test relies on.
     */
    private static Downloadable byId(List<Downloadable> downloadables, String id) {
        for (Downloadable downloadable : downloadables) {
            if (downloadable.getId().equals(id)) return downloadable;
        }
        return null;
    }
}
