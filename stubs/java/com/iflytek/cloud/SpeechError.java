// Stand-in for the vendor SDK class com.iflytek.cloud.SpeechError (iFlytek speech): the error handed
// to SynthesizerListener.onCompleted; null there means the text was spoken without error.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
