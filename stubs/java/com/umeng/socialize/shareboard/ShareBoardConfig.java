// Stand-in for UMeng share's com.umeng.socialize.shareboard.ShareBoardConfig: the look of the
// share board (title, indicator and cancel button visibility, background colour).
package com.umeng.socialize.shareboard;

import android.graphics.Color;

public class ShareBoardConfig {
    private boolean titleVisible = true;
    private boolean indicatorVisible = true;
    private boolean cancelButtonVisible = true;
    private int backgroundColor = Color.WHITE;

    public ShareBoardConfig setTitleVisibility(boolean visible) {
        titleVisible = visible;
        return this;
    }

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        indicatorVisible = visible;
        return this;
    }

    public ShareBoardConfig setCancelButtonVisibility(boolean visible) {
        cancelButtonVisible = visible;
        return this;
    }

    public ShareBoardConfig setShareboardBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public boolean isIndicatorVisible() {
        return indicatorVisible;
    }

    public boolean isCancelButtonVisible() {
        return cancelButtonVisible;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
