package com.welvevio.kqzcdriver.activity.myself;

import android.view.View;

/**
 * The confirm button checks the gift's amount and phone and sends it.
 */
class ConfirmClickListener implements View.OnClickListener {
    private final GivingActivity activity;

    ConfirmClickListener(GivingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showErrorOrDefault();
    }
}
