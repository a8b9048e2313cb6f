/*
 * Butter Knife binding for CheckAcceptOrderActivity: the constructor looks up each bound view in
 * source, casts it to the field's type and assigns it to the target. The five clickable views also
 * get a debouncing listener that forwards to target.onClick, and they are kept here so unbind can
 * detach them. unbind clears the target's fields, removes the listeners and drops the target, so a
 * second call throws IllegalStateException.
 */
package com.welvevio.kqzcdriver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

public class CheckAcceptOrderActivity_ViewBinding<T extends CheckAcceptOrderActivity>
  implements Unbinder
{
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  protected T target;
  /**
   * The clickable views are kept only so unbind can remove their listeners.
   */
  private View progressImgView;
  private View progressHintView;
  private View netCheckView;
  private View locationCheckView;
  private View acceptOrderCheckView;

  @UiThread
  public CheckAcceptOrderActivity_ViewBinding(final T target, View source)
  {
    this.target = target;
    // findRequiredView throws when the id is missing from the layout; the description names the
    // field and method for that error message.
    View view = Utils.findRequiredView(source, R.id.progressImg, "field 'progressImg' and method 'onClick'");
    // castView checks that the view really is an ImageView before the field is assigned.
    target.progressImg = Utils.castView(view, R.id.progressImg, "field 'progressImg'", ImageView.class);
    progressImgView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not run onClick
    // twice; the view is passed through so onClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.progressHint, "field 'progressHint' and method 'onClick'");
    target.progressHint = Utils.castView(view, R.id.progressHint, "field 'progressHint'", TextView.class);
    progressHintView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.netCheck, "field 'netCheck' and method 'onClick'");
    target.netCheck = Utils.castView(view, R.id.netCheck, "field 'netCheck'", RelativeLayout.class);
    netCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.locationCheck, "field 'locationCheck' and method 'onClick'");
    target.locationCheck = Utils.castView(view, R.id.locationCheck, "field 'locationCheck'", RelativeLayout.class);
    locationCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.acceptOrderCheck, "field 'acceptOrderCheck' and method 'onClick'");
    target.acceptOrderCheck = Utils.castView(view, R.id.acceptOrderCheck, "field 'acceptOrderCheck'", RelativeLayout.class);
    acceptOrderCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    // These icons have no click handler, so they are only looked up and cast, and no listener has
    // to be removed for them later.
    target.netCheckImg = Utils.findRequiredViewAsType(source, R.id.netCheckImg, "field 'netCheckImg'", ImageView.class);
    target.locationCheckImg = Utils.findRequiredViewAsType(source, R.id.locationCheckImg, "field 'locationCheckImg'", ImageView.class);
    target.acceptOrderCheckImg = Utils.findRequiredViewAsType(source, R.id.acceptOrderCheckImg, "field 'acceptOrderCheckImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    // A null target means bindings were already cleared, and a second unbind fails instead of
    // running on null views.
    T t = target;
    if (t == null)
      throw new IllegalStateException("Bindings already cleared.");
    t.progressImg = null;
    t.progressHint = null;
    t.netCheck = null;
    t.locationCheck = null;
    t.acceptOrderCheck = null;
    t.netCheckImg = null;
    t.locationCheckImg = null;
    t.acceptOrderCheckImg = null;
    // Removing the listeners drops the anonymous classes that hold target, so the views no longer
    // keep the activity reachable through them.
    progressImgView.setOnClickListener(null);
    progressImgView = null;
    progressHintView.setOnClickListener(null);
    progressHintView = null;
    netCheckView.setOnClickListener(null);
    netCheckView = null;
    locationCheckView.setOnClickListener(null);
    locationCheckView = null;
    acceptOrderCheckView.setOnClickListener(null);
    acceptOrderCheckView = null;
    target = null;
  }
}
