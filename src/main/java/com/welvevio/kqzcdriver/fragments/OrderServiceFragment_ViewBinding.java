package com.welvevio.kqzcdriver.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

/**
 * Binds the fragment's views and click handlers when constructed and releases them in unbind. One
 * instance serves one bind/unbind cycle.
 */
public class OrderServiceFragment_ViewBinding<T extends OrderServiceFragment> implements Unbinder {
  protected T target;

  private View viewCancel;

  private View viewAlreadyGo;

  private View viewMoveToLocation;

  private View viewStartNavi;

  private View viewZoomSpan;

  private View viewCall;

  public OrderServiceFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from source, so the layout must contain
    // every view named here.
    target.clientAvatar = Utils.findRequiredViewAsType(source, R.id.clientAvatar, "field 'clientAvatar'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.alreadyGo, "field 'alreadyGo' and method 'onClick'");
    target.alreadyGo = Utils.castView(view, R.id.alreadyGo, "field 'alreadyGo'", TextView.class);
    viewAlreadyGo = view;
    view.setOnClickListener(new OrderServiceFragment_ViewBinding$1(this, target));
    target.countTime = Utils.findRequiredViewAsType(source, R.id.countTime, "field 'countTime'", TextView.class);
    target.alertMsg = Utils.findRequiredViewAsType(source, R.id.alertMsg, "field 'alertMsg'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onClick'");
    // cancel is stored as a plain View without a cast, so any view type under that id is accepted.
    target.cancel = view;
    viewCancel = view;
    view.setOnClickListener(new OrderServiceFragment_ViewBinding$2(this, target));
    target.fromAddress = Utils.findRequiredViewAsType(source, R.id.fromAddress, "field 'fromAddress'", TextView.class);
    target.endAddress = Utils.findRequiredViewAsType(source, R.id.endAddress, "field 'endAddress'", TextView.class);
    // These four views get a listener but no target field. The references are kept only so unbind
    // can detach the listeners.
    view = Utils.findRequiredView(source, R.id.call, "method 'onClick'");
    viewCall = view;
    view.setOnClickListener(new OrderServiceFragment_ViewBinding$3(this, target));
    view = Utils.findRequiredView(source, R.id.startNavi, "method 'onClick'");
    viewStartNavi = view;
    view.setOnClickListener(new OrderServiceFragment_ViewBinding$4(this, target));
    view = Utils.findRequiredView(source, R.id.moveToLocation, "method 'onClick'");
    viewMoveToLocation = view;
    view.setOnClickListener(new OrderServiceFragment_ViewBinding$5(this, target));
    view = Utils.findRequiredView(source, R.id.zoomSpan, "method 'onClick'");
    viewZoomSpan = view;
    view.setOnClickListener(new OrderServiceFragment_ViewBinding$6(this, target));
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.clientAvatar = null;
    target.alreadyGo = null;
    target.countTime = null;
    target.alertMsg = null;
    target.cancel = null;
    target.fromAddress = null;
    target.endAddress = null;

    // Each listener holds the fragment, so detaching them stops the views from keeping it
    // reachable.
    viewAlreadyGo.setOnClickListener(null);
    viewAlreadyGo = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewCall.setOnClickListener(null);
    viewCall = null;
    viewStartNavi.setOnClickListener(null);
    viewStartNavi = null;
    viewMoveToLocation.setOnClickListener(null);
    viewMoveToLocation = null;
    viewZoomSpan.setOnClickListener(null);
    viewZoomSpan = null;

    this.target = null;
  }
}
