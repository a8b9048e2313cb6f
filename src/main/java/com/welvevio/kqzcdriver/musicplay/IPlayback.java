/*
 * Playback contract shared by the bound service and the singleton player: queue paths, start or
 * resume, pause, read position, release.
 */
package com.welvevio.kqzcdriver.musicplay;

public interface IPlayback {

    void addToPlaylist(String path);

    boolean play();

    boolean addAndPlay(String path);

    boolean playIfQueueEmpty();

    boolean pause();

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    float getProgress();

    String getCurrentPath();

    void release();
}
