// Stand-in for the in-house com.lyuzhuo library (no published artifact), written from its callers.
// WheelView is the vertical picker wheel of the timer-car form (date, hour, minute): it shows five
// rows of an ArrayWheelAdapter with the selected row in the middle, scrolls by dragging or
// flinging, settles on a whole row, and wraps from the last row to the first when cyclic.
package com.lyuzhuo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    /** How far, in seconds of its speed, a fling carries the wheel. */
    private static final float FLING_SECONDS = 0.2f;

    private ArrayWheelAdapter<?> adapter;
    private boolean cyclic;
    private int currentItem;

    /** Drag distance in pixels not yet turned into a whole row; positive means dragged down. */
    private float offset;
    private float lastY;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(textSize * 1.1f);
        selectedPaint.setColor(Color.BLACK);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(Math.max(1f, textSize / 18f));
        itemHeight = (int) (textSize * 2.2f);
    }

    /** Shows the adapter's rows and selects the first one. */
    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        stopAnimation();
        this.adapter = adapter;
        this.currentItem = 0;
        this.offset = 0;
        requestLayout();
        invalidate();
    }

    /** true lets the wheel turn past the last row to the first and back. */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Index of the selected row (0 without rows). */
    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Selects a row. An index outside the rows wraps when cyclic and is ignored otherwise.
     * animated scrolls the wheel there instead of jumping.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = count();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        stopAnimation();
        if (!animated || index == currentItem) {
            currentItem = index;
            offset = 0;
            invalidate();
            return;
        }
        int steps = index - currentItem;
        if (cyclic && Math.abs(steps) > count / 2) {
            steps += steps > 0 ? -count : count;
        }
        // Rows move up as the selection moves down, so the wheel scrolls by -steps rows.
        animateTo(offset - steps * itemHeight);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedHeight = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        float widest = 0;
        for (int i = 0; i < count(); i++) {
            String text = adapter.getItem(i);
            if (text != null) {
                widest = Math.max(widest, selectedPaint.measureText(text));
            }
        }
        int wantedWidth = (int) widest + itemHeight + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(Math.max(wantedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        float top = centerY - itemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, linePaint);
        canvas.drawLine(getPaddingLeft(), top + itemHeight, getWidth() - getPaddingRight(), top + itemHeight, linePaint);
        if (count == 0) {
            return;
        }

        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                if (!cyclic) {
                    continue;
                }
                index = ((index % count) + count) % count;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float rowCenter = centerY + i * itemHeight + offset;
            Paint paint = Math.abs(rowCenter - centerY) < itemHeight / 2f ? selectedPaint : textPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(text, centerX, rowCenter - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                scrollBy(y - lastY);
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                releaseTracker();
                float target = offset + velocity * FLING_SECONDS;
                animateTo(Math.round(target / itemHeight) * (float) itemHeight);
                return true;
            case MotionEvent.ACTION_CANCEL:
                releaseTracker();
                animateTo(0);
                return true;
            default:
                return true;
        }
    }

    private void releaseTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Moves the rows by dy pixels, turning every whole row into a change of selection. */
    private void scrollBy(float dy) {
        int count = count();
        offset += dy;
        while (offset > itemHeight / 2f) {
            if (!cyclic && currentItem == 0) {
                offset = Math.min(offset, itemHeight / 2f);
                break;
            }
            currentItem = cyclic ? (currentItem - 1 + count) % count : currentItem - 1;
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2f) {
            if (!cyclic && currentItem == count - 1) {
                offset = Math.max(offset, -itemHeight / 2f);
                break;
            }
            currentItem = cyclic ? (currentItem + 1) % count : currentItem + 1;
            offset += itemHeight;
        }
        invalidate();
    }

    /** Scrolls until `target` pixels of offset have been applied and the wheel rests on a row. */
    private void animateTo(final float target) {
        stopAnimation();
        final float start = offset;
        final float distance = target - start;
        if (Math.abs(distance) < 0.5f) {
            scrollBy(-offset);
            offset = 0;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration((long) Math.min(600, 150 + Math.abs(distance) / itemHeight * 60));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float applied;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float wanted = distance * (Float) animation.getAnimatedValue();
                scrollBy(wanted - applied);
                applied = wanted;
                if (animation.getAnimatedFraction() >= 1f) {
                    // Any remainder (a non-cyclic wheel stopped at its end) is dropped.
                    offset = 0;
                    invalidate();
                }
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            ValueAnimator a = animator;
            animator = null;
            a.cancel();
            offset = 0;
            invalidate();
        }
    }
}
