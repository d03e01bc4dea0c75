/*
 * Keeps a window of adapter item views centred on the current item and scrolls itself so that item
 * sits between two drawn lines. Touch moves add to a pixel offset, turn converts whole item
 * heights of it into a new current item, and buildItems rebuilds the window around it. On release
 * the offset is rounded to the nearest item and cleared.
 */
package com.mellebex.xiaomi.ui.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.mellebex.xiaomi.ui.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: shows the visible items around the current one, which sits in the middle
 * between two lines. Dragging turns the wheel one item per item height; on release it settles on
 * the nearest item. Each change of the current item is reported to the changing listeners.
 */
public class WheelView extends LinearLayout {
    private WheelViewAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    /**
     * Measured height of the first child, used as the height of every item; 0 until measured.
     */
    private int itemHeight = 0;
    /**
     * Drag distance in pixels not yet turned into whole items; positive when the finger moves up,
     * which moves toward later items.
     */
    private float offset = 0;
    private float lastY;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint linePaint = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Clamps the current item into the new range without notifying listeners; an empty adapter
        // gives min(current, -1), then max gives 0.
        currentItem = Math.max(0, Math.min(currentItem, viewAdapter.getItemsCount() - 1));
        offset = 0;
        buildItems();
    }

    public void setVisibleItems(int count) {
        // Even counts act as the next odd one: 4 builds the same 7 children as 5 and measures to 5
        // items.
        visibleItems = count;
        buildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            buildItems();
            // Iterates over a copy so a listener may add listeners during the callback without
            // ConcurrentModificationException.
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    /** One extra item above and below the visible ones shows while the wheel is dragged. */
    private void buildItems() {
        if (viewAdapter == null) {
            return;
        }
        // With 5 visible items half is 3, so 7 children cover currentItem - 3 to currentItem + 3;
        // positions outside the adapter get empty items.
        int half = visibleItems / 2 + 1;
        int count = viewAdapter.getItemsCount();
        for (int i = 0; i <= 2 * half; i++) {
            int index = currentItem - half + i;
            View old = i < getChildCount() ? getChildAt(i) : null;
            View item = index >= 0 && index < count ? viewAdapter.getItem(index, old, this)
                    : viewAdapter.getEmptyItem(old, this);
            // If the adapter hands back the same view it stays in place; otherwise the new view
            // replaces the old one at the same position.
            if (item != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(item, i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        while (getChildCount() > 2 * half + 1) {
            removeViewAt(getChildCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemHeight = getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
        // Height for the odd visible count: itemHeight 40 and 5 items ask for 200 px, then the
        // parent's constraints apply.
        int height = resolveSize(itemHeight * (visibleItems / 2 * 2 + 1), heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scrollToOffset();
    }

    /** Keeps the current item in the middle of the view, moved by the drag offset. */
    private void scrollToOffset() {
        // Scroll that puts the current child, at index half, on the view's centre: itemHeight 40,
        // 5 visible and height 200 give 120 + 20 - 100 = 40.
        int middle = itemHeight * (visibleItems / 2 + 1) + itemHeight / 2 - getHeight() / 2;
        scrollTo(0, middle + (int) offset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without items or a measured height, turn would divide by a zero item height, so touches
        // go to the default handling.
        if (viewAdapter == null || itemHeight == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += lastY - event.getY();
                lastY = event.getY();
                turn();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rounds to the nearest item: with itemHeight 40, an offset of 25 becomes 65 and
                // turns one item, while 15 just snaps back.
                if (Math.abs(offset) > itemHeight / 2) {
                    offset += offset > 0 ? itemHeight : -itemHeight;
                    turn();
                }
                offset = 0;
                scrollToOffset();
                break;
        }
        return true;
    }

    /** Moves the current item by whole item heights of drag; the ends of the list stop the wheel. */
    private void turn() {
        // Truncates toward zero: offset -50 with itemHeight 40 gives one step back and leaves -10.
        int steps = (int) (offset / itemHeight);
        int target = Math.max(0, Math.min(currentItem + steps, viewAdapter.getItemsCount() - 1));
        offset -= (target - currentItem) * itemHeight;
        // At the first or last item the leftover drag past the end is dropped, so the wheel cannot
        // be pulled beyond the list.
        if ((target == 0 && offset < 0) || (target == viewAdapter.getItemsCount() - 1 && offset > 0)) {
            offset = 0;
        }
        setCurrentItem(target);
        scrollToOffset();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The canvas is in scrolled coordinates, so getScrollY is added; drawing after the
        // children puts the lines on top, bounding the middle item.
        float top = getScrollY() + getHeight() / 2f - itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }
}
