/*
 * Turns touch events on the high-consumption overlay into window moves. Every event first writes
 * the finger's screen position into the service's shared fields. DOWN also records the start point
 * and the offset inside the view. MOVE and UP set touchAction and call the service's
 * updatePosition, which reads those fields, and UP clears the offset after the last placement.
 */
package com.beldelin.dodo.ui;

import android.view.MotionEvent;
import android.view.View;

import com.beldelin.common.AppContext;
import com.beldelin.dodo.util.ScreenUtils;

/**
 * Drag handler for the high-consumption overlay. It returns true for every event, so the whole
 * gesture, including MOVE and UP, is delivered here.
 */
class HighConsumePowerNoticeDragListener implements View.OnTouchListener {
    final HighConsumePowerNoticeFloatService service;

    HighConsumePowerNoticeDragListener(HighConsumePowerNoticeFloatService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Raw coordinates are relative to the screen, unlike getX and getY, so they stay valid
        // while the view itself moves under the finger.
        this.service.rawX = motionEvent.getRawX();
        // The status bar height is subtracted so the raw Y matches the window's y coordinate and
        // the overlay tracks the finger vertically.
        this.service.rawY = motionEvent.getRawY()
                - ScreenUtils.getStatusBarHeight(AppContext.getContext());
        // getAction is compared without masking, so a second finger's pointer events match no case
        // and only update rawX and rawY.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.service.touchAction = MotionEvent.ACTION_DOWN;
                this.service.startRawX = this.service.rawX;
                this.service.startRawY = this.service.rawY;
                // This is the finger's offset inside the view at touch-down. It is kept for every
                // MOVE until UP clears it.
                this.service.downX = motionEvent.getX();
                this.service.downY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                this.service.touchAction = MotionEvent.ACTION_UP;
                this.service.updatePosition();
                this.service.downX = this.service.downY = 0.0f;
                break;
            case MotionEvent.ACTION_MOVE:
                this.service.touchAction = MotionEvent.ACTION_MOVE;
                this.service.updatePosition();
                break;
        }
        return true;
    }
}
