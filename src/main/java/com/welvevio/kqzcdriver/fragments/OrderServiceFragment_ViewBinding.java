/*
 * Looks up the order-service views in a source view, stores them in the target fragment's fields
 * and sends clicks on six of them to the fragment's onClick through debouncing listeners. The
 * constructor does all the binding. unbind reverses it by nulling the fields and detaching each
 * listener, and it may run only once.
 */
package com.welvevio.kqzcdriver.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

/**
 * Keeps each clickable view in its own field so unbind can detach its listener, including the four
 * views the fragment has no field for.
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
    // Each required lookup fails inside Utils when the id is absent from source, so the layout
    // must contain every id bound here.
    target.clientAvatar = Utils.findRequiredViewAsType(source, R.id.clientAvatar, "field 'clientAvatar'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.alreadyGo, "field 'alreadyGo' and method 'onClick'");
    // The same view serves as the fragment's alreadyGo field, cast to TextView, and as a click
    // source.
    target.alreadyGo = Utils.castView(view, R.id.alreadyGo, "field 'alreadyGo'", TextView.class);
    viewAlreadyGo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.countTime = Utils.findRequiredViewAsType(source, R.id.countTime, "field 'countTime'", TextView.class);
    target.alertMsg = Utils.findRequiredViewAsType(source, R.id.alertMsg, "field 'alertMsg'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onClick'");
    // cancel is stored as a plain View, so no cast is needed here.
    target.cancel = view;
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.fromAddress = Utils.findRequiredViewAsType(source, R.id.fromAddress, "field 'fromAddress'", TextView.class);
    target.endAddress = Utils.findRequiredViewAsType(source, R.id.endAddress, "field 'endAddress'", TextView.class);
    // From here on, the views only get a listener and the fragment holds no reference to them.
    view = Utils.findRequiredView(source, R.id.call, "method 'onClick'");
    viewCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.startNavi, "method 'onClick'");
    viewStartNavi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.moveToLocation, "method 'onClick'");
    viewMoveToLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.zoomSpan, "method 'onClick'");
    viewZoomSpan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of dereferencing the nulled
    // view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.clientAvatar = null;
    target.alreadyGo = null;
    target.countTime = null;
    target.alertMsg = null;
    target.cancel = null;
    target.fromAddress = null;
    target.endAddress = null;

    // Listeners are cleared before the views are dropped, so the views no longer hold the
    // anonymous listeners that capture target.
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

    // Nulling target last marks the binding as cleared for the check at the top.
    this.target = null;
  }
}
