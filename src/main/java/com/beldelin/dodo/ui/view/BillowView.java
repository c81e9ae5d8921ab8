/*
 * Draws each foreground colour as a closed, filled path: from the bottom-left corner along a sine
 * curve sampled every 4 px at the fill height, then down to the bottom-right corner. The layers
 * are offset from each other by one radian, so several colours interleave. While animating, each
 * onDraw shifts the phase and schedules the next frame 40 ms later. stopAnimation only clears the
 * flag, so the chain ends at the next draw.
 */
package com.beldelin.dodo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The screen saver's battery: filled from the bottom up to the level, its top a sine wave, one
 * wave per foreground colour; while animated the waves roll sideways.
 */
public class BillowView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float amplitude = 4f;
    private float step = 0.05f;
    private int direction = -1;
    private float phase;
    private int progress;
    private int[] fgColors = {0xFF4CAF50};
    private boolean animating;

    public BillowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The wave's height in dp, its phase step per frame, its direction (-1 to the left, 1 to the
     * right) and its phase at the start, in radians.
     */
    public void setWaveParams(float amplitude, float step, int direction, int phase) {
        this.amplitude = amplitude;
        this.step = step;
        this.direction = direction;
        this.phase = phase;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setFgColors(int[] colors) {
        fgColors = colors;
        invalidate();
    }

    public void startAnimation() {
        animating = true;
        invalidate();
    }

    public void stopAnimation() {
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a height of 200 px and a progress of 25 give top = 200 * 75 / 100 = 150, so the
        // bottom quarter of the view is filled.
        float top = getHeight() * (100 - progress) / 100f;
        // The amplitude is in dp and is converted to px here, so the wave keeps the same physical
        // height on every screen density.
        float height = amplitude * getResources().getDisplayMetrics().density;
        for (int i = 0; i < fgColors.length; i++) {
            path.reset();
            path.moveTo(0, getHeight());
            for (int x = 0; x <= getWidth(); x += 4) {
                path.lineTo(x, top + height * (float) Math.sin(x * 0.02 + phase + i));
            }
            path.lineTo(getWidth(), getHeight());
            path.close();
            paint.setColor(fgColors[i]);
            canvas.drawPath(path, paint);
        }
        if (animating) {
            // With direction -1 and step 0.05, the phase grows by 0.2 rad per frame; direction 1
            // makes it shrink at the same rate.
            phase -= direction * step * 4;
            postInvalidateDelayed(40);
        }
    }
}
