/*
 * Binds MyQrCodeActivity's six view fields from the source view and forwards debounced clicks on
 * qr_img to the activity's no-argument onClick. unbind nulls those fields, detaches the listener
 * and clears the target; a second unbind throws.
 */
package com.welvevio.kqzcdriver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

public class MyQrCodeActivity_ViewBinding<T extends MyQrCodeActivity> implements Unbinder
{
  protected T target;
  
  private View qrImgView;
  
  @UiThread
  public MyQrCodeActivity_ViewBinding(final T target, View source)
  {
    this.target = target;
    
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
    target.nickName = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickName'", TextView.class);
    target.memberImgv = Utils.findRequiredViewAsType(source, R.id.member_imgv, "field 'memberImgv'", ImageView.class);
    target.memberNo = Utils.findRequiredViewAsType(source, R.id.member_no, "field 'memberNo'", TextView.class);
    // qr_img is looked up once, cast for the qrImg field, and kept as qrImgView so unbind can
    // detach its listener.
    View view = Utils.findRequiredView(source, R.id.qr_img, "field 'qrImg' and method 'onClick'");
    target.qrImg = Utils.castView(view, R.id.qr_img, "field 'qrImg'", ImageView.class);
    qrImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick();
      }
    });
    target.alert = Utils.findRequiredViewAsType(source, R.id.alert, "field 'alert'", TextView.class);
  }
  
  @Override
  @CallSuper
  public void unbind()
  {
    T target = this.target;
    // A null target means unbind already ran, so the fields and the listener are not touched
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    
    target.ivHead = null;
    target.nickName = null;
    target.memberImgv = null;
    target.memberNo = null;
    target.qrImg = null;
    target.alert = null;
    
    qrImgView.setOnClickListener(null);
    qrImgView = null;
    
    this.target = null;
  }
}
