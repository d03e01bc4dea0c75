/*
 * Draws images that fly across the whole activity along quadratic Bézier curves. attach2Window
 * adds a full-size TopView to the window's decor view. add decodes an AnimationInfo's image, puts
 * it in the running list and moves it from t = 0 to 1 over 500 ms, redrawing on every frame. When
 * an animation ends, its image leaves the list and its callback runs.
 */
package com.mellebex.xiaomi.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay on the activity's window that moves an image along a quadratic Bézier curve
 * (p0 → p2, bent towards p1), e.g. a dot flying into the cart badge; the callback runs when it arrives.
 */
public class TopView extends View {

    public interface AnimationCallback {
        void animationEnd();
    }

    /**
     * p0, p1 and p2 must all be set through the Builder before add, because moveTo reads all
     * three.
     */
    public static class AnimationInfo {
        private AnimationCallback callback;
        private int resId;
        private PointF p0, p1, p2;
        private Bitmap bitmap;
        /**
         * Reused for every frame. It holds the latest point from moveTo, which onDraw reads.
         */
        private final PointF current = new PointF();

        public static class Builder {
            /**
             * Each Builder owns a single AnimationInfo, so every create call on that builder
             * returns the same object.
             */
            private final AnimationInfo info = new AnimationInfo();

            public Builder callback(AnimationCallback callback) {
                info.callback = callback;
                return this;
            }

            public Builder resId(int resId) {
                info.resId = resId;
                return this;
            }

            public Builder p0(PointF p) {
                info.p0 = p;
                return this;
            }

            public Builder p1(PointF p) {
                info.p1 = p;
                return this;
            }

            public Builder p2(PointF p) {
                info.p2 = p;
                return this;
            }

            public AnimationInfo create() {
                return info;
            }
        }

        /** The point of the curve at t in [0,1]: (1-t)²·p0 + 2t(1-t)·p1 + t²·p2. */
        void moveTo(float t) {
            float u = 1 - t;
            // Worked example with p0 = (0,0), p1 = (100,0), p2 = (100,100) and t = 0.5. Then u =
            // 0.5, x = 0.25·0 + 0.5·100 + 0.25·100 = 75, and y = 0 + 0 + 0.25·100 = 25.
            current.x = u * u * p0.x + 2 * t * u * p1.x + t * t * p2.x;
            current.y = u * u * p0.y + 2 * t * u * p1.y + t * t * p2.y;
        }
    }

    private final List<AnimationInfo> running = new ArrayList<>();

    public TopView(Context context) {
        super(context);
    }

    public static TopView attach2Window(Activity activity) {
        TopView view = new TopView(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Added as the last child of the decor view, so it draws above the activity's content.
        decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void add(final AnimationInfo info) {
        // The image comes from resId. If the resource fails to decode, the bitmap is null and
        // onDraw skips it, while the curve still runs and the callback still fires.
        info.bitmap = BitmapFactory.decodeResource(getResources(), info.resId);
        // Puts the point at p0, so a draw before the first animation frame shows the start rather
        // than (0,0).
        info.moveTo(0);
        running.add(info);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value has passed through the animator's default ease-in-out
                // interpolator, so the image speeds up and then slows down along the curve.
                info.moveTo((Float) animation.getAnimatedValue());
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Keeps the list to animations still in flight; several can run at once, one per
                // add.
                running.remove(info);
                invalidate();
                if (info.callback != null) {
                    info.callback.animationEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (AnimationInfo info : running) {
            if (info.bitmap != null) {
                // Coordinates place the bitmap's top-left corner, not its centre, in this view's
                // space, which covers the decor view.
                canvas.drawBitmap(info.bitmap, info.current.x, info.current.y, null);
            }
        }
    }
}
