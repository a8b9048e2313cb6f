// Stand-in for Easemob easeui's com.hyphenate.helpdesk.easeui.UIProvider: the singleton the app
// initialises with its context before it opens chat screens.
package com.hyphenate.helpdesk.easeui;

import android.content.Context;

public class UIProvider {
    private static final UIProvider INSTANCE = new UIProvider();

    private Context context;

    private UIProvider() {
    }

    public static UIProvider getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context; false when none is given. */
    public synchronized boolean init(Context context) {
        if (context == null) return false;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return true;
    }

    public synchronized Context getContext() {
        return context;
    }
}
