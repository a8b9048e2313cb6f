/*
 * Android service that gives clients the process-wide Player singleton through IPlayback and
 * forwards every playback call to it unchanged. Callers in the same process bind and call
 * getService() on the LocalBinder to reach it, while play and pause requests can also arrive as
 * intents through onStartCommand. The player is fetched in onCreate, so no IPlayback method works
 * before that. onDestroy releases it, which also clears the singleton.
 */
package com.welvevio.kqzcdriver.musicplay;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.welvevio.kqzcdriver.network.Constant;

public class PlaybackService extends Service implements IPlayback {


    public class LocalBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    private final Binder binder = new LocalBinder();

    private Player player;

    @Override
    public void onCreate() {
        super.onCreate();
        // Shared with every other caller of Player.getInstance(), so calls made here and elsewhere
        // act on one queue and one MediaPlayer.
        player = Player.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service with a null intent, which is why the
        // intent is checked before its action is read.
        if (intent != null) {
            String action = intent.getAction();
            if (Constant.playAction.equals(action)) {
                // Play and pause are only forwarded when they change the state; an unknown or
                // missing action leaves playback as it is.
                if (!isPlaying()) {
                    play();
                }
            } else if (Constant.pauseAction.equals(action)) {
                if (isPlaying()) {
                    pause();
                }
            }
        }
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean stopService(Intent name) {
        // Drops foreground status and its notification before the stop request is passed on.
        stopForeground(true);
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        // Frees the MediaPlayer and resets the singleton, so a later getInstance() builds a fresh
        // player with an empty queue.
        release();
        super.onDestroy();
    }

    @Override
    public void addToPlaylist(String path) {
        player.addToPlaylist(path);
    }

    @Override
    public boolean play() {
        return player.play();
    }

    @Override
    public boolean addAndPlay(String path) {
        return player.addAndPlay(path);
    }

    @Override
    public boolean playIfQueueEmpty() {
        return player.playIfQueueEmpty();
    }

    @Override
    public boolean pause() {
        return player.pause();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public float getProgress() {
        return player.getProgress();
    }

    @Override
    public String getCurrentPath() {
        return player.getCurrentPath();
    }

    @Override
    public void release() {
        player.release();
    }

}
