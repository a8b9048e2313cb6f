/*
 * Lets the user edit the server address. The input is pre-filled with the static
 * KQDriverApplication.serverAddress. On OK the trimmed text replaces that value in memory, is
 * saved under the "address" preference, and the screen closes.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvevio.kqzcdriver.KQDriverApplication;
import com.welvevio.kqzcdriver.R;
import com.lyuzhuo.prefs.AppInitializer;

public class InputAddressActivity extends SuperActivity {

	private EditText addressInput;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_address);
		initViews();
	}

	private void initScreenMetrics() {
		initBackButton();
		showTitle("设置服务器地址");
	}


	private void onDownloadFailed() {
		addressInput = (EditText) findViewById(R.id.editTextAddress);
		okButton = (Button) findViewById(R.id.buttonOk);
		okButton.setOnClickListener(this);
		addressInput.setText(KQDriverApplication.serverAddress);
	}

	@Override
	public void initViews() {
		initScreenMetrics();
		onDownloadFailed();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == okButton) {
			// Only leading and trailing whitespace is removed; an empty field stores an empty
			// string, because no further check follows.
			KQDriverApplication.serverAddress = addressInput.getText().toString().trim();
			AppInitializer.writePref(this, "address", KQDriverApplication.serverAddress);
			finish();
		}
	}
}
