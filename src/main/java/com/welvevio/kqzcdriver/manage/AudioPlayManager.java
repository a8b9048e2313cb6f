/*
 * Plays voice prompts one at a time through a single-stream SoundPool, picked by index into
 * soundResIds. The new-order prompt (index 2) is preloaded and played at once; any other prompt is
 * loaded on request and started by onLoadComplete when its id matches pendingSoundId. PLAY is
 * broadcast at the start. A timer of the matching soundDurations length marks the end: it unloads
 * an on-demand sound, clears isPlaying and broadcasts PAUSE.
 */
package com.welvevio.kqzcdriver.manage;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.utils.LogUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 播报音频管理
 */
public class AudioPlayManager implements SoundPool.OnLoadCompleteListener {

    private Context context;
    private static volatile AudioPlayManager instance;
    /**
     * Parallel to soundDurations: both have nine entries, and index i of one matches index i of
     * the other.
     */
    public int[] soundResIds={R.raw.start,R.raw.close,R.raw.neworder,R.raw.ok,R.raw.startservice,
            R.raw.servicefinish,R.raw.cacelcurrentorder,R.raw.alert_match_order,R.raw.acceptrushorder};
    /**
     * Play lengths in ms that set the end timer rather than being read from the files; index 3
     * gives a 4,500 ms timer.
     */
    private int[] soundDurations={9300,9300,12500,4500,8000,8600,3300,4300,5100};
    private SoundPool soundPool;
    /**
     * Id of the most recently requested sound; it is compared with newOrderSoundId so the
     * preloaded sound is never unloaded.
     */
    private int pendingSoundId;
    private int newOrderSoundId=0;
    private static final String TAG=AudioPlayManager.class.getSimpleName();
    private Subscription playSubscription;

    public static boolean isPlaying = false;

    private AudioPlayManager(Context context){
        this.context = context;
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(1);
            //AudioAttributes是一个封装音频各种属性的类
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            soundPool= builder.build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC,0);
        }

        // The listener is set before the preload, so that load's completion reaches
        // onLoadComplete, which ignores it.
        soundPool.setOnLoadCompleteListener(this);
        newOrderSoundId=soundPool.load(this.context, soundResIds[2], 1);
    }

    /**
     * The context passed on the first call is kept for loading and broadcasts; later arguments are
     * ignored until release clears the instance.
     */
    public static AudioPlayManager getInstance(Context context){
        if (instance==null){
            synchronized (AudioPlayManager.class){
                if (instance==null){
                    instance=new AudioPlayManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 播放音频
     * @param soundIndex
     */
    public void playSound(int soundIndex){
        // Returns silently when voice is switched off or the index is past the end of soundResIds.
        if (!UserSetDataManager.getInstance().isOpenVoice()) return;
        if (soundIndex>=soundResIds.length) return;
        // Rebuilds the pool the same way as the constructor does when it is null.
        if (soundPool==null) {
            if (Build.VERSION.SDK_INT >= 21) {
                SoundPool.Builder builder = new SoundPool.Builder();
                //传入音频数量
                builder.setMaxStreams(1);
                //AudioAttributes是一个封装音频各种属性的类
                AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                //设置音频流的合适的属性
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                //加载一个AudioAttributes
                builder.setAudioAttributes(attrBuilder.build());
                soundPool= builder.build();
            } else {
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC,0);
            }
            newOrderSoundId=soundPool.load(this.context, soundResIds[2], 1);
            soundPool.setOnLoadCompleteListener(this);
        }
        // Pauses any stream still playing before the new prompt starts.
        soundPool.autoPause();
        isPlaying=true;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.kqzcdriver.music.ACTION.PLAY"));
        // Cancels the previous sound's timer so that it cannot clear isPlaying or unload while a
        // newer sound is playing; the earlier on-demand sound is unloaded here instead.
        if (playSubscription!=null&&!playSubscription.isUnsubscribed()) {
            playSubscription.unsubscribe();
            if (newOrderSoundId!=pendingSoundId) soundPool.unload(pendingSoundId);
        }
        // The timer callback reads pendingSoundId when it fires, and by then it holds the id
        // assigned below.
        playSubscription= Observable.timer(soundDurations[soundIndex], TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        LogUtils.logError(TAG,"audio_complete");
                        if (newOrderSoundId!=pendingSoundId) {
                            if (soundPool != null) soundPool.unload(pendingSoundId);
                        }
                        isPlaying=false;
                        if (soundPool!=null) LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.kqzcdriver.music.ACTION.PAUSE"));
                    }
                });
        //新单音频已预加载，直接播放
        if (soundIndex==2){
            pendingSoundId=newOrderSoundId;
            soundPool.play(newOrderSoundId,1,1,1,0,1);
        }else {
            // load is asynchronous; playback starts in onLoadComplete.
            pendingSoundId=soundPool.load(context, soundResIds[soundIndex],1);
        }
    }

    /**
     * 停止播放音频
     */
    public void stopSound(){
        // Does nothing after release has nulled the pool; cancelling the timer here also skips the
        // unload that its callback would do.
        if (soundPool != null) {
            soundPool.autoPause();
            if (playSubscription!=null&&!playSubscription.isUnsubscribed())
                playSubscription.unsubscribe();
            isPlaying=false;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.kqzcdriver.music.ACTION.PAUSE"));
        }
    }

    /**
     * 释放所有资源
     */
    public void release(){
        // stopSound runs first because it checks the pool that is nulled below; clearing instance
        // makes the next getInstance build a new pool and preload again.
        stopSound();
        soundPool.release();
        soundPool=null;
        instance=null;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
        // Plays the most recently requested sound as soon as it loads, except the preloaded
        // new-order sound, which plays only through playSound(2).
        if (soundId!=newOrderSoundId&&soundId==pendingSoundId) soundPool.play(soundId,1,1,1,0,1);
    }
}
