package com.welvevio.kqzcdriver.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Routes alreadyGo clicks to the fragment's shared onClick, which must tell views apart by id.
 */
class OrderServiceFragment_ViewBinding$1 extends DebouncingOnClickListener {
	final OrderServiceFragment_ViewBinding binding;
	final OrderServiceFragment target;

	OrderServiceFragment_ViewBinding$1(final OrderServiceFragment_ViewBinding binding, final OrderServiceFragment target) {
		super();
		this.binding = binding;
		this.target = target;
	}

	@Override
	public void doClick(final View view) {
		this.target.onClick(view);
	}
}
