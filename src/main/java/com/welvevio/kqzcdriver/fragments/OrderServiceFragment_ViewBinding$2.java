package com.welvevio.kqzcdriver.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Routes cancel clicks to the shared onClick. The debouncing base class may drop a rapid repeat
 * tap.
 */
class OrderServiceFragment_ViewBinding$2 extends DebouncingOnClickListener {
	final OrderServiceFragment_ViewBinding binding;
	final OrderServiceFragment target;

	OrderServiceFragment_ViewBinding$2(final OrderServiceFragment_ViewBinding binding, final OrderServiceFragment target) {
		super();
		this.binding = binding;
		this.target = target;
	}

	@Override
	public void doClick(final View view) {
		this.target.onClick(view);
	}
}
