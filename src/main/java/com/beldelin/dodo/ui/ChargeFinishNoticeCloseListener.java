/*
 * Click handler for the charge-finish overlay's close button: it stops the owning service through
 * an explicit intent and then logs event code 30.
 */
package com.beldelin.dodo.ui;

import android.content.Intent;
import android.view.View;

import com.beldelin.common.AppContext;
import com.beldelin.dodo.notify.EventLogger;

/**
 * Close button handler. Stopping the service runs its onDestroy, which removes the overlay;
 * afterwards an event with code 30 is logged.
 */
class ChargeFinishNoticeCloseListener implements View.OnClickListener {
    final ChargeFinishNoticeFloatService service;

    ChargeFinishNoticeCloseListener(ChargeFinishNoticeFloatService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(service, ChargeFinishNoticeFloatService.class);
        service.stopService(intent);
        // Uses the application context rather than the service, which has just been asked to stop.
        EventLogger.getInstance().log(AppContext.getContext(), 30, "手动关闭浮窗重复提醒");
    }
}
