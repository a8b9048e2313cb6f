// Stand-in for the Easemob helpdesk SDK's com.hyphenate.chat.ChatClient: holds the SDK's plain
// state (initialised, logged-in user) and the ChatManager; login/logout answer their Callback on
// the main thread according to that state.
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.helpdesk.callback.Callback;

public class ChatClient {

    /** Error codes the stand-in answers with. */
    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_INVALID_ACCOUNT = 101;
    public static final int ERROR_NOT_LOGGED_IN = 201;

    /** Options given to {@link #init}. */
    public static class Options {
        private String appkey;
        private String tenantId;
        private boolean consoleLog;

        public Options setAppkey(String appkey) {
            this.appkey = appkey;
            return this;
        }

        public Options setTenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public Options setConsoleLog(boolean consoleLog) {
            this.consoleLog = consoleLog;
            return this;
        }

        public String getAppkey() {
            return appkey;
        }

        public String getTenantId() {
            return tenantId;
        }

        public boolean isConsoleLog() {
            return consoleLog;
        }
    }

    private static final ChatClient INSTANCE = new ChatClient();

    private final ChatManager chatManager = new ChatManager(this);
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private Options options;
    private String currentUser;

    private ChatClient() {
    }

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    /** Keeps the context and options; true when both are given. */
    public synchronized boolean init(Context context, Options options) {
        if (context == null || options == null) return false;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
        return true;
    }

    public synchronized boolean isSdkInited() {
        return context != null;
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public synchronized String currentUserName() {
        return currentUser;
    }

    public ChatManager chatManager() {
        return chatManager;
    }

    /** Logs in when the SDK is initialised and both name and password are non-empty. */
    public void login(String userName, String password, final Callback callback) {
        final int error;
        synchronized (this) {
            if (context == null) {
                error = ERROR_NOT_INITIALIZED;
            } else if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                error = ERROR_INVALID_ACCOUNT;
            } else {
                currentUser = userName;
                error = 0;
            }
        }
        answer(callback, error, error == ERROR_NOT_INITIALIZED ? "sdk not initialized" : "invalid user name or password");
    }

    /** Logs out the current user; an error when nobody is logged in. */
    public void logout(boolean unbindDeviceToken, final Callback callback) {
        final int error;
        synchronized (this) {
            error = currentUser == null ? ERROR_NOT_LOGGED_IN : 0;
            currentUser = null;
        }
        answer(callback, error, "not logged in");
    }

    private void answer(final Callback callback, final int error, final String message) {
        if (callback == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error == 0) callback.onSuccess();
                else callback.onError(error, message);
            }
        });
    }
}
