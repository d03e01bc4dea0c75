package com.mellebex.xiaomi.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Order status steps (unpaid, paid, in production, shipped, received) drawn as five dots on a
 * line; the steps up to the current one are highlighted.
 */
public class CustomProgress extends View {
    private static final int STEPS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int step;

    public CustomProgress(Context context) {
        super(context);
    }

    public CustomProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param step 1 to 5, the order's current step
     */
    public void setCustomProgress(int step) {
        // A value of 0 or less lights nothing, and 5 or more lights every step.
        this.step = step;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius fits both the height and a fifth of the width. A 400x40 view gives min(10,
        // 20) = 10.
        float radius = Math.min(getHeight() / 4f, getWidth() / (STEPS * 4f));
        // The end centres sit one radius in from each edge: (400 - 20) / 4 = 95 between centres.
        float gap = (getWidth() - 2 * radius) / (STEPS - 1);
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 2);
        for (int i = 0; i < STEPS; i++) {
            // Indices 0 to step-1 are lit. The line before dot i takes that dot's colour, so step
            // 3 lights three dots and two lines.
            paint.setColor(i < step ? Color.rgb(255, 103, 0) : Color.LTGRAY);
            float x = radius + i * gap;
            if (i > 0) {
                canvas.drawLine(x - gap, y, x, y, paint);
            }
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
