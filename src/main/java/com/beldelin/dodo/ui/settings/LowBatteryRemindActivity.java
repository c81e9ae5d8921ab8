/*
 * Settings screen for the low-battery reminder, with a master switch, five threshold choices (10,
 * 15, 20, 25 and 30) and two reminder types. Each of these is read from and written straight to
 * BatteryConfig. onCreate runs initViews, loadSettings, bindTitles and bindListeners in that
 * order, because every later step uses the views found first. Every tap goes through onClick,
 * which clears all threshold highlights before handling the item. syncBatteryConfig then enables
 * or locks the dependent items to match the master switch.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LowBatteryRemindActivity extends BaseActivity implements View.OnClickListener, TitleButtonListener
{
	
	private TitleView titleView;
	private SettingSwitchItem batterySwitch;
	private SettingSwitchItem value10Switch;
	private SettingSwitchItem value15Switch;
	private SettingSwitchItem value20Switch;
	private SettingSwitchItem value25Switch;
	private SettingSwitchItem value30Switch;
	private SettingSwitchItem typeOneSwitch;
	private SettingSwitchItem typeTwoSwitch;
	
	/**
	 * The stored threshold. highlightSelectedValue recognises only 10, 15, 20, 25 and 30, and any
	 * other value leaves every threshold item unselected.
	 */
	private int selectedValue;
	/**
	 * Holds the five threshold items from 10 up to 30. It is built in initViews only after those
	 * items are found, so the loops in syncBatteryConfig and clearSelections can treat them
	 * together.
	 */
	private List valueSwitches;
	
	private List collectValueSwitches()
	{
		List list = new ArrayList();
		list.add(value10Switch);
		list.add(value15Switch);
		list.add(value20Switch);
		list.add(value25Switch);
		list.add(value30Switch);
		return list;
	}
	
	private void highlightSelectedValue()
	{
		// This only marks the item as selected; the redraw comes from a later applyState call, as
		// in syncBatteryConfig.
		switch(selectedValue)
		{
			case 10:
				value10Switch.setSelected(1);
				break;
			case 15:
				value15Switch.setSelected(1);
				break;
			case 20:
				value20Switch.setSelected(1);
				break;
			case 25:
				value25Switch.setSelected(1);
				break;
			case 30:
				value30Switch.setSelected(1);
				break;
			default:
				break;
		}
	}
	
	private void syncBatteryConfig()
	{
		batterySwitch.syncChecked();
		// the type options follow the master reminder switch
		typeOneSwitch.setSwitchEnabled(BatteryConfig.isLowBatteryRemindOn());
		typeTwoSwitch.setSwitchEnabled(BatteryConfig.isLowBatteryRemindOn());
		// the threshold and type items take clicks only while the reminder is on
		for (Iterator i = valueSwitches.iterator(); i.hasNext();)
		{
			((SettingSwitchItem)i.next()).setClickable(BatteryConfig.isLowBatteryRemindOn());
		}
		typeOneSwitch.setClickable(BatteryConfig.isLowBatteryRemindOn());
		typeTwoSwitch.setClickable(BatteryConfig.isLowBatteryRemindOn());
		// All five threshold items are redrawn here, which also shows any selection that
		// highlightSelectedValue has just made.
		value10Switch.applyState();
		value15Switch.applyState();
		value20Switch.applyState();
		value25Switch.applyState();
		value30Switch.applyState();
	}
	
	private void clearSelections()
	{
		// Resets and redraws every threshold item, so at most one stays highlighted once a tap
		// marks a new one.
		for (Iterator i = valueSwitches.iterator(); i.hasNext();)
		{
			SettingSwitchItem switchItem = (SettingSwitchItem)i.next();
			switchItem.setSelected(0);
			switchItem.applyState();
		}
	}

	public void initViews()
	{
		titleView = (TitleView)findViewById(R.id.low_batter_remind_title);
		batterySwitch = (SettingSwitchItem)findViewById(R.id.low_battery_switchbtn);
		value10Switch = (SettingSwitchItem)findViewById(R.id.low_battery_switch_value10);
		value15Switch = (SettingSwitchItem)findViewById(R.id.low_battery_switch_value15);
		value20Switch = (SettingSwitchItem)findViewById(R.id.low_battery_switch_value20);
		value25Switch = (SettingSwitchItem)findViewById(R.id.low_battery_switch_value25);
		value30Switch = (SettingSwitchItem)findViewById(R.id.low_battery_switch_value30);
		valueSwitches = collectValueSwitches();
		typeOneSwitch = (SettingSwitchItem)findViewById(R.id.low_battery_switch_type_01);
		typeTwoSwitch = (SettingSwitchItem)findViewById(R.id.low_battery_switch_type_02);
	}

	public void loadSettings()
	{
		// The switches take their saved checked states first. Then the stored threshold is
		// highlighted, and syncBatteryConfig applies the enabled and clickable rules.
		batterySwitch.setChecked(BatteryConfig.isLowBatteryRemindOn());
		typeOneSwitch.setChecked(BatteryConfig.isTypeOneEnabled());
		typeTwoSwitch.setChecked(BatteryConfig.isTypeTwoEnabled());
		selectedValue = BatteryConfig.getRemindValue();
		highlightSelectedValue();
		syncBatteryConfig();
	}

	public void bindTitles()
	{
		titleView.setTitle(getString(R.string.preferences_lowpower_notice_title));
		titleView.setLeftIcon(R.drawable.title_back_normal);
		
		batterySwitch.setSwitchTitleName(getString(R.string.preferences_lowpower_notice_switch_title));
		value10Switch.setSwitchTitleName(getString(R.string.preferences_lowpower_notice_value10));
		value15Switch.setSwitchTitleName(getString(R.string.preferences_lowpower_notice_value15));
		value20Switch.setSwitchTitleName(getString(R.string.preferences_lowpower_notice_value20));
		value25Switch.setSwitchTitleName(getString(R.string.preferences_lowpower_notice_value25));
		value30Switch.setSwitchTitleName(getString(R.string.preferences_lowpower_notice_value30));
		typeOneSwitch.setSwitchTitleName(getString(R.string.preferences_lowpower_notice_type1));
		typeTwoSwitch.setSwitchTitleName(getString(R.string.preferences_lowpower_notice_type2));
	}

	public void bindListeners()
	{
		titleView.setTitleButtonClickListener(this);
		batterySwitch.setOnClickListener(this);
		value10Switch.setOnClickListener(this);
		value15Switch.setOnClickListener(this);
		value20Switch.setOnClickListener(this);
		value25Switch.setOnClickListener(this);
		value30Switch.setOnClickListener(this);
		typeOneSwitch.setOnClickListener(this);
		typeTwoSwitch.setOnClickListener(this);
	}
	
	public void finish()
	{
		super.finish();
		// Called after super.finish so that the scale-down animation replaces the default exit
		// transition on every close that goes through this method.
		overridePendingTransition(R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
	}

	public void onClick(View v)
	{
		// This runs for every tap, including taps on the master switch and the type items. Those
		// branches therefore call highlightSelectedValue to restore the stored threshold's mark,
		// and syncBatteryConfig redraws it.
		clearSelections();
		
		switch(v.getId())
		{
			case R.id.low_battery_switchbtn:
				batterySwitch.toggle();
				BatteryConfig.setLowBatteryRemindOn(batterySwitch.isChecked());
				highlightSelectedValue();
				syncBatteryConfig();
				break;
			case R.id.low_battery_switch_value10:
				// For example, with 15 stored, a tap on the 20 item clears all five items, saves
				// 20 to BatteryConfig, and marks and redraws only that item.
				selectedValue = 10;
				BatteryConfig.setRemindValue(selectedValue);
				value10Switch.setSelected(1);
				value10Switch.applyState();
				break;
			case R.id.low_battery_switch_value15:
				selectedValue = 15;
				BatteryConfig.setRemindValue(selectedValue);
				value15Switch.setSelected(1);
				value15Switch.applyState();
				break;
			case R.id.low_battery_switch_value20:
				selectedValue = 20;
				BatteryConfig.setRemindValue(selectedValue);
				value20Switch.setSelected(1);
				value20Switch.applyState();
				break;
			case R.id.low_battery_switch_value25:
				selectedValue = 25;
				BatteryConfig.setRemindValue(selectedValue);
				value25Switch.setSelected(1);
				value25Switch.applyState();
				break;
			case R.id.low_battery_switch_value30:
				selectedValue = 30;
				BatteryConfig.setRemindValue(selectedValue);
				value30Switch.setSelected(1);
				value30Switch.applyState();
				break;
			case R.id.low_battery_switch_type_01:
				// toggle flips the on-screen state first, and its new isChecked value is the one
				// that gets saved.
				typeOneSwitch.toggle();
				BatteryConfig.setTypeOne(typeOneSwitch.isChecked());
				typeOneSwitch.syncChecked();
				highlightSelectedValue();
				syncBatteryConfig();
				break;
			case R.id.low_battery_switch_type_02:
				typeTwoSwitch.toggle();
				BatteryConfig.setTypeTwo(typeTwoSwitch.isChecked());
				typeTwoSwitch.syncChecked();
				highlightSelectedValue();
				syncBatteryConfig();
				break;
		}
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_low_battery_remind);
		initViews();
		loadSettings();
		bindTitles();
		bindListeners();
		
		// bindListeners made every item clickable again, so the threshold and type items are made
		// unclickable here when the reminder is off; syncBatteryConfig keeps them in step later.
		if(!BatteryConfig.isLowBatteryRemindOn())
		{
			for(Iterator i = valueSwitches.iterator(); i.hasNext(); )
			{
				((SettingSwitchItem)i.next()).setClickable(false);
			}
			typeOneSwitch.setClickable(false);
			typeTwoSwitch.setClickable(false);
		}
	}

	public void onLeftButtonClick(View view)
	{
		finish();
	}

	/**
	 * No right-hand title button is handled, so the body is empty and exists only to satisfy
	 * TitleButtonListener.
	 */
	public void onRightButtonClick(View view)
	{
	}

}
