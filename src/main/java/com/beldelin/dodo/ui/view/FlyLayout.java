/*
 * Gives every child its own endless translate animation. Each child is moved down by the parent's
 * full height, then rises to a fifth of the parent's height above its own layout position.
 */
package com.beldelin.dodo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * The screen saver's rising bubbles: while started, each child flies from the bottom of the
 * layout to above its top, again and again, one after the other.
 */
public class FlyLayout extends FrameLayout {

    public FlyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        for (int i = 0; i < getChildCount(); i++) {
            Animation fly = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1f,
                    Animation.RELATIVE_TO_PARENT, -0.2f);
            // Child 2, for example, waits 1000 ms and then takes 4400 ms per flight, so the
            // children start at different times and drift out of step.
            fly.setDuration(3000 + i * 700);
            fly.setStartOffset(i * 500);
            fly.setRepeatCount(Animation.INFINITE);
            getChildAt(i).startAnimation(fly);
        }
    }

    /**
     * clearAnimation returns each child to its layout position at once.
     */
    public void stop() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
    }
}
