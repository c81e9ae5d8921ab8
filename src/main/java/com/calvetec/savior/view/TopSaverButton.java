/*
 * Draws a number image centered near the top of a button and, optionally, a small dot at its
 * top-right corner. showNewMarkIcon turns the dot on and starts a blink loop that flips a flag
 * every 500 ms and redraws. While the loop runs, the number's visibility follows that flag instead
 * of drawNum. stopAnimation, hideNum and dismissNewMarkIcon end the loop by clearing the flag and
 * removing the pending task.
 */
package com.calvetec.savior.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.easy.battery.saver.R;
import com.google.utils.DensityUtil;

public class TopSaverButton extends Button {

  private boolean drawNum;
  private boolean isNew;
  private Drawable newDotImg;
  private Drawable numImg;

  private boolean animation;
  private boolean animation_tmp;
  /**
   * Reposts itself every 500 ms only while animation is true, so clearing the flag ends the chain
   * even if a run is already queued.
   */
  private Runnable animationTask = new Runnable() {
    @Override
    public void run() {
      if (animation == true) {
        animation_tmp = !animation_tmp;
        invalidate();
        postDelayed(animationTask, 500);
      }
    }
  };

  public TopSaverButton(Context context) {
    this(context, null);
  }

  public TopSaverButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TopSaverButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    drawNum = true;
    newDotImg = getResources().getDrawable(R.drawable.new_mark_dot);
    numImg = getResources().getDrawable(R.drawable.topsaver_1);
  }

  public boolean isShowNum() {
    return drawNum;
  }

  public void showNewMarkIcon() {
    isNew = true;
    startAnimation();
  }

  public void dismissNewMarkIcon() {
    isNew = false;
    stopAnimation();
  }
  
  /**
   * Removing pending callbacks first keeps a single chain. Without this, calling the method twice
   * would make the number blink twice as fast.
   */
  public void startAnimation() {
    animation = true;
    removeCallbacks(animationTask);
    post(animationTask);
  }

  public void stopAnimation() {
    animation = false;
    removeCallbacks(animationTask);
    postInvalidate();
  }

  /**
   * Stops the blinking first, because while animating onDraw ignores drawNum.
   */
  public void hideNum() {
    stopAnimation();
    drawNum = false;
  }

  public void showNum() {
    drawNum = true;
    postInvalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // While animating, the number blinks with the animation toggle.
    boolean draw_num = drawNum;
    if (animation) {
      draw_num = animation_tmp;
    }

    int padding;
    if (draw_num && numImg != null) {
      // Centers the image horizontally with rounding. For example, width 60 and image width 41
      // give 19 / 2.0 + 0.5 = 10.0, so left is 10.
      int num_left = (int) ((getWidth() - numImg.getIntrinsicWidth()) / 2.0f + 0.5f);
      // The top reuses the horizontal inset minus 1 dp, floored at 0. For example, with left 10
      // and 1 dp = 2 px, top is 8.
      int num_top = Math.max(0, num_left - DensityUtil.dipToPixel(1));
      numImg.setBounds(num_left, num_top, num_left + numImg.getIntrinsicWidth(),
              num_top + numImg.getIntrinsicHeight());
      numImg.draw(canvas);
    }

    if (isNew && newDotImg != null) {
      // The dot sits 2 dp in from both the top and right edges.
      padding = DensityUtil.dipToPixel(2);
      int new_top = padding;
      int new_left = getWidth() - newDotImg.getIntrinsicWidth() - padding;
      newDotImg.setBounds(new_left, new_top, new_left + newDotImg.getIntrinsicWidth(), new_top
              + newDotImg.getIntrinsicHeight());
      newDotImg.draw(canvas);
    }
  }
}
