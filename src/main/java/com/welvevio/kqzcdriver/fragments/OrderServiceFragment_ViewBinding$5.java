package com.welvevio.kqzcdriver.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Routes moveToLocation clicks to the fragment's shared onClick, which distinguishes the source by
 * view id.
 */
class OrderServiceFragment_ViewBinding$5 extends DebouncingOnClickListener {
	final OrderServiceFragment_ViewBinding binding;
	final OrderServiceFragment target;

	OrderServiceFragment_ViewBinding$5(final OrderServiceFragment_ViewBinding binding, final OrderServiceFragment target) {
		super();
		this.binding = binding;
		this.target = target;
	}

	@Override
	public void doClick(final View view) {
		this.target.onClick(view);
	}
}
