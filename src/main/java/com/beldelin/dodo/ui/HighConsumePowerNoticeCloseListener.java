/*
 * Closes the high-consumption overlay when its close button is tapped, by sending stopService an
 * explicit intent for the service class, with the service it was built with as the context.
 */
package com.beldelin.dodo.ui;

import android.content.Intent;
import android.view.View;

/**
 * The close button only stops the service. onDestroy then removes the overlay and resets the
 * estimator.
 */
class HighConsumePowerNoticeCloseListener implements View.OnClickListener {
    final HighConsumePowerNoticeFloatService service;

    HighConsumePowerNoticeCloseListener(HighConsumePowerNoticeFloatService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(service,
                HighConsumePowerNoticeFloatService.class);
        service.stopService(intent);
    }
}
