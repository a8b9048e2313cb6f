/*
 * Connects DebugActivity's view fields and four click targets to the inflated layout, and detaches
 * them again on unbind. The constructor looks up each view by ID and assigns it into the
 * activity's package-visible fields. It then wires submit, clear, start-test and test-sign to
 * onViewClicked, which switches on the clicked view's ID. The click views are kept in fields only
 * so that unbind can remove their listeners, and unbind may run only once per binding.
 */
package com.welvevio.kqzcdriver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

public class DebugActivity_ViewBinding<T extends DebugActivity> implements Unbinder {
    /**
     * Held until unbind; a null value marks bindings that are already cleared.
     */
    protected T target;

    private View submitView;
    private View clearView;
    private View startTestView;
    private View testSignView;

    @UiThread
    public DebugActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.cityCode = Utils.findRequiredViewAsType(source, R.id.cityCode, "field 'cityCode'", EditText.class);
        target.serverAddress = Utils.findRequiredViewAsType(source, R.id.ServerAddress, "field 'serverAddress'", EditText.class);
        target.serverAddress1 = Utils.findRequiredViewAsType(source, R.id.ServerAddress1, "field 'serverAddress1'", EditText.class);
        target.buildTime = Utils.findRequiredViewAsType(source, R.id.buildTime, "field 'buildTime'", TextView.class);
        target.socketAddress = Utils.findRequiredViewAsType(source, R.id.socketAddress, "field 'socketAddress'", EditText.class);
        target.lon = Utils.findRequiredViewAsType(source, R.id.lon, "field 'lon'", EditText.class);
        target.lat = Utils.findRequiredViewAsType(source, R.id.lat, "field 'lat'", EditText.class);
        target.h5BaseUrl = Utils.findRequiredViewAsType(source, R.id.h5_baseUrl, "field 'h5BaseUrl'", EditText.class);
        target.h5Token = Utils.findRequiredViewAsType(source, R.id.h5_token, "field 'h5Token'", EditText.class);
        target.h5CityCode = Utils.findRequiredViewAsType(source, R.id.h5_cityCode, "field 'h5CityCode'", EditText.class);
        target.h5Address = Utils.findRequiredViewAsType(source, R.id.h5_address, "field 'h5Address'", EditText.class);
        target.headverVersion = Utils.findRequiredViewAsType(source, R.id.headerVersion, "field 'headverVersion'", EditText.class);
        target.emulator = Utils.findRequiredViewAsType(source, R.id.emulator, "field 'emulator'", EditText.class);

        // All four buttons share onViewClicked. DebouncingOnClickListener drops further clicks
        // until it re-enables itself on the main thread, so a fast double tap on submit does not
        // start two saves.
        View view;
        view = Utils.findRequiredView(source, R.id.submit, "method 'onViewClicked'");
        submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.clear, "method 'onViewClicked'");
        clearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.startTest, "method 'onViewClicked'");
        startTestView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.testSign, "method 'onViewClicked'");
        testSignView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind finds target null and throws instead of running twice.
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Nulling the fields stops the activity from holding references to the view hierarchy
        // after unbinding.
        target.cityCode = null;
        target.serverAddress = null;
        target.serverAddress1 = null;
        target.buildTime = null;
        target.socketAddress = null;
        target.lon = null;
        target.lat = null;
        target.h5BaseUrl = null;
        target.h5Token = null;
        target.h5CityCode = null;
        target.h5Address = null;
        target.headverVersion = null;
        target.emulator = null;

        // Listeners are removed before the views are dropped, so the views stop referencing the
        // activity through the anonymous listeners.
        submitView.setOnClickListener(null);
        submitView = null;
        clearView.setOnClickListener(null);
        clearView = null;
        startTestView.setOnClickListener(null);
        startTestView = null;
        testSignView.setOnClickListener(null);
        testSignView = null;

        this.target = null;
    }
}
