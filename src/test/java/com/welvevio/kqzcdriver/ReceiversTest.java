/*
 * Drives the app's background entry points under Robolectric with the intents the system would
 * deliver: the exception-upload service, the call and connectivity receiver, the
 * download-completion receiver, and the app-refresh receiver with its callback screen. Each test
 * sends a broadcast or runs the service. It then checks static receiver state, posted exceptions,
 * toasts or the local music broadcasts. The broadcast helper idles the main looper after each
 * send, so receivers have run before any assertion, and the teardown idles it once more.
 */
package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welvevio.kqzcdriver.manage.MyDownLoadManager;
import com.welvevio.kqzcdriver.receiver.CallReceiver;
import com.welvevio.kqzcdriver.service.UpLoadExceptionService;
import com.welvevio.kqzcdriver.utils.FolderManager;
import com.welvevio.kqzcdriver.wxapi.WXEntryActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The services and receivers the system starts, each with the intent its code reads. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * The Robolectric application; every broadcast, system service and local broadcast manager
     * here is reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void idle() {
        // Runs whatever a test left queued on the main looper, so posted work finishes inside the
        // test that queued it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedExceptionsAreReportedAndOnlyThenDeleted() throws Exception {
        // A saved crash report; its two lines show how the service joins the file's content.
        File saved = new File(FolderManager.getExceptionFolder(), "crash-1.txt");
        Files.write(saved.toPath(), "java.lang.IllegalStateException: 1\n\tat A.b(A.java:1)".getBytes(StandardCharsets.UTF_8));
        // Counted before the run so the check below is relative and does not depend on what the
        // list already held.
        int before = CrashReport.postedExceptions().size();

        // handleIntent runs the service's work on the test thread, so its effects are visible on
        // the next line.
        Robolectric.buildIntentService(UpLoadExceptionService.class, new Intent(app, UpLoadExceptionService.class)).create().handleIntent();

        assertFalse(saved.exists());
        List<Throwable> posted = CrashReport.postedExceptions();
        assertEquals(before + 1, posted.size());
        // The newline is dropped when the file is read back: "...: 1" followed by "\n\tat ..."
        // becomes "...: 1\tat ...", while the tab stays.
        assertEquals("java.lang.IllegalStateException: 1\tat A.b(A.java:1)", posted.get(posted.size() - 1).getMessage());
    }

    @Test
    public void callsAndTheNetworkPauseOrResumeTheMusic() {
        List<String> music = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.kqzcdriver.music.ACTION.PLAY");
        filter.addAction("com.kqzcdriver.music.ACTION.PAUSE");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps only the part of the action after the last dot, so ...ACTION.PLAY is
                // recorded as PLAY.
                music.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }, filter);

        // An outgoing call marks the app as calling at once, before any call state is known.
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        assertTrue(CallReceiver.isCalling);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));   // from now on it follows the call state
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Ringing still counts as calling; only the idle state clears it.
        assertTrue(CallReceiver.isCalling);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(CallReceiver.isCalling);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the original network can be put back after its loss is simulated.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the receiver must clear the resume flag; restoring the network
        // sets it again.
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(CallReceiver.shouldResumePlay);
        shadowOf(cm).setActiveNetworkInfo(network);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(CallReceiver.shouldResumePlay);
        // Every music broadcast from all the call and network steps, in order; an extra or missing
        // play or pause fails here.
        assertEquals(List.of("PLAY", "PAUSE", "PLAY", "PAUSE", "PAUSE", "PAUSE"), music);
    }

    @Test
    public void aFinishedDownloadIsToldAsDoneOrFailed() throws Exception {
        MyDownLoadManager downloads = MyDownLoadManager.getInstance(app);
        // Both go through the app's manager, so they land in the shadow DownloadManager as its
        // last two requests.
        downloads.enqueueDownload("https://h5.ridehail.example/download/a.apk", "a", "", "a.apk", "application/vnd.android.package-archive");
        downloads.enqueueDownload("https://h5.ridehail.example/download/b.apk", "b", "", "b.apk", "application/vnd.android.package-archive");
        DownloadManager system = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        int count = shadowOf(system).getRequestCount();
        long a = count - 2, b = count - 1;                        // the system's ids of the two just enqueued
        // Statuses are set on the shadow's stored requests, the data a query by id returns.
        shadowOf(shadowOf(system).getRequest(a)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(shadowOf(system).getRequest(b)).setStatus(DownloadManager.STATUS_FAILED);

        // The completion broadcast carries only the id; the toast text depends on the status
        // stored for that id.
        broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, a));
        assertEquals("文件下载成功", ShadowToast.getTextOfLatestToast());
        broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, b));
        assertEquals("文件下载失败,请重新下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatsRefreshRegistersTheAppAndItsCallbackScreenCloses() throws Exception {
        broadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // The refresh broadcast makes the app register its app id with the API factory.
        assertEquals("YOUR_WX_APP_ID", WXAPIFactory.registeredAppIdForTest());

        Activity callback = new AppHost().start(WXEntryActivity.class);
        // Started with no response data, the callback screen finishes itself.
        assertTrue(callback.isFinishing());
    }

    /** Sends a broadcast to the receivers the manifest declares, as the system does. */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Delivery goes through the main looper, so idling it runs each receiver before the
        // caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
