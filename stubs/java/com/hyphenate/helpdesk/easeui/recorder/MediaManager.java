// Stand-in for Easemob easeui's com.hyphenate.helpdesk.easeui.recorder.MediaManager: owns the one
// MediaPlayer used for voice messages; release() frees it.
package com.hyphenate.helpdesk.easeui.recorder;

import android.media.MediaPlayer;

public class MediaManager {
    private static MediaPlayer player;

    private MediaManager() {
    }

    /** Plays an audio file, replacing any voice already playing. */
    public static synchronized void playSound(String path, MediaPlayer.OnCompletionListener onDone) {
        release();
        MediaPlayer p = new MediaPlayer();
        try {
            p.setDataSource(path);
            p.setOnCompletionListener(onDone);
            p.prepare();
            p.start();
            player = p;
        } catch (Exception e) {
            p.release();
        }
    }

    public static synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
