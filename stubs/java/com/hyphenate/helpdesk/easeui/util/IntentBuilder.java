// Stand-in for Easemob easeui's com.hyphenate.helpdesk.easeui.util.IntentBuilder: builds the
// Intent that opens the chat screen class the app names with setTargetClass, carrying the service
// IM number, visitor info, title, nick flag and the app's bundle as extras.
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hyphenate.helpdesk.model.VisitorInfo;

public class IntentBuilder {
    public static final String EXTRA_SERVICE_IM_NUMBER = "extra_service_im_number";
    public static final String EXTRA_BUNDLE = "extra_bundle";
    public static final String EXTRA_TITLE_NAME = "extra_title_name";
    public static final String EXTRA_SHOW_USER_NICK = "extra_show_nick";
    public static final String EXTRA_VISITOR_INFO = "extra_visitor_info";

    private final Context context;
    private Class<?> targetClass;
    private VisitorInfo visitorInfo;
    private String serviceIMNumber;
    private boolean showUserNick;
    private Bundle bundle;
    private String titleName;

    public IntentBuilder(Context context) {
        this.context = context;
    }

    public IntentBuilder setTargetClass(Class<?> targetClass) {
        this.targetClass = targetClass;
        return this;
    }

    public IntentBuilder setVisitorInfo(VisitorInfo visitorInfo) {
        this.visitorInfo = visitorInfo;
        return this;
    }

    public IntentBuilder setServiceIMNumber(String serviceIMNumber) {
        this.serviceIMNumber = serviceIMNumber;
        return this;
    }

    public IntentBuilder setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
        return this;
    }

    public IntentBuilder setBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public IntentBuilder setTitleName(String titleName) {
        this.titleName = titleName;
        return this;
    }

    /** The Intent to the target class; throws when no target class was set. */
    public Intent build() {
        if (targetClass == null) {
            throw new IllegalStateException("IntentBuilder: setTargetClass(...) was not called");
        }
        Intent intent = new Intent(context, targetClass);
        intent.putExtra(EXTRA_SERVICE_IM_NUMBER, serviceIMNumber);
        intent.putExtra(EXTRA_SHOW_USER_NICK, showUserNick);
        if (titleName != null) intent.putExtra(EXTRA_TITLE_NAME, titleName);
        if (visitorInfo != null) intent.putExtra(EXTRA_VISITOR_INFO, visitorInfo);
        if (bundle != null) intent.putExtra(EXTRA_BUNDLE, bundle);
        return intent;
    }
}
