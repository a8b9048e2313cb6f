/*
 * A footer for a load-more list: it inflates a layout holding a child with id contentView, and
 * collapse and expand change that child's height between 0 and wrap-content. This hides or shows
 * the footer without removing it from the list.
 */
package com.welvevio.kqzcdriver.views.loadmorelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welvevio.kqzcdriver.R;

public class FooterView extends LinearLayout {
    private View contentView;

    public FooterView(Context context) {
        super(context);
        initView(context);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout moreView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.noscrolllistview_loadmore_footerview, null);
        addView(moreView);
        contentView = moreView.findViewById(R.id.contentView);
        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void collapse() {
        // The cast needs contentView's parent to be a LinearLayout, or a ClassCastException is
        // thrown.
        LinearLayout.LayoutParams params = (LayoutParams)contentView.getLayoutParams();
        params.height = 0;
        contentView.setLayoutParams(params);
    }

    public void expand() {
        LinearLayout.LayoutParams params = (LayoutParams)contentView.getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(params);
    }
}
