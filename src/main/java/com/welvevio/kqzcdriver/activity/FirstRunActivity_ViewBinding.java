/*
 * Binds the required ViewPager from the layout into FirstRunActivity.viewpager, and clears it
 * again in unbind. unbind throws IllegalStateException if the bindings were already cleared.
 */
package com.welvevio.kqzcdriver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

public class FirstRunActivity_ViewBinding<T extends FirstRunActivity> implements Unbinder {
    protected T target;

    @UiThread
    public FirstRunActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.viewpager = null;

        this.target = null;
    }
}
