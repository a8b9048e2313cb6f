/*
 * Binds InputDriverInfoActivity to its layout. The constructor stores the avatar image, name, ID
 * and date views on the target. It sends clicks on the avatar row, the date row and the upload
 * button through debouncing listeners to target.onViewClicked. unbind undoes both steps and throws
 * if the bindings were already cleared.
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

public class InputDriverInfoActivity_ViewBinding<T extends InputDriverInfoActivity> implements Unbinder {

  protected T target;

  private View avatarView;

  private View dateView;

  private View uploadView;

  @UiThread
  public InputDriverInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type, so the
    // layout must contain all four views.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.etId = Utils.findRequiredViewAsType(source, R.id.et_id, "field 'etId'", EditText.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    View view;
    // The clickable views are kept in fields only so that unbind can remove their listeners.
    // DebouncingOnClickListener drops a click that arrives while the previous one is still being
    // handled.
    view = Utils.findRequiredView(source, R.id.ll_avatar, "method 'onViewClicked'");
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_selectDate, "method 'onViewClicked'");
    dateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivAvatar = null;
    target.etName = null;
    target.etId = null;
    target.tvDate = null;

     // Removing the listeners releases the references they hold to the target, and after this the
     // binding cannot be reused.
     avatarView.setOnClickListener(null);
     avatarView = null;
     dateView.setOnClickListener(null);
     dateView = null;
     uploadView.setOnClickListener(null);
     uploadView = null;
     this.target = null;
  }
}
