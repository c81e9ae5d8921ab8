/*
 * Moves the low-battery overlay with the user's finger. Each event stores the adjusted screen
 * position in the service. DOWN also stores where the gesture began and where inside the view it
 * was grabbed. MOVE and UP record the action and let the service's updatePosition place the window
 * from those shared fields, so a DOWN must come first for the offset to hold the grab point.
 */
package com.beldelin.dodo.ui;

import android.view.MotionEvent;
import android.view.View;

import com.beldelin.common.AppContext;
import com.beldelin.dodo.util.ScreenUtils;

/**
 * Drag handler for the low-battery overlay. Returning true keeps MOVE and UP events coming to this
 * listener after DOWN.
 */
class LowBatterNoticeDragListener implements View.OnTouchListener {
    final LowBatterNoticeFloatService service;

    LowBatterNoticeDragListener(LowBatterNoticeFloatService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // getRawX is measured on the screen, not in the view, so it stays steady while the window
        // moves with the drag.
        this.service.rawX = motionEvent.getRawX();
        // Subtracting the status bar height puts raw Y in the same vertical frame as the window
        // position.
        this.service.rawY = motionEvent.getRawY()
                - ScreenUtils.getStatusBarHeight(AppContext.getContext());
        // Other actions, such as CANCEL, match no case: they update the raw position only and
        // leave touchAction and the offset as they were.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.service.touchAction = MotionEvent.ACTION_DOWN;
                this.service.startRawX = this.service.rawX;
                this.service.startRawY = this.service.rawY;
                // The offset of the finger inside the view, kept for the whole gesture so the
                // window does not jump under it.
                this.service.downX = motionEvent.getX();
                this.service.downY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                this.service.touchAction = MotionEvent.ACTION_UP;
                this.service.updatePosition();
                // The offset is reset after the final placement and is recorded again on the next
                // ACTION_DOWN.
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
