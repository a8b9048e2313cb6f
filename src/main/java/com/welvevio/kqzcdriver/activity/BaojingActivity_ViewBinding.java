package com.welvevio.kqzcdriver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

/**
 * Binds BaojingActivity's currAddress TextView and links the baojing button's click to
 * onViewClicked, then clears both on unbind. The constructor runs from ButterKnife.bind in
 * BaseActivity.onCreate, before the activity's initViews.
 */
public class BaojingActivity_ViewBinding<T extends BaojingActivity> implements Unbinder {
    protected T target;
    private View baojingView;

    @UiThread
    public BaojingActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Binding fails here if currAddress is missing from the layout or is not a TextView.
        target.currAddress = Utils.findRequiredViewAsType(source, R.id.currAddress, "field 'currAddress'", TextView.class);
        baojingView = Utils.findRequiredView(source, R.id.baojing, "method 'onViewClicked'");
        // The debouncing listener drops rapid repeat taps, so a quick double tap calls
        // onViewClicked only once.
        baojingView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // target is cleared at the end of the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulls the field so the activity no longer holds the view after unbinding.
        target.currAddress = null;

        baojingView.setOnClickListener(null);
        baojingView = null;

        this.target = null;
    }
}
