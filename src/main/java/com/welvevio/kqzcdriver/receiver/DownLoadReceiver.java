/*
 * Reacts to the system download-complete broadcast by looking up that download's status through
 * MyDownLoadManager and showing a toast for failure or success.
 */
package com.welvevio.kqzcdriver.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvevio.kqzcdriver.manage.MyDownLoadManager;
import com.welvevio.kqzcdriver.manage.ToastManager;

/**
 * 下载广播侦听
 */

public class DownLoadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            return;
        }

        // If the extra is missing, -1 is returned, and the broadcast is dropped on the next line.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId == -1) return;

        MyDownLoadManager myDownLoadManager = MyDownLoadManager.getInstance(context);
        int status = myDownLoadManager.getDownloadStatus(downloadId);
        // A status of -1 from getDownloadStatus is skipped without a toast; so is any status other
        // than failed or successful, such as running or paused.
        if (status != -1) {
            if (status == DownloadManager.STATUS_FAILED) {
                ToastManager.getInstance().showToast("文件下载失败,请重新下载");
            } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                ToastManager.getInstance().showToast("文件下载成功");
            }
        }
    }
}
