/*
 * Connects AppointmentOrderActivity's empty view to its onClick method and removes that link on
 * unbind; ButterKnife.bind in BaseActivity.onCreate creates it for the activity.
 */
package com.welvevio.kqzcdriver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

public class AppointmentOrderActivity_ViewBinding<T extends AppointmentOrderActivity> implements Unbinder {

    protected T target;

    private View sourceView;

    @UiThread
    public AppointmentOrderActivity_ViewBinding(final T target, View source) {

        this.target = target;

        // Binding fails here if the layout has no empty_view.
        sourceView = Utils.findRequiredView(source, R.id.empty_view, "method 'onClick'");
        // DebouncingOnClickListener drops rapid repeat taps before calling target.onClick.
        sourceView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClick();
            }

        });

    }

    @CallSuper
    @Override
    public void unbind() {

        // target is cleared at the end of the first unbind, so a second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        sourceView.setOnClickListener(null);
        sourceView = null;

        this.target = null;
    }

}
