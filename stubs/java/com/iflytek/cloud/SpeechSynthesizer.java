// Stand-in for the vendor SDK class com.iflytek.cloud.SpeechSynthesizer (iFlytek speech): a speech
// synthesizer that speaks nothing. It keeps the parameters set on it, and each startSpeaking reports
// completion to its listener (onCompleted(null)), posted on the main looper; stopSpeaking cancels the
// completions not yet reported. createSynthesizer returns the one shared synthesizer (a new one after
// destroy) and reports onInit(0) to the InitListener, when one is given.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    /** Result code of a successful call. */
    static final int SUCCESS = 0;

    private static SpeechSynthesizer instance;

    /** Token of the posted completion reports, so stopSpeaking can cancel them. */
    private final Object completions = new Object();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer createSynthesizer(Context context,
                                                                   final InitListener listener) {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        if (listener != null) {
            instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(SUCCESS);
                }
            });
        }
        return instance;
    }

    /** Stores the parameter (a null value removes it); always accepted. */
    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    /** "Speaks" the text: nothing is heard; the listener is told it completed. Returns 0. */
    public int startSpeaking(String text, final SynthesizerListener listener) {
        if (listener != null) {
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted(null);
                }
            }, completions, SystemClock.uptimeMillis());
        }
        return SUCCESS;
    }

    /** Stops "speaking": completions not yet reported are dropped. */
    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(completions);
    }

    /** Stops speaking and releases the shared synthesizer. */
    public boolean destroy() {
        stopSpeaking();
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return true;
    }
}
