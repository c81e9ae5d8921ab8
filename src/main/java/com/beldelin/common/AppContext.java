/*
 * Gives out ApplicationCore's instance, the running application, as a Context; get and getContext
 * return the same object.
 */
package com.beldelin.common;

import android.content.Context;

import com.calvetec.savior.core.ApplicationCore;

/**
 * The other version's application context: the running application, ApplicationCore.
 */
public class AppContext {

    public static Context get() {
        return ApplicationCore.getInstance();
    }

    public static Context getContext() {
        return ApplicationCore.getInstance();
    }
}
