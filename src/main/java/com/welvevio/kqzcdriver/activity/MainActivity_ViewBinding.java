/*
 * Binds MainActivity's layout to the activity. The constructor looks up each view by id in the
 * source view, stores six of them in the target's fields, and attaches a debounced click listener
 * to fifteen views. Every one of those listeners forwards to the same target.onClick(View). The
 * clicked views are also kept in private fields so unbind can later detach their listeners. unbind
 * reverses the constructor's work and may run only once; a second call throws.
 */
package com.welvevio.kqzcdriver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

/**
 * The type parameter lets a subclass of MainActivity reuse this binding; the target is held until
 * unbind clears it.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder
{
  /**
   * Non-null from construction until unbind, which uses null here to detect a repeated call.
   */
  protected T target;
  
  /**
   * Each of these holds a view that received a click listener, kept only so unbind can remove that
   * listener; views bound only as target fields are not kept here.
   */
  private View stateView;
  private View avatarView;
  private View moreMessageView;
  private View acceptSetView;
  private View hezuoRlView;
  private View systemMsgRlView;
  private View qrView;
  private View userPolicyRlView;
  private View imgvMyselfView;
  private View rlImageViewHeaderView;
  private View personPurseRlView;
  private View personOrderRlView;
  private View invitaionFrientRlView;
  private View personContactServiceRlView;
  private View settingRlView;
  
  /**
   * Runs on the UI thread. findRequiredView fails with the quoted description when an id is
   * missing from source, so binding stops at the first absent view.
   */
  @UiThread
  public MainActivity_ViewBinding(final T target, View source)
  {
    this.target = target;
    
    View view;
    // btn_state is both a field and a click source, so it is looked up once as a plain View, then
    // cast to Button for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.btn_state, "field 'state' and method 'onClick'");
    target.state = Utils.castView(view, R.id.btn_state, "field 'state'", Button.class);
    stateView = view;
    // All listeners call the same onClick(View) with the clicked view, which is how the activity
    // tells the fifteen click sources apart; the debouncing base class suppresses rapid repeat
    // clicks.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageViewHeader, "field 'avatar' and method 'onClick'");
    target.avatar = Utils.castView(view, R.id.imageViewHeader, "field 'avatar'", ImageView.class);
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    // These four views are only assigned to fields and get no listener; hezuo_ll, bound as a plain
    // View, is a different id from hezuo_rl, which becomes a click source below.
    target.nickName = Utils.findRequiredViewAsType(source, R.id.textViewName, "field 'nickName'", TextView.class);
    target.hezuo = Utils.findRequiredView(source, R.id.hezuo_ll, "field 'hezuo'");
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.acceptOrderModel = Utils.findRequiredViewAsType(source, R.id.acceptOrderModel, "field 'acceptOrderModel'", TextView.class);
    // From here on each view is only a click source, so no target field is set and the description
    // names only the method.
    view = Utils.findRequiredView(source, R.id.moreMessage, "method 'onClick'");
    moreMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.acceptSet, "method 'onClick'");
    acceptSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.hezuo_rl, "method 'onClick'");
    hezuoRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.system_msg_rl, "method 'onClick'");
    systemMsgRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.qr, "method 'onClick'");
    qrView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_policy_rl, "method 'onClick'");
    userPolicyRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgv_myself, "method 'onClick'");
    imgvMyselfView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    // rl_imageViewHeader is a separate click source from imageViewHeader, the avatar bound above;
    // a tap on each reaches onClick with its own view.
    view = Utils.findRequiredView(source, R.id.rl_imageViewHeader, "method 'onClick'");
    rlImageViewHeaderView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.person_purse_rl, "method 'onClick'");
    personPurseRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.person_order_rl, "method 'onClick'");
    personOrderRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.invitaion_frient_rl, "method 'onClick'");
    invitaionFrientRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.person_contact_service_rl, "method 'onClick'");
    personContactServiceRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_rl, "method 'onClick'");
    settingRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
  }
  
  /**
   * Because of CallSuper, an overriding subclass must call this. It nulls the six target fields,
   * removes all fifteen click listeners, and drops its own view references.
   */
  @Override
  @CallSuper
  public void unbind()
  {
    T target = this.target;
    // Reading this.target into a local lets the null check reject a second unbind before any view
    // field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    
    target.state = null;
    target.avatar = null;
    target.nickName = null;
    target.hezuo = null;
    target.drawerLayout = null;
    target.acceptOrderModel = null;
    
    // Each listener is removed before its stored view is cleared, because afterwards the reference
    // needed to reach that view is gone.
    stateView.setOnClickListener(null);
    stateView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
    moreMessageView.setOnClickListener(null);
    moreMessageView = null;
    acceptSetView.setOnClickListener(null);
    acceptSetView = null;
    hezuoRlView.setOnClickListener(null);
    hezuoRlView = null;
    systemMsgRlView.setOnClickListener(null);
    systemMsgRlView = null;
    qrView.setOnClickListener(null);
    qrView = null;
    userPolicyRlView.setOnClickListener(null);
    userPolicyRlView = null;
    imgvMyselfView.setOnClickListener(null);
    imgvMyselfView = null;
    rlImageViewHeaderView.setOnClickListener(null);
    rlImageViewHeaderView = null;
    personPurseRlView.setOnClickListener(null);
    personPurseRlView = null;
    personOrderRlView.setOnClickListener(null);
    personOrderRlView = null;
    invitaionFrientRlView.setOnClickListener(null);
    invitaionFrientRlView = null;
    personContactServiceRlView.setOnClickListener(null);
    personContactServiceRlView = null;
    settingRlView.setOnClickListener(null);
    settingRlView = null;
    
    // Cleared last, so a later unbind call fails the check above instead of reaching the already
    // nulled view fields.
    this.target = null;
  }
}
