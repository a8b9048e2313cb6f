/*
 * Attaches the four image slots, their titles and containers, and the upload button to an
 * UploadDriverRegiImageActivity. Each image view and the upload button get a debouncing click
 * listener that forwards to onViewClicked, which tells the slots apart by view id. The views that
 * carry listeners are kept in private fields so that unbind can detach them after clearing the
 * target's fields. The target field also guards against a second unbind.
 */
package com.welvevio.kqzcdriver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

public class UploadDriverRegiImageActivity_ViewBinding<T extends UploadDriverRegiImageActivity> implements Unbinder {
    /**
     * Set in the constructor and nulled at the end of unbind, where a null value means the
     * bindings were already cleared.
     */
    protected T target;
    private View ivImg1View;
    private View ivImg2View;
    private View ivImg3View;
    private View ivImg4View;
    private View uploadView;

    @UiThread
    public UploadDriverRegiImageActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.tvTitle1 = Utils.findRequiredViewAsType(source, R.id.tv_title_1, "field 'tvTitle1'", TextView.class);
        View buttonView;
        // findRequiredView fails at once if the layout lacks this id. castView then checks that
        // the view is an ImageView before assigning ivImg1, and the untyped reference is kept for
        // unbinding.
        buttonView = Utils.findRequiredView(source, R.id.iv_img_1, "field 'ivImg1' and method 'onViewClicked'");
        target.ivImg1 = Utils.castView(buttonView, R.id.iv_img_1, "field 'ivImg1'", ImageView.class);
        ivImg1View = buttonView;
        // Every slot listener calls the same onViewClicked with the tapped view, and the activity
        // maps that view's id to a slot index from 0 to 3.
        buttonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // Containers are bound as fields so the activity can hide the slots beyond its title
        // count.
        target.ll1 = Utils.findRequiredViewAsType(source, R.id.ll1, "field 'll1'", LinearLayout.class);
        target.tvTitle2 = Utils.findRequiredViewAsType(source, R.id.tv_title_2, "field 'tvTitle2'", TextView.class);
        buttonView = Utils.findRequiredView(source, R.id.iv_img_2, "field 'ivImg2' and method 'onViewClicked'");
        target.ivImg2 = Utils.castView(buttonView, R.id.iv_img_2, "field 'ivImg2'", ImageView.class);
        ivImg2View = buttonView;
        buttonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.ll2 = Utils.findRequiredViewAsType(source, R.id.ll2, "field 'll2'", LinearLayout.class);
        target.tvTitle3 = Utils.findRequiredViewAsType(source, R.id.tv_title_3, "field 'tvTitle3'", TextView.class);
        buttonView = Utils.findRequiredView(source, R.id.iv_img_3, "field 'ivImg3' and method 'onViewClicked'");
        target.ivImg3 = Utils.castView(buttonView, R.id.iv_img_3, "field 'ivImg3'", ImageView.class);
        ivImg3View = buttonView;
        buttonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.ll3 = Utils.findRequiredViewAsType(source, R.id.ll3, "field 'll3'", LinearLayout.class);
        target.tvTitle4 = Utils.findRequiredViewAsType(source, R.id.tv_title_4, "field 'tvTitle4'", TextView.class);
        buttonView = Utils.findRequiredView(source, R.id.iv_img_4, "field 'ivImg4' and method 'onViewClicked'");
        target.ivImg4 = Utils.castView(buttonView, R.id.iv_img_4, "field 'ivImg4'", ImageView.class);
        ivImg4View = buttonView;
        buttonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.ll4 = Utils.findRequiredViewAsType(source, R.id.ll4, "field 'll4'", LinearLayout.class);
        // The upload button has no field on the activity, so uploadView is the only reference kept
        // for removing its listener.
        buttonView = Utils.findRequiredView(source, R.id.bt_upload, "method 'onViewClicked'");
        uploadView = buttonView;
        buttonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call throws, because the first call set target to null at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.tvTitle1 = null;
        target.ivImg1 = null;
        target.ll1 = null;
        target.tvTitle2 = null;
        target.ivImg2 = null;
        target.ll2 = null;
        target.tvTitle3 = null;
        target.ivImg3 = null;
        target.ll3 = null;
        target.tvTitle4 = null;
        target.ivImg4 = null;
        target.ll4 = null;

        // The anonymous listeners capture the target, so detaching them stops these views from
        // holding the activity after unbind.
        ivImg1View.setOnClickListener(null);
        ivImg1View = null;
        ivImg2View.setOnClickListener(null);
        ivImg2View = null;
        ivImg3View.setOnClickListener(null);
        ivImg3View = null;
        ivImg4View.setOnClickListener(null);
        ivImg4View = null;
        uploadView.setOnClickListener(null);
        uploadView = null;

        this.target = null;
    }
}
