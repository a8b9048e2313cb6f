// Stand-in for the vendor SDK interface com.iflytek.cloud.SynthesizerListener (iFlytek speech): told
// when a startSpeaking request has finished (error null = success), on the main thread.
package com.iflytek.cloud;

public interface SynthesizerListener {
    void onCompleted(SpeechError error);
}
