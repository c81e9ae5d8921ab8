/*
 * Handles the low-battery overlay's close button by calling stopService with an explicit intent
 * for the service class, with the service itself as the context.
 */
package com.beldelin.dodo.ui;

import android.content.Intent;
import android.view.View;

/**
 * The close button stops the service. onDestroy then removes the overlay window.
 */
class LowBatterNoticeCloseListener implements View.OnClickListener {
    final LowBatterNoticeFloatService service;

    LowBatterNoticeCloseListener(LowBatterNoticeFloatService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(service, LowBatterNoticeFloatService.class);
        service.stopService(intent);
    }
}
