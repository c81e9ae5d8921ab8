/*
 * Shows the power modes in an OptimizationView with StrategyManager's current mode selected.
 * Tapping the current mode opens that mode's settings screen inside the home page. Tapping another
 * mode opens a confirmation dialog, and its OK button applies the mode through StrategyManager,
 * moves the selection and shows a toast.
 */
package com.calvetec.savior.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.calvetec.savior.core.BaseIntent;
import com.calvetec.savior.core.CustomTitleActivity;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.utils.ActivityJumpHelper;
import com.calvetec.savior.view.CustomAlertDialog;
import com.calvetec.savior.view.OptimizationView;
import com.easy.battery.saver.R;

/**
 * The optimization tab: the five power modes with the current one marked. Tapping another mode
 * asks before applying it; tapping the current one opens its settings in the home page.
 */
public class OptimizationActivity extends CustomTitleActivity implements
		OptimizationView.OnOptimizationItemClickListener {
	/**
	 * Indexed by mode value. Index 0 has no settings screen, and a mode value outside 0 to 4 would
	 * fall outside this array.
	 */
	private static final String[] SETTING_ACTIONS = { null,
			BaseIntent.ActivityViewIntent.ACTION_SHOW_GENERALMODE_SETTING,
			BaseIntent.ActivityViewIntent.ACTION_SHOW_INTELLIGENT_SETTING,
			BaseIntent.ActivityViewIntent.ACTION_SHOW_SUPER_POWER,
			BaseIntent.ActivityViewIntent.ACTION_SHOW_ADVANCED_SETTING };

	private OptimizationView mOptimizationView;

	/**
	 * Runs the mode's service and stores it as the current mode.
	 */
	public static void changeMode(Context context, int strategyValue) {
		// The context argument is not used. The true flag goes to StrategyManager together with
		// the mode value.
		StrategyManager.getInstance().executeStragety(strategyValue, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.optimization);
		setCustomTitle(R.string.title_optimization);
		mOptimizationView = (OptimizationView) findViewById(R.id.optimizationView);
		mOptimizationView.setOnOptimizationItemClickListener(this);
	}

	@Override
	protected void onResume() {
		// Re-read on every resume, so a mode changed elsewhere is shown selected.
		mOptimizationView.initView(StrategyManager.getInstance().getStrategy());
		super.onResume();
	}

	@Override
	public void onOptimizationItemClick(final int mode) {
		// The current mode never gets a confirmation dialog. It either opens settings or does
		// nothing when it has no entry.
		if (mode == StrategyManager.getInstance().getStrategy()) {
			if (SETTING_ACTIONS[mode] != null) {
				ActivityJumpHelper.showSelectedActivity(this, SETTING_ACTIONS[mode]);
			}
			return;
		}
		final String modeName = getString(Strategy.valueOf(mode).getStrategyName());
		// When hosted inside a parent activity, the dialog is built on the parent, because a
		// dialog needs a window that can show it.
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getParent() != null ? getParent() : this);
		builder.setTitle(R.string.mode_change_dialog_title);
		// The NORMAL mode gets its own message. Every other mode gets a message built from its
		// name.
		builder.setMessage(mode == Strategy.NORMAL.getValue() ? getString(R.string.dialog_message_hp)
				: getString(R.string.mode_change_dialog_content, modeName));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				changeMode(getBaseContext(), mode);
				// The view is updated directly because onResume does not run while the dialog
				// closes.
				mOptimizationView.updateSelectedModeView(mode);
				Toast.makeText(getBaseContext(), modeName + " " + getString(R.string.mode_applay_toast),
						Toast.LENGTH_SHORT).show();
			}
		});
		// A null listener means Cancel only closes the dialog.
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
}
