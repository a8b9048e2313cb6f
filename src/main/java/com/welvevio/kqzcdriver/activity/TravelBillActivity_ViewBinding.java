/*
 * Binds the bill screen's views into a TravelBillActivity and routes taps on the gopay and ok
 * views to its onClick. The constructor looks up each required view by id and assigns it to the
 * matching field on the target. It keeps the two clickable views so that unbind can detach their
 * listeners after clearing every field it set. Construct one binding per inflated layout and call
 * unbind at most once.
 */
package com.welvevio.kqzcdriver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.views.NoScrollListView;

public class TravelBillActivity_ViewBinding<T extends TravelBillActivity> implements Unbinder {
    /**
     * Non-null from construction until the end of unbind, where a null value is how a second call
     * is detected.
     */
    protected T target;
    private View gopayView;
    private View okView;

    @UiThread
    public TravelBillActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.time_dis = Utils.findRequiredViewAsType(source, R.id.tv_time_dis, "field 'time_dis'", TextView.class);
        target.total = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'total'", TextView.class);
        target.qianfei = Utils.findRequiredViewAsType(source, R.id.tv_qianfei, "field 'qianfei'", TextView.class);
        target.moneyList = Utils.findRequiredViewAsType(source, R.id.moneyList, "field 'moneyList'", NoScrollListView.class);
        View buttonView;
        // This view is both stored in the gopay field and wired for clicks, so its reference is
        // also kept in gopayView for listener removal.
        buttonView = Utils.findRequiredView(source, R.id.gopay, "field 'gopay' and method 'onClick'");
        target.gopay = buttonView;
        gopayView = buttonView;
        // The debouncing listener forwards the tap to the activity's shared onClick, which tells
        // the buttons apart by the view passed in.
        buttonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
        target.qianfeiView = Utils.findRequiredView(source, R.id.ll_qianfei, "field 'qianfeiView'");
        // The ok view has no field on the target and is bound only for its click, so okView is the
        // only reference to it held here.
        buttonView = Utils.findRequiredView(source, R.id.ok, "method 'onClick'");
        okView = buttonView;
        buttonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A repeated unbind throws instead of touching the views a second time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.time_dis = null;
        target.total = null;
        target.qianfei = null;
        target.moneyList = null;
        target.gopay = null;
        target.divider = null;
        target.qianfeiView = null;

        // The anonymous listeners capture the target, so removing them lets these views stop
        // holding the activity.
        gopayView.setOnClickListener(null);
        gopayView = null;
        okView.setOnClickListener(null);
        okView = null;

        this.target = null;
    }
}
