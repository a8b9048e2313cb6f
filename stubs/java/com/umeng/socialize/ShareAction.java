// Stand-in for UMeng share's com.umeng.socialize.ShareAction: collects what to share and where.
// No share board or target app exists here, so open(...) answers the callback with onCancel for
// the first listed platform, on the main thread. The last opened action is kept for inspection.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareAction {
    private static ShareAction lastOpened;

    private final Activity activity;
    private UMWeb media;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener callback;
    private ShareBoardConfig boardConfig;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list == null ? new SHARE_MEDIA[0] : list.clone();
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    public void open(ShareBoardConfig config) {
        this.boardConfig = config;
        synchronized (ShareAction.class) {
            lastOpened = this;
        }
        final UMShareListener l = callback;
        final SHARE_MEDIA platform = displayList.length > 0 ? displayList[0] : null;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onCancel(platform);
            }
        });
    }

    public static synchronized ShareAction lastOpened() {
        return lastOpened;
    }

    public UMWeb getMedia() {
        return media;
    }

    public SHARE_MEDIA[] getDisplayList() {
        return displayList.clone();
    }

    public ShareBoardConfig getBoardConfig() {
        return boardConfig;
    }

    public Activity getActivity() {
        return activity;
    }
}
