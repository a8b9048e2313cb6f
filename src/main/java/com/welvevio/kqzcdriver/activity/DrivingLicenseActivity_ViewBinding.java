/*
 * Connects a DrivingLicenseActivity to its layout. The constructor looks up each view by id,
 * stores it in the activity's fields, and routes clicks on the three image slots and the upload
 * button to onViewClicked. unbind undoes all of this and may run only once per binding.
 */
package com.welvevio.kqzcdriver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

public class DrivingLicenseActivity_ViewBinding<T extends DrivingLicenseActivity> implements Unbinder {
    protected T target;

    /**
     * These keep the clickable views, so unbind can detach their listeners after the target's
     * fields are cleared.
     */
    private View viewImg1;
    private View viewImg2;
    private View viewImg3;
    private View viewUpload;

    @UiThread
    public DrivingLicenseActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type. A
        // layout without any of these ids therefore fails during binding, not at first use.
        target.tvTitle1 = Utils.findRequiredViewAsType(source, R.id.tv_title_1, "field 'tvTitle1'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.iv_img_1, "field 'ivImg1' and method 'onViewClicked'");
        target.ivImg1 = Utils.castView(view, R.id.iv_img_1, "field 'ivImg1'", ImageView.class);
        viewImg1 = view;
        // ButterKnife's debouncing listener drops a click that arrives right after another. This
        // keeps a double tap from opening the picker or running submit twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked (v);
            }
        });
        target.tvTitle2 = Utils.findRequiredViewAsType(source, R.id.tv_title_2, "field 'tvTitle2'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_img_2, "field 'ivImg2' and method 'onViewClicked'");
        target.ivImg2 = Utils.castView(view, R.id.iv_img_2, "field 'ivImg2'", ImageView.class);
        viewImg2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked (v);
            }
        });
        target.etId = Utils.findRequiredViewAsType(source, R.id.et_id, "field 'etId'", EditText.class);
        target.etVin = Utils.findRequiredViewAsType(source, R.id.et_vin, "field 'etVin'", EditText.class);
        target.tvTitle3 = Utils.findRequiredViewAsType(source, R.id.tv_title_3, "field 'tvTitle3'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_img_3, "field 'ivImg3' and method 'onViewClicked'");
        target.ivImg3 = Utils.castView(view, R.id.iv_img_3, "field 'ivImg3'", ImageView.class);
        viewImg3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked (v);
            }
        });

        // The upload button gets no field in the activity. Only its click listener is attached.
        view = Utils.findRequiredView(source, R.id.bt_upload, "method 'onViewClicked'");
        viewUpload = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked (v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call fails here, because the first call ended by nulling target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvTitle1 = null;
        target.ivImg1 = null;
        target.tvTitle2 = null;
        target.ivImg2 = null;
        target.etId = null;
        target.etVin = null;
        target.tvTitle3 = null;
        target.ivImg3 = null;

        // Listeners are removed before the references are dropped, so the views no longer point
        // back at the activity.
        viewImg1.setOnClickListener(null);
        viewImg1 = null;

        viewImg2.setOnClickListener(null);
        viewImg2 = null;

        viewImg3.setOnClickListener(null);
        viewImg3 = null;

        viewUpload.setOnClickListener(null);
        viewUpload = null;

        this.target = null;
    }
}
