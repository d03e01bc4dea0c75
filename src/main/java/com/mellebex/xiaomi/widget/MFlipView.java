/*
 * Shows one adapter page at a time as the frame's only child and flips pages by horizontal swipes.
 * onInterceptTouchEvent takes the gesture from the page once the finger moves past the touch slop.
 * onTouchEvent then measures the drag from the down point. On release it either flips to the
 * neighbouring page or, at either end, has only reported an over-flip during the move. showPage
 * rebuilds the child from the adapter on every page change, and the data-set observer re-shows the
 * current page clamped to the new count.
 */
package com.mellebex.xiaomi.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import se.emilsjolander.flipview.OverFlipMode;

/**
 * 翻页视图：一次显示 adapter 的一页，向左滑翻到下一页，向右滑翻回上一页，翻页时新页绕竖轴转入。
 * 在第一页再往前或最后一页再往后滑时不翻页，通知 OnOverFlipListener；RUBBER_BAND 模式下页面随手指拉动一小段后弹回。
 */
public class MFlipView extends FrameLayout {

    public interface OnFlipListener {
        void onFlippedToPage(MFlipView v, int position, long id);
    }

    public interface OnOverFlipListener {
        void onOverFlip(MFlipView v, OverFlipMode mode, boolean overFlippingPrevious, float overFlipDistance,
                        float flipDistancePerPage);
    }

    private static final int FLIP_DURATION = 250;

    private ListAdapter adapter;
    /**
     * Index of the shown page. An out-of-range request to showPage leaves it unchanged.
     */
    private int currentPage;
    /**
     * Null when no page is shown, in which case onTouchEvent ignores touches.
     */
    private View currentView;
    private OnFlipListener onFlipListener;
    private OnOverFlipListener onOverFlipListener;
    private OverFlipMode overFlipMode = OverFlipMode.GLOW;
    private final int touchSlop;
    /**
     * X of the last ACTION_DOWN. Intercepting and touch handling share it as the origin of the
     * drag.
     */
    private float downX;
    private boolean dragging;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Keeps the page if it still exists and otherwise moves to the last page, without
            // animation. For example, page 5 with a new count of 3 shows page 2. With an empty
            // adapter, min gives -1 and max raises it to 0, which showPage finds out of range, so
            // the view is left empty.
            showPage(Math.max(0, Math.min(currentPage, adapter.getCount() - 1)), 0);
        }
    };

    public MFlipView(Context context) {
        this(context, null);
    }

    public MFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(ListAdapter adapter) {
        // Detaches from the old adapter so its changes no longer re-show pages here.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        // adapter must not be null, because it is dereferenced here.
        adapter.registerDataSetObserver(dataSetObserver);
        // A new adapter always starts at the first page, without animation.
        showPage(0, 0);
    }

    public void setOnFlipListener(OnFlipListener onFlipListener) {
        this.onFlipListener = onFlipListener;
    }

    public void setOnOverFlipListener(OnOverFlipListener onOverFlipListener) {
        this.onOverFlipListener = onOverFlipListener;
    }

    public void setOverFlipMode(OverFlipMode overFlipMode) {
        this.overFlipMode = overFlipMode;
    }

    /**
     * 换成第 page 页；direction 为 1（向后翻）或 -1（向前翻）时新页从侧面转入，0 时直接换上
     */
    private void showPage(int page, int direction) {
        // The old page is removed before the range check, so an invalid page leaves the view empty
        // rather than showing the old page.
        removeAllViews();
        currentView = null;
        if (adapter == null || page < 0 || page >= adapter.getCount()) return;
        currentPage = page;
        // convertView is passed as null, so the adapter builds a fresh view on every page change.
        currentView = adapter.getView(page, null, this);
        addView(currentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (direction != 0) {
            // The page starts edge-on at 90° for a forward flip or -90° for a backward one, then
            // turns flat over 250 ms.
            currentView.setRotationY(direction * 90f);
            currentView.animate().rotationY(0f).setDuration(FLIP_DURATION).start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
        }
        // Once this is true, the rest of the gesture goes to onTouchEvent. It resets on the next
        // ACTION_DOWN or on release.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || currentView == null) return false;
        float distance = downX - ev.getX();// 正数向后翻，负数向前翻
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A normal drag changes nothing until release, and only an over-flip gives
                // feedback during the move.
                if (isOverFlip(distance)) {
                    if (overFlipMode == OverFlipMode.RUBBER_BAND) {
                        // The page follows a third of the finger, so a 90 px pull past the last
                        // page shifts it 30 px left.
                        currentView.setTranslationX(-distance / 3);
                    }
                    if (onOverFlipListener != null) {
                        // overFlippingPrevious is true when pulling right on the first page, and
                        // the view width is passed as the flip distance per page.
                        onOverFlipListener.onOverFlip(this, overFlipMode, distance < 0, Math.abs(distance), getWidth());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Springs any rubber-band offset back to zero, on cancel as well as on lift.
                currentView.animate().translationX(0f).setDuration(FLIP_DURATION).start();
                // Flips only on a real lift that moved beyond the slop and has a page to go to.
                // For example, at page 2 of 5, lifting 100 px left of the down point gives a
                // distance of 100 and shows page 3.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(distance) > touchSlop && !isOverFlip(distance)) {
                    int direction = distance > 0 ? 1 : -1;
                    showPage(currentPage + direction, direction);
                    if (onFlipListener != null) {
                        // currentPage already holds the new page here, because showPage set it.
                        onFlipListener.onFlippedToPage(this, currentPage, adapter.getItemId(currentPage));
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOverFlip(float distance) {
        // With a single page, one of these conditions holds for any non-zero drag, so every drag
        // is an over-flip and no flip ever starts.
        return (distance < 0 && currentPage == 0) || (distance > 0 && currentPage == adapter.getCount() - 1);
    }
}
