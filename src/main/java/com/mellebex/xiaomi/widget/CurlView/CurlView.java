/*
 * Stores the display settings of a page-curl view, namely one or two pages and four fractional
 * margins, and calls invalidate after each change so the view is redrawn. It also declares the
 * PageProvider and SizeChangedObserver contracts that its users implement.
 */
package com.mellebex.xiaomi.widget.CurlView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 仿真翻页的画面：一页（view mode 1）或左右两页（view mode 2），四边留出按宽高比例的边距。
 * PageProvider（页数和每页贴图）与 SizeChangedObserver（尺寸变化）是预览页为它实现的接口。
 */
public class CurlView extends View {
    public static final int SHOW_ONE_PAGE = 1;
    public static final int SHOW_TWO_PAGES = 2;

    /** 提供页数和每页的贴图 */
    public interface PageProvider {
        int getPageCount();

        void updatePage(CurlPage page, int width, int height, int index);
    }

    /** 画面尺寸变化时调用，可据此改 view mode 和边距 */
    public interface SizeChangedObserver {
        void onSizeChanged(int width, int height);
    }

    /**
     * The view starts in one-page mode.
     */
    private int viewMode = SHOW_ONE_PAGE;
    /**
     * Holds the margins in the order left, top, right, bottom, as setMargins fills them.
     */
    private final float[] margins = new float[4];

    public CurlView(Context context) {
        super(context);
    }

    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewMode(int viewMode) {
        // Any value other than 1 or 2 is ignored silently, which keeps the previous mode and skips
        // the redraw.
        if (viewMode == SHOW_ONE_PAGE || viewMode == SHOW_TWO_PAGES) {
            this.viewMode = viewMode;
            invalidate();
        }
    }

    /** 左、上、右、下边距，按画面宽高的比例（0 到 1） */
    public void setMargins(float left, float top, float right, float bottom) {
        // Values are stored as given and are not clamped to the 0 to 1 range.
        margins[0] = left;
        margins[1] = top;
        margins[2] = right;
        margins[3] = bottom;
        invalidate();
    }

    /** 界面回到前台时重画 */
    public void onResume() {
        // Only forces a redraw, and nothing else is restarted.
        invalidate();
    }
}
