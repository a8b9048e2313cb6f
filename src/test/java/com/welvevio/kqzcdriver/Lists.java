package com.welvevio.kqzcdriver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;

/** The paged lists of the app's screens (LoadMoreListView) as a user sees and scrolls them. */
final class Lists {

    private Lists() {
    }

    /** The rows of data (without the loading footer). */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The position of the first row showing the text, -1 when none does. */
    static int find(ListView list, String text) {
        for (int p = 0; p < rows(list); p++) {
            ArrayList<View> found = new ArrayList<>();
            list.getAdapter().getView(p, null, list).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return p;
        }
        return -1;
    }

    /** The row showing the text, as the list's adapter draws it (its buttons act on that row). */
    static View row(ListView list, String text) {
        int p = find(list, text);
        if (p < 0) throw new AssertionError("no row shows " + text);
        return list.getAdapter().getView(p, null, list);
    }

    /** Taps the row showing the text. */
    static void tap(ListView list, String text) {
        int p = find(list, text);
        if (p < 0) throw new AssertionError("no row shows " + text);
        list.performItemClick(null, p, p);
    }

    /** The user scrolls to the last row and lets go; true when the next page starts loading ("正在加载…" shows). */
    static boolean scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        return list.findViewById(R.id.contentView).getLayoutParams().height != 0;
    }
}
