package com.beldelin.dodo.ui;

/**
 * The other version's screens share the program's base activity.
 */
public abstract class BaseActivity extends com.calvetec.savior.core.BaseActivity {
}
