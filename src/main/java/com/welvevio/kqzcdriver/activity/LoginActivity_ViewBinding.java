/*
 * Connects LoginActivity's fields to the views in its layout and routes six clickable views to its
 * onClick. The constructor looks up each view by id, fails if one is absent or has the wrong type,
 * and keeps its own reference to every clickable view. unbind uses those references to detach the
 * listeners and null the activity's fields. It may be called only once per binding, after which
 * target is null.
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

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  /**
   * Clickable views are held here, separately from target's fields, so that unbind can remove
   * their listeners. getCheckCode is also stored on target, while the other five are kept only
   * here.
   */
  private View viewGetCheckCode;

  private View viewBtnLogin;

  private View viewLoginProtocol;

  private View viewLoginNo;

  private View viewLoginJoin;

  private View viewLoginGuide;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.etCarNo = Utils.findRequiredViewAsType(source, R.id.et_carNo, "field 'etCarNo'", EditText.class);
    // This view is both a field and a click target, so it is found once and then cast to TextView.
    view = Utils.findRequiredView(source, R.id.getCheckCode, "field 'getCheckCode' and method 'onClick'");
    target.getCheckCode = Utils.castView(view, R.id.getCheckCode, "field 'getCheckCode'", TextView.class);
    viewGetCheckCode = view;
    // Every listener forwards to target.onClick, which dispatches on the view id. The debouncing
    // base class drops repeat clicks that arrive before it re-enables itself after the previous
    // click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.etCheckCode = Utils.findRequiredViewAsType(source, R.id.et_CheckCode, "field 'etCheckCode'", EditText.class);
    target.checkCodeView = Utils.findRequiredView(source, R.id.checkCodeView, "field 'checkCodeView'");
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'onClick'");
    viewBtnLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_loginProtocol, "method 'onClick'");
    viewLoginProtocol = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_loginNo, "method 'onClick'");
    viewLoginNo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_loginJoin, "method 'onClick'");
    viewLoginJoin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_loginGuide, "method 'onClick'");
    viewLoginGuide = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etPhone = null;
    target.etCarNo = null;
    target.getCheckCode = null;
    target.etCheckCode = null;
    target.checkCodeView = null;

    viewGetCheckCode.setOnClickListener(null);
    viewGetCheckCode = null;

    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;

    viewLoginProtocol.setOnClickListener(null);
    viewLoginProtocol = null;

    viewLoginNo.setOnClickListener(null);
    viewLoginNo = null;

    viewLoginJoin.setOnClickListener(null);
    viewLoginJoin = null;

    viewLoginGuide.setOnClickListener(null);
    viewLoginGuide = null;
    this.target = null;
  }
}
