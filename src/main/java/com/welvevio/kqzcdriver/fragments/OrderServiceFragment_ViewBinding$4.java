package com.welvevio.kqzcdriver.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Routes startNavi clicks to the shared onClick. A rapid repeat tap may be dropped by the base
 * class.
 */
class OrderServiceFragment_ViewBinding$4 extends DebouncingOnClickListener {
	final OrderServiceFragment_ViewBinding binding;
	final OrderServiceFragment target;

	OrderServiceFragment_ViewBinding$4(final OrderServiceFragment_ViewBinding binding, final OrderServiceFragment target) {
		super();
		this.binding = binding;
		this.target = target;
	}

	@Override
	public void doClick(final View view) {
		this.target.onClick(view);
	}
}
