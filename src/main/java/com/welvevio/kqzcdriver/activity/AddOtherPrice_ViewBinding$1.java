package com.welvevio.kqzcdriver.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards OK clicks to AddOtherPrice.onClick. The debouncing base class drops a repeat click that
 * arrives before the first one is handled.
 */
class AddOtherPrice_ViewBinding$1 extends DebouncingOnClickListener {
  final AddOtherPrice_ViewBinding binding;
  final AddOtherPrice price;

  AddOtherPrice_ViewBinding$1(AddOtherPrice_ViewBinding binding, AddOtherPrice price) {
    this.binding = binding;
    this.price = price;
  }

  @Override
  public void doClick(View finder) {
    price.onClick();
  }
}
