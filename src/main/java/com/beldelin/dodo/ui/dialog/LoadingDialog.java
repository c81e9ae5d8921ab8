/*
 * A progress dialog that cannot be cancelled: back presses and outside touches do not dismiss it,
 * so the code that opened it must call dismiss.
 */
package com.beldelin.dodo.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner shown while a request runs; only its answer closes it.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
    }
}
