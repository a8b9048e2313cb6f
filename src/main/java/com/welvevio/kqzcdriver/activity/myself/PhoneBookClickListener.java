package com.welvevio.kqzcdriver.activity.myself;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * The phone book icon lets the driver pick a contact; the pick comes back to the screen as request
 * 1001, which fills in the contact's phone number.
 */
class PhoneBookClickListener implements View.OnClickListener {
    private final GivingActivity activity;

    PhoneBookClickListener(GivingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1001);
    }
}
