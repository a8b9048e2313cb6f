/*
 * Binds four views from the inflated layout into the activity's fields and routes clicks on the
 * photo, both date rows and the upload button to onViewClicked. The constructor does all the
 * lookups once. unbind reverses them and may run only once; a second call throws
 * IllegalStateException.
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

public class NetDriverLicenseActivity_ViewBinding<T extends NetDriverLicenseActivity> implements Unbinder {
    protected T target;

    /**
     * The clickable views are kept so unbind can remove their listeners.
     */
    private View imageView;
    private View validDateView;
    private View startDateView;
    private View uploadView;

    @UiThread
    public NetDriverLicenseActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredView throws when the id is absent, and the description text names the field
        // and method in that error. iv_img_1 is both a bound field and a click target.
        View imageViewHolder = Utils.findRequiredView(source, R.id.iv_img_1, "field 'ivImg1' and method 'onViewClicked'");
        target.ivImg1 = Utils.castView(imageViewHolder, R.id.iv_img_1, "field 'ivImg1'", ImageView.class);
        imageView=imageViewHolder;
        // A debouncing listener ignores rapid repeated clicks, so a quick double tap reaches
        // onViewClicked once.
        imageViewHolder.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        // The number field is looked up under et_part1_id, which must exist in the layout this
        // activity inflates.
        target.etId = Utils.findRequiredViewAsType(source, R.id.et_part1_id, "field 'etId'", EditText.class);
        target.tvValidDateValue = Utils.findRequiredViewAsType(source, R.id.tv_valid_date_value, "field 'tvValidDateValue'", TextView.class);
        target.tvStartDateValue = Utils.findRequiredViewAsType(source, R.id.tv_start_date_value, "field 'tvStartDateValue'", TextView.class);
        validDateView = Utils.findRequiredView(source, R.id.tv_valid_date, "method 'onViewClicked'");
        validDateView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        startDateView = Utils.findRequiredView(source, R.id.tv_start_date, "method 'onViewClicked'");
        startDateView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        uploadView = Utils.findRequiredView(source, R.id.bt_upload, "method 'onViewClicked'");
        uploadView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // Nulls the view fields and click listeners so neither the activity nor this binding keeps
        // holding the views.
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.ivImg1 = null;
        target.etId = null;
        target.tvValidDateValue = null;
        target.tvStartDateValue = null;

        imageView.setOnClickListener(null);
        imageView = null;
        validDateView.setOnClickListener(null);
        validDateView = null;
        startDateView.setOnClickListener(null);
        startDateView = null;
        uploadView.setOnClickListener(null);
        uploadView = null;

        this.target = null;
    }
}
