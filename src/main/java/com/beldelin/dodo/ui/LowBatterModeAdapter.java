/*
 * Passes the low-battery service's own modes list to PowerModeAdapter, with the service as the
 * adapter's context; taps on a row also reach the given listener.
 */
package com.beldelin.dodo.ui;

import android.view.View;

/**
 * The power modes the low-battery notice offers.
 */
public class LowBatterModeAdapter extends PowerModeAdapter {

    @SuppressWarnings("unchecked")
    public LowBatterModeAdapter(LowBatterNoticeFloatService service, View.OnClickListener listener) {
        super(service, service.modes, listener);
    }
}
