/*
 * Shows a dialog, hosted by this activity, that warns about high battery consumption and offers to
 * open OptimizeActivity. onCreate loads the saved notify preference into checked, logs the popup
 * and builds the dialog. The checkbox inside the dialog flips that preference through onClick.
 * Every way out of the dialog (cancel, Ignore, Optimize) clears AppFlags.highConsumeShowing and
 * then calls finish, which writes a log entry and resets the estimator's sample interval before
 * closing the activity.
 */
package com.beldelin.dodo.ui.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easy.battery.saver.R;
import com.beldelin.base.AppContext;
import com.beldelin.dodo.AppFlags;
import com.beldelin.dodo.AppSettings;
import com.beldelin.dodo.util.FontHelper;
import com.beldelin.dodo.database.DebugLog;
import com.beldelin.dodo.estimate.BatteryEstimator;
import com.beldelin.dodo.ui.OptimizeActivity;
import com.beldelin.dodo.ui.dialog.CustomDialog;

public class HighConsumePowerNotifyActivity extends Activity implements
        android.view.View.OnClickListener {

    private TextView messageView;
    private ImageView checkView;

    /**
     * Mirrors AppSettings.isHighConsumeNotify(). It is loaded in onCreate before the dialog is
     * built, so the checkbox image starts in the stored state.
     */
    private boolean checked = false;

    private void showNotifyDialog() {
        // Set before the dialog exists and cleared in each of the three exit paths below, so the
        // shared flag stays true while this dialog is up.
        AppFlags.highConsumeShowing = true;
        LinearLayout highDialogContent = (LinearLayout) this
                .getLayoutInflater().inflate(R.layout.high_consume_power_notify, null);

        messageView = (TextView) highDialogContent.findViewById(R.id.consume_message);

        checkView = (ImageView) highDialogContent.findViewById(R.id.check_view);

        this.checkView.setImageResource(checked ? R.drawable.item_checked
                : R.drawable.item_unchecked);

        this.checkView.setOnClickListener(this);

        FontHelper.fillHighConsumeMessage(messageView, this);

        CustomDialog highDialog = new CustomDialog(this);
        highDialog.setTitle(R.string.app_name);
        highDialog.setIcon(R.drawable.ic_launcher);
        highDialog.setCancelable(true);
        highDialog.setView(highDialogContent);
        highDialog.setCanceledOnTouchOutside(true);

        // A back press or a touch outside the dialog lands here, and the host activity closes
        // along with the dialog.
        highDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppFlags.highConsumeShowing = false;
                HighConsumePowerNotifyActivity.this.finish();
            }
        });

        highDialog.setNegativeButton(R.string.ignore,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppFlags.highConsumeShowing = false;
                        dialog.dismiss();
                        HighConsumePowerNotifyActivity.this.finish();
                    }
                });
        highDialog.setPositiveButton(R.string.get_optim,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppFlags.highConsumeShowing = false;
                        Intent intent = new Intent(
                                HighConsumePowerNotifyActivity.this, OptimizeActivity.class);
                        // OptimizeActivity is started before this activity finishes, so it remains
                        // once the dialog host is gone.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        dialog.dismiss();
                        HighConsumePowerNotifyActivity.this.finish();
                    }
                });
        highDialog.show();

    }


    @Override
    public void finish() {
        // Cancel, Ignore and Optimize all end in this method. The log entry and the call to
        // BatteryEstimator.setSampleInterval(0L) therefore run each time the activity finishes,
        // whichever way the user left.
        DebugLog.log(AppContext.getContext(),
                "[HighConsumePowerNotifyActivity] 关屏时，Dialog提示",
                DebugLog.DIALOG_SCREEN_OFF);
        BatteryEstimator.setSampleInterval(0L);
        super.finish();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.check_view:
                // Each tap inverts the flag, saves it at once and redraws the box, so the stored
                // setting and the image stay in step.
                checked = !checked;
                AppSettings.setHighConsumeNotify(checked);
                this.checkView.setImageResource(checked ? R.drawable.item_checked
                        : R.drawable.item_unchecked);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       setContentView(R.layout.setting_low_battery_notify);
        super.onCreate(savedInstanceState);
        // showNotifyDialog reads checked to pick the checkbox image, so the preference must be
        // loaded before it is called.
        checked = AppSettings.isHighConsumeNotify();
        DebugLog.log(this, "[HighConsumePowerNotify] 弹出高消耗电量用户提醒对话框", DebugLog.TYPE_POPUP);
        showNotifyDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
