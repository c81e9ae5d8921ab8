/*
 * Feeds touch positions from the overlay into the owning service and calls its updatePosition on
 * move and release. The service's fields are the shared state: rawX and rawY hold the latest
 * finger position, startRawX and startRawY the position at ACTION_DOWN, and touchAction the last
 * handled phase.
 */
package com.beldelin.dodo.ui;

import android.view.MotionEvent;
import android.view.View;

import com.beldelin.common.AppContext;
import com.beldelin.dodo.util.ScreenUtils;

/**
 * Drag handler for the charge-finish overlay. Returning true claims the whole gesture, so MOVE and
 * UP events keep arriving after DOWN.
 */
class ChargeFinishNoticeDragListener implements View.OnTouchListener {
    final ChargeFinishNoticeFloatService service;

    ChargeFinishNoticeDragListener(ChargeFinishNoticeFloatService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Raw coordinates are written for every event, before the switch, so updatePosition always
        // sees the current point.
        this.service.rawX = motionEvent.getRawX();
        // Raw Y counts from the top of the screen. Subtracting the status bar height keeps the
        // window aligned with the finger.
        this.service.rawY = motionEvent.getRawY()
                - ScreenUtils.getStatusBarHeight(AppContext.getContext());
        // Other actions, such as ACTION_CANCEL, only update rawX and rawY and leave touchAction as
        // it was.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.service.touchAction = MotionEvent.ACTION_DOWN;
                // For example, a DOWN at raw (300, 500) with a 60 px status bar stores the start
                // as (300, 440).
                this.service.startRawX = this.service.rawX;
                this.service.startRawY = this.service.rawY;
                // getX and getY are relative to the view, which gives the grab offset that
                // updatePosition subtracts.
                this.service.downX = motionEvent.getX();
                this.service.downY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                this.service.touchAction = MotionEvent.ACTION_UP;
                this.service.updatePosition();
                // The offset is cleared after the final move. The next gesture records a new one
                // on ACTION_DOWN.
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
