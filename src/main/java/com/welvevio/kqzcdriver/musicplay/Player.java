/*
 * Singleton music queue built on one MediaPlayer: paths are appended to a first-in, first-out list
 * and played one after another. play() either resumes a paused track or takes the head of the
 * list, prepares it synchronously and starts it. The completion callback calls play() again, so
 * the queue drains track by track until it is empty. The paused flag separates a resumable pause
 * from a stopped or finished player. release() tears everything down and clears the singleton,
 * after which callers must fetch a new instance.
 */
package com.welvevio.kqzcdriver.musicplay;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.welvevio.kqzcdriver.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Player implements MediaPlayer.OnCompletionListener, IPlayback {

    private static final String TAG = "Player";

    /**
     * volatile so that the double-checked locking in getInstance() publishes a fully constructed
     * Player to other threads.
     */
    private static volatile Player instance;

    private MediaPlayer mediaPlayer = new MediaPlayer();

    private List<String> playlist = new ArrayList<>();

    /**
     * Set only by pause() and cleared by a successful play(); it decides whether play() resumes
     * the current track or moves to the next path.
     */
    private boolean paused;

    private String currentPath;

    public static Player getInstance() {
        if (instance == null) {
            synchronized (Player.class) {
                if (instance == null) {
                    instance = new Player();
                }
            }
        }
        return instance;
    }

    private Player() {
        mediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public void addToPlaylist(String path) {
        LogUtils.logError(TAG, "addPlayList:" + path);
        playlist.add(path);
    }

    @Override
    public boolean play() {
        if (paused) {
            LogUtils.logError(TAG, "play");
            mediaPlayer.start();
            paused = false;
            return true;
        } else {
            if (!playlist.isEmpty()) {
                currentPath = playlist.get(0);
                // The path leaves the queue before it is prepared; currentPath keeps it for
                // getCurrentPath().
                playlist.remove(0);
                LogUtils.logError(TAG, "play:" + currentPath);
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(currentPath);
                    // prepare() blocks the calling thread until the source is ready.
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    paused = false;
                    return true;
                } catch (IOException e) {
                    // The path goes back to the head, so the next play() retries the same file,
                    // and false is returned.
                    playlist.add(0, currentPath);
                    Log.e(TAG, "play: ", e);
                }
            }
        }
        return false;
    }

    @Override
    public boolean addAndPlay(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Only queue while a track is playing or still part-way through
        if (isPlaying() || (getProgress() < 1 && getCurrentPosition() > 0)) {
            addToPlaylist(path);
            return true;
        }
        // Idle or finished: queue the path and start playback. If the queue already held paths,
        // play() starts the oldest one rather than this one.
        addToPlaylist(path);
        return play();
    }

    @Override
    public boolean playIfQueueEmpty() {
        // Returns true whenever the queue is empty, whatever play() reports; with an empty queue
        // play() only succeeds by resuming a paused track.
        if (playlist.isEmpty()) {
            play();
            return true;
        }
        return false;
    }

    @Override
    public boolean pause() {
        boolean result = true;
        LogUtils.logError(TAG, "pause");
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public float getProgress() {
        // Float division, for example 30000 / 120000 = 0.25; a zero duration gives NaN or Infinity
        // instead of an exception.
        return getCurrentPosition() * 1f / getDuration();
    }

    @Override
    public String getCurrentPath() {
        return currentPath;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Chains to the next queued path; when none is left, play() returns false and playback
        // stays stopped.
        play();
    }

    @Override
    public void release() {
        playlist = null;
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
        instance = null;
        LogUtils.logError(TAG, "releasePlayer");
    }
}
