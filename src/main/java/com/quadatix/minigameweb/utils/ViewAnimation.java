/*
 * Both methods animate a view's layout height frame by frame. An anonymous Animation rewrites
 * LayoutParams.height and requests layout on each frame. The duration is one millisecond per
 * density-independent pixel of height.
 */
package com.quadatix.minigameweb.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * ViewAnimation
 * <p>
 * Grows a view to its height, or shrinks it until it is gone.
 */
public class ViewAnimation {

    public static void expand(final View v) {
        // Measures at the parent's exact width with unbounded height to get the natural height, so
        // the parent must already be laid out.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // A height of 0 would hide the view until the first frame, so it starts at 1 pixel.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example: a targetHeight of 300 at interpolatedTime 0.5 gives 150. At the end,
                // WRAP_CONTENT lets the view follow later content changes.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(durationFor(v, targetHeight));
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        // Uses the last measured height, so the view must have been laid out at least once.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame hides the view instead of setting its height to 0, so its height
                // stays at the last frame's value.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(durationFor(v, initialHeight));
        v.startAnimation(a);
    }

    // 1 dp a millisecond
    private static long durationFor(View v, int height) {
        // Pixels divided by density give dp: 300 px at density 2.0 gives 150 ms.
        return (int) (height / v.getContext().getResources().getDisplayMetrics().density);
    }
}
