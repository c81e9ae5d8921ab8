/*
 * A plain holder that the whitelist screen fills; both fields are public and mutable.
 */
package com.beldelin.dodo.model;

/**
 * An installed app in the whitelist screen; selected means whitelisted.
 */
public class AppInfo {

    public String packageName;

    public boolean selected;
}
