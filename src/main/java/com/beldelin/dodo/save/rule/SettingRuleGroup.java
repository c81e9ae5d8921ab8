/*
 * Builds one DeviceSetting per controlled device setting, all bound to the same mode, and looks
 * them up by single-bit id.
 */
package com.beldelin.dodo.save.rule;

import android.util.SparseArray;

import com.beldelin.dodo.save.Mode;
import com.beldelin.dodo.save.setting.AutoSyncRule;
import com.beldelin.dodo.save.setting.BluetoothRule;
import com.beldelin.dodo.save.setting.BrightnessRule;
import com.beldelin.dodo.save.setting.DeviceSetting;
import com.beldelin.dodo.save.setting.MobileDataRule;
import com.beldelin.dodo.save.setting.TimeoutRule;
import com.beldelin.dodo.save.setting.WifiRule;

/**
 * The device settings the mode controls, by id.
 */
public class SettingRuleGroup extends Rule {

    /**
     * Ids 1, 2, 4, 8, 16 and 32 hold brightness, timeout, mobile data, Wi-Fi, Bluetooth and
     * auto-sync in that order; any other id gives null from getSetting.
     */
    private final SparseArray<DeviceSetting> settings = new SparseArray<DeviceSetting>();

    public SettingRuleGroup(Mode mode) {
        super(mode);
        settings.put(1, new BrightnessRule(mode));
        settings.put(2, new TimeoutRule(mode));
        settings.put(4, new MobileDataRule(mode));
        settings.put(8, new WifiRule(mode));
        settings.put(16, new BluetoothRule(mode));
        settings.put(32, new AutoSyncRule(mode));
    }

    public DeviceSetting getSetting(int id) {
        return settings.get(id);
    }
}
