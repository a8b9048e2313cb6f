/*
 * Shows a notice with a title, content text and a close button. Outside touches are ignored.
 * updateContent rewrites both texts in place on a dialog that has already been created.
 */
package com.welvevio.kqzcdriver.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;

public class NoticeDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private String content, title;
	private TextView contentView,titleView;

	public NoticeDialog(Context context, String title, String content) {
		super(context, R.style.myDialogStyle);
        this.context = context;
        this.title = title;
		this.content = content;
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_dialog);
        contentView = (TextView) findViewById(R.id.msgContent);
        titleView = (TextView) findViewById(R.id.title);
        contentView.setText(content);
        titleView.setText(title);
        findViewById(R.id.close).setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }

	/**
	 * The views are set in onCreate, so calling this before the first show fails on null views.
	 */
	public void updateContent(String title, String content) {
		this.content = content;
		this.title = title;
		contentView.setText(content);
		titleView.setText(title);
	}

    @Override
    public void onClick(View v) {
    	// Only the close button is registered, so any click dismisses.
    	this.dismiss();
    }
}
