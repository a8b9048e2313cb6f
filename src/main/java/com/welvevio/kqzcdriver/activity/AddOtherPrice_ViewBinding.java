/*
 * Butter Knife binding for AddOtherPrice. The constructor fills the four EditText fields from the
 * layout and routes confirm-button clicks to target.onClick(), and unbind() undoes both.
 */
package com.welvevio.kqzcdriver.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

public class AddOtherPrice_ViewBinding<T extends AddOtherPrice> implements Unbinder {
  protected T target;

  private View buttonOkView;

  /**
   * Every lookup is required, so a missing id, or a view of another type, makes the binding fail
   * here instead of leaving a null field.
   */
  public AddOtherPrice_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.speedPrice = Utils.findRequiredViewAsType(source, R.id.speedPrice, "field 'speedPrice'", EditText.class);
    target.paringPrice = Utils.findRequiredViewAsType(source, R.id.paringPrice, "field 'paringPrice'", EditText.class);
    target.otherPrice = Utils.findRequiredViewAsType(source, R.id.otherPrice, "field 'otherPrice'", EditText.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.editText3, "field 'content'", EditText.class);
    view = Utils.findRequiredView(source, R.id.buttonOk, "method 'onClick'");
    buttonOkView = view;
    // The debouncing listener drops a click that follows another too closely, which keeps a double
    // tap from running onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() is an error rather than a no-op, because target is nulled at the end of
    // the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.speedPrice = null;
    target.paringPrice = null;
    target.otherPrice = null;
    target.content = null;

    buttonOkView.setOnClickListener(null);
    buttonOkView = null;

    this.target = null;
  }
}
