package com.welvevio.kqzcdriver.activity.myself;

import android.widget.CompoundButton;

/**
 * Choosing special-line orders clears the other two order types: one type is taken at a time.
 */
class SpecialLineCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final ReceiveOrderTypeSettingActivity activity;

    SpecialLineCheckListener(ReceiveOrderTypeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.normalTypeRadio.setChecked(false);
            activity.cityLineRadio.setChecked(false);
        }
    }
}
