package com.beldelin.base;

/**
 * The same application context under the name the services and dialogs use.
 */
public class AppContext extends com.beldelin.common.AppContext {
}
