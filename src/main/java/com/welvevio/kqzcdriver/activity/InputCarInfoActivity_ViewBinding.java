/*
 * Binds InputCarInfoActivity to its layout. The constructor stores the five form views on the
 * target and sends clicks on the date row and the upload button through debouncing listeners to
 * target.onViewClicked, which switches on the view id. unbind clears the fields and listeners, and
 * throws if it is called a second time.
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

public class InputCarInfoActivity_ViewBinding<T extends InputCarInfoActivity> implements Unbinder {

  protected T target;

  private View selectDateView;

  private View uploadView;

  @UiThread
  public InputCarInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is absent from the layout or the view has another
    // type, naming the field in its message.
    target.etType = Utils.findRequiredViewAsType(source, R.id.et_type, "field 'etType'", EditText.class);
    target.etStyle = Utils.findRequiredViewAsType(source, R.id.et_style, "field 'etStyle'", EditText.class);
    target.etColor = Utils.findRequiredViewAsType(source, R.id.et_color, "field 'etColor'", EditText.class);
    target.etId = Utils.findRequiredViewAsType(source, R.id.et_id, "field 'etId'", EditText.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ll_selectDate, "method 'onViewClicked'");
    selectDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Both clickable views share one handler. Keeping each in its own field lets unbind detach
    // them separately.
    view = Utils.findRequiredView(source, R.id.bt_upload, "method 'onViewClicked'");
    uploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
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
    // A null target marks a finished unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etType = null;
    target.etStyle = null;
    target.etColor = null;
    target.etId = null;
    target.tvDate = null;

     selectDateView.setOnClickListener(null);
     selectDateView = null;
     uploadView.setOnClickListener(null);
     uploadView = null;
     this.target = null;
  }
}
