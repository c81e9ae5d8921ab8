/*
 * An Observer that, on every update and whatever the observable and data are, sends BootReceiver
 * the MOBILE_DATA_CHANGE broadcast through the service; setClass makes the broadcast explicit.
 */
package com.beldelin.dodo.core;

import android.content.Intent;

import java.util.Observable;
import java.util.Observer;

/**
 * Tells BootReceiver (com.beldelin.dodo.action.MOBILE_DATA_CHANGE) when the mobile data setting
 * changes.
 */
public class MobileDataObserver implements Observer {

    private final ListenerServices service;

    public MobileDataObserver(ListenerServices service) {
        this.service = service;
    }

    @Override
    public void update(Observable observable, Object data) {
        service.sendBroadcast(new Intent("com.beldelin.dodo.action.MOBILE_DATA_CHANGE")
                .setClass(service, BootReceiver.class));
    }
}
