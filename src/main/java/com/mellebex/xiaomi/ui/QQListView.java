package com.mellebex.xiaomi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * List whose rows slide left to show the part of the row laid out past its right edge (the
 * delete button). A row is a ViewGroup whose last child lies beyond the row's width; sliding
 * scrolls the row's content, and a row left more than half open stays open.
 */
public class QQListView extends ListView {
    /** Kind of the current touch: 0 a tap, 1 a row slide, 2 a list scroll, 3 a row removed. */
    public int type = 0;
    private View touchRow;
    private View openRow;
    private boolean wasOpen;
    private float downX, downY, lastX;
    /**
     * This is how far in pixels a finger moves before the touch counts as a slide or a scroll.
     */
    private final int touchSlop;

    public QQListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** False for a tap that only closed an open row. */
    public boolean canClick() {
        return !wasOpen;
    }

    /** Closes every row; the list is back to its normal state. */
    public void turnToNormal() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).scrollTo(0, 0);
        }
        openRow = null;
        type = 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // lastX starts at the down point, so the first move scrolls by its full distance.
            downX = lastX = ev.getX();
            downY = ev.getY();
            type = 0;
            // This is taken before the close below, so canClick can tell a tap that only closed a
            // row.
            wasOpen = openRow != null;
            int pos = pointToPosition((int) downX, (int) downY);
            // Child views are counted from the first visible row: position 12 with 10 first
            // visible is child 2.
            touchRow = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
            // Touching any other row, or empty space, closes the open row at once.
            if (openRow != null && openRow != touchRow) {
                turnToNormal();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking over the move here keeps the row's own child views from getting it as a tap.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSlide(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (type == 1 || startSlide(ev)) {
                    int width = hiddenWidth(touchRow);
                    // Moving the finger left raises scrollX. Going from x 300 to 280 opens the row
                    // 20 px further.
                    int x = touchRow.getScrollX() + (int) (lastX - ev.getX());
                    // This is clamped to 0 through the hidden width, so the row never slides right
                    // of closed or past its button.
                    touchRow.scrollTo(Math.max(0, Math.min(width, x)), 0);
                    lastX = ev.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (type == 1) {
                    int width = hiddenWidth(touchRow);
                    // More than half open settles open. With a 160 px button, scrollX 81 opens and
                    // 80 closes.
                    boolean open = touchRow.getScrollX() > width / 2;
                    touchRow.scrollTo(open ? width : 0, 0);
                    openRow = open ? touchRow : null;
                    return true;
                }
                if (wasOpen && openRow != null) {
                    turnToNormal();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Decides, once per touch, whether the move is a row slide; a list scroll closes open rows. */
    private boolean startSlide(MotionEvent ev) {
        if (type != 0) {
            return type == 1;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (dx > touchSlop && dx > dy && hiddenWidth(touchRow) > 0) {
            type = 1;
            lastX = ev.getX();
            // The cancel drops ListView's pending press, so no item click fires after a slide.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        if (dy > touchSlop) {
            type = 2;
            turnToNormal();
            // turnToNormal resets type to 0, so 2 is set again after it.
            type = 2;
        }
        return false;
    }

    private int hiddenWidth(View row) {
        // A null row, a plain view or an empty group gives 0, so it never slides.
        if (!(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() == 0) {
            return 0;
        }
        ViewGroup group = (ViewGroup) row;
        // For a last child's right edge at 880 in a 720 px row, the hidden width is 160.
        return Math.max(0, group.getChildAt(group.getChildCount() - 1).getRight() - group.getWidth());
    }
}
