package com.welvevio.kqzcdriver.activity.myself;

import android.content.Intent;
import android.view.View;

/**
 * The members row opens this member's own team, one level further down (sizeNum + 1).
 */
class MemberClickListener implements View.OnClickListener {
    private final MemberContentActivity activity;

    MemberClickListener(MemberContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MyGroupActivity.class);
        intent.putExtra("membersId", activity.membersId);
        intent.putExtra("sizeNum", activity.sizeNum + 1);
        activity.startActivity(intent);
    }
}
