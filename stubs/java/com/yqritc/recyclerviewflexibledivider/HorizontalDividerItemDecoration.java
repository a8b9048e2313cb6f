// Stand-in for RecyclerView-FlexibleDivider's
// com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration: a RecyclerView item
// decoration that leaves a gap of the given size below every item except the last and fills it
// with a plain line of the given colour.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;

    private HorizontalDividerItemDecoration(Builder b) {
        paint.setColor(b.color);
        paint.setStyle(Paint.Style.FILL);
        size = b.size;
    }

    public int getSize() {
        return size;
    }

    public int getColor() {
        return paint.getColor();
    }

    private static boolean isLast(View view, RecyclerView parent) {
        int pos = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        return pos == RecyclerView.NO_POSITION || adapter == null || pos >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (size <= 0 || Color.alpha(paint.getColor()) == 0) return;
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) continue;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + size, paint);
        }
    }

    public static class Builder {
        private final Context context;
        private int color = Color.GRAY;
        private int size = -1;

        public Builder(Context context) {
            this.context = context;
        }

        /** Colour of the line (ARGB; 0 draws nothing but keeps the gap). */
        public Builder color(int color) {
            this.color = color;
            return this;
        }

        /** Height of the gap and line, in pixels (1 dp when not set). */
        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            if (size < 0) {
                float density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
                size = Math.max(1, Math.round(density));
            }
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
