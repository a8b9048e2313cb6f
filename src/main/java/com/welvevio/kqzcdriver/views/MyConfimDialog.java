/*
 * Asks the user to confirm a message with cancel and OK buttons and reports the choice to a
 * ButtonClick callback. Clicking a button does not dismiss the dialog, so the callback must close
 * it. Outside touches are ignored, while the back key still cancels.
 */
package com.welvevio.kqzcdriver.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;

public class MyConfimDialog extends Dialog implements View.OnClickListener {

    public String message;
    public ButtonClick callback;

    public interface ButtonClick{
        /**
         * button is 0 for cancel and 1 for OK.
         */
        void onResult(int button);
    }


	public MyConfimDialog(@NonNull Context context,
                          @NonNull String message,
                          @NonNull MyConfimDialog.ButtonClick callback) {
		super(context, R.style.myDialogStyle);
        this.message = message;
        this.callback = callback;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confim);
        TextView msgView= (TextView) findViewById(R.id.content);
        msgView.setText(message);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            // Only cancel and OK are registered, so any id other than cancel means OK.
            callback.onResult(v.getId() == R.id.cancel ? 0 : 1);
        }
    }


    @Override
    public void onBackPressed() {
        // Back cancels through the default behaviour without invoking the callback.
        super.onBackPressed();
    }
}
