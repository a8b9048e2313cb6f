/*
 * Binds the views of the second driver-join step to a DriverJoinStepTwo target by resource ID. The
 * constructor looks up each required view, casts it and stores it in the target's fields. It
 * routes the registered-time row and the next-step button to the target's single onClick handler
 * through debouncing listeners. unbind reverses all of this and can succeed only once per binding.
 */
package com.welvevio.kqzcdriver.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

/**
 * T is bounded by DriverJoinStepTwo so the binding can assign the target's view fields directly,
 * which therefore cannot be private.
 */
public class DriverJoinStepTwo_ViewBinding<T extends DriverJoinStepTwo> implements Unbinder {
    protected T target;
    /**
     * Keeps the two clickable views so unbind can detach their listeners after the target's own
     * fields have been nulled.
     */
    private View rlRegisteredTimeView,nextStepView;

    @UiThread
    public DriverJoinStepTwo_ViewBinding(final T target, View view) {
        this.target = target;

        target.carBrand = Utils.findRequiredViewAsType(view, R.id.carBrand, "field 'carBrand'", EditText.class);
        target.carModel = Utils.findRequiredViewAsType(view, R.id.carModel, "field 'carModel'", EditText.class);
        target.carColor = Utils.findRequiredViewAsType(view, R.id.carColor, "field 'carColor'", EditText.class);
        target.carID = Utils.findRequiredViewAsType(view, R.id.carID, "field 'carID'", EditText.class);
        target.carRegisterTime = Utils.findRequiredViewAsType(view, R.id.carRegisterTime, "field 'carRegisterTime'", TextView.class);
        // The description string names both the field and the click method, so a missing-view
        // error from Utils identifies everything that depends on this ID.
        View viewByID = Utils.findRequiredView(view, R.id.rlRegisteredTime, "field 'rlRegisteredTime' and method 'onClick'");
        target.rlRegisteredTime = Utils.castView(viewByID, R.id.rlRegisteredTime, "field 'rlRegisteredTime'", RelativeLayout.class);
        rlRegisteredTimeView = viewByID;
        // A debouncing listener ignores a click that arrives while an earlier one is still being
        // handled, so a quick double tap reaches target.onClick once.
        viewByID.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        View viewByID2 = Utils.findRequiredView(view, R.id.nextStep, "field 'nextStep' and method 'onClick'");
        target.nextStep = Utils.castView(viewByID2, R.id.nextStep, "field 'nextStep'", Button.class);
        nextStepView = viewByID2;
        viewByID2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind has already run, so a second call fails loudly instead of
        // silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.carBrand = null;
            target.carModel = null;
            target.carColor = null;
            target.carID = null;
            target.carRegisterTime = null;
            target.rlRegisteredTime = null;
            target.nextStep = null;
            // Listeners are removed before the references are dropped because the anonymous
            // listeners capture target and would otherwise keep it reachable from the views.
            this.rlRegisteredTimeView.setOnClickListener(null);
            this.rlRegisteredTimeView = null;
            this.nextStepView.setOnClickListener(null);
            this.nextStepView = null;
            this.target = null;
        }
    }
}
