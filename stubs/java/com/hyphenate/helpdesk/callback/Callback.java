// Stand-in for the Easemob helpdesk SDK's com.hyphenate.helpdesk.callback.Callback: the result
// listener that ChatClient.login/logout answer through (onSuccess, onError or onProgress).
package com.hyphenate.helpdesk.callback;

public interface Callback {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
