package com.welvevio.kqzcdriver.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.navi.AMapNaviListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import java.util.LinkedList;

/**
 * Voice prompts through the iFlytek speech synthesizer. One instance for the whole app.
 * <p>
 * Texts queue up: a text asked for while another is being spoken is spoken after it, in order.
 * As an AMap navigation listener it also reads out the navigation guidance and route events.
 */
public class TTSController implements AMapNaviListener {

    private static final String TAG = "TTSController";

    /**
     * True from the start of an utterance until the queue has been spoken or stopped. Other
     * audio (background music) waits while it is set.
     */
    public static volatile boolean isSpeaking = false;

    private static TTSController instance;

    private final Context context;
    private SpeechSynthesizer speechSynthesizer;
    private final LinkedList<String> queue = new LinkedList<>();

    /**
     * Number of the current utterance. A callback for an older one (stopped, or replaced) is
     * ignored, so it cannot end or cut short the one being spoken now.
     */
    private int utterance;

    /**
     * Listener of one utterance: moves on to the next queued text once it has been spoken. Only
     * onCompleted matters; the other SynthesizerListener callbacks are left empty and carry no
     * {@code @Override}, so this also compiles where the listener declares onCompleted alone.
     */
    private class UtteranceListener implements SynthesizerListener {
        private final int id;

        UtteranceListener(int id) {
            this.id = id;
        }

        public void onSpeakBegin() {
        }

        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        }

        public void onSpeakPaused() {
        }

        public void onSpeakResumed() {
        }

        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        public void onCompleted(SpeechError error) {
            if (error != null) {
                Log.e(TAG, "speech failed: " + error.getErrorCode() + " " + error.getErrorDescription());
            }
            synchronized (queue) {
                if (id != utterance) {
                    return;
                }
            }
            speakNext();
        }

        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    }

    private TTSController(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        init();
    }

    public static synchronized TTSController getInstance(Context context) {
        if (instance == null) {
            instance = new TTSController(context);
        }
        return instance;
    }

    /**
     * Creates the synthesizer with a female Mandarin voice at medium speed. Without the iFlytek
     * runtime (no SpeechUtility set up) createSynthesizer gives null and speak does nothing.
     */
    private void init() {
        speechSynthesizer = SpeechSynthesizer.createSynthesizer(context, null);
        if (speechSynthesizer == null) {
            Log.e(TAG, "speech synthesizer not available");
            return;
        }
        speechSynthesizer.setParameter("voice_name", "xiaoyan");
        speechSynthesizer.setParameter("speed", "50");
        speechSynthesizer.setParameter("volume", "80");
        speechSynthesizer.setParameter("pitch", "50");
    }

    /**
     * Speaks text now, or after the texts already queued. Empty text is ignored.
     */
    public void speak(String text) {
        if (text == null || text.trim().length() == 0) {
            return;
        }
        boolean startNow;
        synchronized (queue) {
            queue.addLast(text);
            startNow = !isSpeaking;
            if (startNow) {
                isSpeaking = true;
            }
        }
        if (startNow) {
            speakNext();
        }
    }

    /**
     * Takes the next queued text and hands it to the synthesizer; clears isSpeaking once the
     * queue is empty.
     */
    private void speakNext() {
        String text;
        int id;
        synchronized (queue) {
            text = queue.pollFirst();
            if (text == null) {
                isSpeaking = false;
                return;
            }
            id = ++utterance;
        }
        if (speechSynthesizer == null) {
            init();
        }
        if (speechSynthesizer == null) {
            synchronized (queue) {
                queue.clear();
                isSpeaking = false;
            }
            return;
        }
        int code = speechSynthesizer.startSpeaking(text, new UtteranceListener(id));
        if (code != 0) {
            // No callback follows a refused start, so move on here.
            Log.e(TAG, "startSpeaking failed: " + code);
            speakNext();
        }
    }

    /**
     * Stops the text being spoken and drops the queued ones.
     */
    public void stopSpeaking() {
        synchronized (queue) {
            queue.clear();
            isSpeaking = false;
            utterance++;
        }
        if (speechSynthesizer != null) {
            speechSynthesizer.stopSpeaking();
        }
    }

    /**
     * Same as stopSpeaking.
     */
    public void stop() {
        stopSpeaking();
    }

    /**
     * Stops speaking and releases the synthesizer. A later getInstance creates a new one.
     */
    public void destroy() {
        stopSpeaking();
        if (speechSynthesizer != null) {
            speechSynthesizer.destroy();
            speechSynthesizer = null;
        }
        synchronized (TTSController.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    // ---- AMapNaviListener: navigation guidance is spoken, the rest is not used. ----

    @Override
    public void onGetNavigationText(int type, String text) {
        speak(text);
    }

    @Override
    public void onEndEmulatorNavi() {
        speak("导航结束");
    }

    @Override
    public void onArriveDestination() {
        speak("到达目的地");
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        speak("路径计算失败，请检查网络或输入参数");
    }

    @Override
    public void onReCalculateRouteForYaw() {
        speak("您已偏航");
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
        speak("前方路线拥堵，路线重新规划");
    }
}
