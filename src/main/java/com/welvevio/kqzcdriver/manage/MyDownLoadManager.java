/*
 * Wraps the system DownloadManager so that each url has at most one tracked download per process,
 * saved under the download directory with the given file name. enqueueDownload asks
 * getDownloadStatus about a url it already knows, to decide whether to start again or only show a
 * toast. getDownloadStatus answers only for ids this instance enqueued and returns -1 otherwise or
 * when the system has no row. The url map lives only in memory.
 */
package com.welvevio.kqzcdriver.manage;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.welvevio.kqzcdriver.utils.FolderManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MyDownLoadManager{
    /**
     * Keyed by url; re-enqueueing a url replaces its entry.
     */
    private Map<String,DownLoadDesc> downloadTasks;
    class DownLoadDesc{
        public File file;
        public long downloadId;

        public DownLoadDesc(File file, long downloadId) {
            this.file = file;
            this.downloadId = downloadId;
        }
    }
    private DownloadManager downloadManager;

    /**
     * Built from the first context passed; contexts given in later getInstance calls are ignored.
     */
    public static volatile MyDownLoadManager instance;
    private MyDownLoadManager(Context context){
        downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
       downloadTasks = new HashMap<>();
    }
    public static MyDownLoadManager getInstance(Context context){
        if(instance == null){
            synchronized (MyDownLoadManager.class)  {
                if(instance == null){
                    instance = new MyDownLoadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Ignores an empty url or file name. For a known url, failed, completed and unknown (-1, e.g.
     * removed from the system) downloads are enqueued again. Paused, pending and running ones just
     * show a toast.
     */
    public synchronized void enqueueDownload(String url, String title, String description,String fileName,String mimeType){
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) return;
        if(downloadTasks.containsKey(url)){
            DownLoadDesc desc = downloadTasks.get(url);
            boolean needDown = false;
            switch (getDownloadStatus(desc.downloadId)){
                case -1:
                case DownloadManager.STATUS_FAILED:
                    needDown = true;
                    break;
                case DownloadManager.STATUS_PAUSED:
                    ToastManager.getInstance().showToast("文件下载被暂停请开始下载");
                    break;
                case DownloadManager.STATUS_PENDING:
                    ToastManager.getInstance().showToast("等待下载...");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    ToastManager.getInstance().showToast("文件正在下载...");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    ToastManager.getInstance().showToast("正在重新下载文件");
                    // Removed before enqueueing again; the put below stores the new id for this
                    // url.
                    downloadTasks.remove(url);
                    needDown = true;
                    break;
            }
            if(!needDown){
                return;
            }
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 在通知栏中显示，下载完成后通知仍保留
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Null title and description become empty strings.
        request.setTitle(title == null ? "" : title);
        request.setDescription(description == null ? "" : description);
        request.setMimeType(mimeType);
        // 设置下载后文件存放的位置
        File path = new File(FolderManager.getDownloadDir(), fileName);
        // The destination is a file Uri under the app's download directory.
        request.setDestinationUri(Uri.fromFile(path));
        // The id returned by enqueue is what getDownloadStatus later queries.
        long id = downloadManager.enqueue(request);
        DownLoadDesc desc = new DownLoadDesc(path,id);
        downloadTasks.put(url,desc);
    }

    public synchronized int getDownloadStatus(long downloadId){
        // Ids not enqueued through this instance are reported as -1 without asking the system.
        if(downloadTasks.isEmpty()) return -1;
        boolean isContain = false;
        for(DownLoadDesc desc : downloadTasks.values()){
            if(desc.downloadId == downloadId) {
                isContain = true;
                break;
            }
        }
        if(!isContain) {
            return -1;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        // Filtering by id leaves at most one row, and the cursor is closed on both branches.
        if(c != null && c.moveToFirst()){
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            c.close();
            return status;
        }else if(c != null){
            c.close();
        }
        return -1;
    }

}
