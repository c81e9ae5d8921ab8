/*
 * Settings screen for usage notices, with one master switch and two type switches, each backed by
 * a BatteryConfig flag. onCreate runs findViews, loadSettings, initTexts and bindListeners in that
 * order, and the views must be found before the other steps touch them. Each click toggles its
 * item, writes the new checked state to BatteryConfig, then refreshes that item. A master toggle
 * also re-runs applySwitchState, so while notices are off the type items are shown disabled and
 * ignore clicks.
 */
package com.beldelin.dodo.ui.settings;

import android.os.Bundle;
import android.view.View;

import com.easy.battery.saver.R;
import com.beldelin.dodo.config.BatteryConfig;
import com.beldelin.dodo.ui.BaseActivity;
import com.beldelin.dodo.ui.view.SettingSwitchItem;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;

/**
 * 耗电通知
 */
public class ConsumeNoticeSetActivity extends BaseActivity implements View.OnClickListener, TitleButtonListener {

    private SettingSwitchItem switchItem;
    private SettingSwitchItem typeOneItem;
    private SettingSwitchItem typeTwoItem;
    private TitleView titleView;

    /**
     * The two type items follow the master notice setting for their enabled state and
     * clickability. This runs on load and after every master toggle.
     */
    private void applySwitchState() {
        switchItem.refresh();
        // The dependents read the stored flag rather than the switch view, so they match
        // BatteryConfig even if the view was not yet refreshed.
        typeOneItem.setEnabledState(BatteryConfig.isNoticeEnabled());
        typeTwoItem.setEnabledState(BatteryConfig.isNoticeEnabled());
        typeOneItem.setClickable(BatteryConfig.isNoticeEnabled());
        typeTwoItem.setClickable(BatteryConfig.isNoticeEnabled());
    }

    public void findViews() {
        titleView = (TitleView) findViewById(R.id.consume_notice_title);
        switchItem = (SettingSwitchItem) findViewById(R.id.consume_notice_switchbtn);
        typeOneItem = (SettingSwitchItem) findViewById(R.id.consume_notice_type_01);
        typeTwoItem = (SettingSwitchItem) findViewById(R.id.consume_notice_type_02);
    }

    public void loadSettings() {
        // The type items keep their own stored values while the master switch is off, so turning
        // it back on restores them as they were.
        switchItem.setChecked(BatteryConfig.isNoticeEnabled());
        typeOneItem.setChecked(BatteryConfig.isType1Enabled());
        typeTwoItem.setChecked(BatteryConfig.isType2Enabled());
        applySwitchState();
    }

    public void initTexts() {
        titleView.setTitle(getString(R.string.consume_notice_title));
        titleView.setLeftIcon(R.drawable.title_back_normal);
        switchItem.setSwitchTitleName(getString(R.string.consume_notice));
        typeOneItem.setSwitchTitleName(getString(R.string.preferences_consume_notice_type1));
        typeTwoItem.setSwitchTitleName(getString(R.string.preferences_consume_notice_type2));
    }

    public void bindListeners() {
        titleView.setTitleButtonClickListener(this);
        switchItem.setOnClickListener(this);
        typeOneItem.setOnClickListener(this);
        typeTwoItem.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consume_notice_switchbtn:
                switchItem.toggle();
                // The flag is written after toggle, so the view and BatteryConfig agree before
                // applySwitchState reads the config back.
                BatteryConfig.setNoticeEnabled(switchItem.isChecked());
                applySwitchState();
                break;

            case R.id.consume_notice_type_01:
                typeOneItem.toggle();
                // A type change affects only its own item, so applySwitchState is not needed here.
                BatteryConfig.setType1Enabled(typeOneItem.isChecked());
                typeOneItem.refresh();
                break;

            case R.id.consume_notice_type_02:
                typeTwoItem.toggle();
                BatteryConfig.setType2Enabled(typeTwoItem.isChecked());
                typeTwoItem.refresh();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume_notice_set);
        findViews();
        loadSettings();
        initTexts();
        bindListeners();

        // bindListeners made the type items clickable again; a later master toggle sets both
        // states through applySwitchState.
        if (!BatteryConfig.isNoticeEnabled()) {
            typeOneItem.setClickable(false);
            typeTwoItem.setClickable(false);
        }
    }

    @Override
    public void onLeftButtonClick(View v) {
        finish();
    }

    /**
     * The right title button has no action here.
     */
    @Override
    public void onRightButtonClick(View v) {
    }

}
