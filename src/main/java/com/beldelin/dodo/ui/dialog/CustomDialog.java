/*
 * Builds the dialog, applies the stored outside-touch flag (false until set) and shows it. The
 * flag has to go on the built dialog because AlertDialog.Builder has no such setter.
 */
package com.beldelin.dodo.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The notice and question dialogs: an AlertDialog builder that can also let a touch outside
 * cancel the dialog.
 */
public class CustomDialog extends AlertDialog.Builder {

    private boolean canceledOnTouchOutside;

    public CustomDialog(Context context) {
        super(context);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    @Override
    public AlertDialog show() {
        AlertDialog dialog = create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }
}
