// Stand-in for the vendor SDK interface com.iflytek.cloud.InitListener (iFlytek speech): told the
// result code (0 = success) once a synthesizer is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
