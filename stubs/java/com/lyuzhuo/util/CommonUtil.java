// Stand-in for the in-house com.lyuzhuo library (no published artifact), written from its callers.
// CommonUtil holds three helpers of the order screens: null-safe text, calling a passenger (the
// same as FileUtils.callPhone), and sizing a ListView placed inside a ScrollView to its content.
package com.lyuzhuo.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class CommonUtil {

    private CommonUtil() {
    }

    /** "" for null or the text "null", otherwise the text trimmed. */
    public static String toNonNullString(String text) {
        if (text == null) {
            return "";
        }
        String s = text.trim();
        return s.equalsIgnoreCase("null") ? "" : s;
    }

    /** Same as FileUtils.callPhone. */
    public static void callPhone(Context context, String phone) {
        FileUtils.callPhone(context, phone);
    }

    /**
     * Sets the list's height to the measured height of all its rows plus dividers, plus extra
     * pixels, so the whole list shows without its own scrolling. Does nothing without an adapter.
     */
    public static void setListViewHeight(ListView listView, int extra) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int total = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View row = adapter.getView(i, null, listView);
            if (row.getLayoutParams() == null) {
                row.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += row.getMeasuredHeight();
        }
        if (count > 1) {
            total += listView.getDividerHeight() * (count - 1);
        }
        total += listView.getPaddingTop() + listView.getPaddingBottom() + extra;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, total);
        } else {
            params.height = total;
        }
        listView.setLayoutParams(params);
    }
}
