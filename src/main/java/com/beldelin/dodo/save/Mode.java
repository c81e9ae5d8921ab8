/*
 * Wraps one Strategy with a working copy of its setting values and a fixed set of rule objects
 * that edit that copy. Each rule reads the copy through the mode on every call, so replacing it
 * with applySettings takes effect for all rules at once. The Strategy itself is not touched by
 * these edits.
 */
package com.beldelin.dodo.save;

import android.util.SparseArray;

import com.beldelin.base.AppContext;
import com.beldelin.dodo.save.rule.LowBatteryRule;
import com.beldelin.dodo.save.rule.NightScheduleRule;
import com.beldelin.dodo.save.rule.Rule;
import com.beldelin.dodo.save.rule.ScreenActionRule;
import com.beldelin.dodo.save.rule.SettingRuleGroup;
import com.beldelin.dodo.save.rule.SleepScheduleRule;
import com.beldelin.dodo.save.rule.TrafficRule;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.model.SettingValues;

/**
 * A power mode: one program Strategy, whose value is the mode's id and type. Its rules read and
 * write a copy of the Strategy's parameters, which PowerModeRepository.saveMode writes back.
 */
public class Mode {

    private final Strategy strategy;
    private SettingValues values;
    /**
     * Keys are single bits from 1 to 32; getRule with any other id returns null.
     */
    private final SparseArray<Rule> rules = new SparseArray<Rule>();

    public Mode(Strategy strategy) {
        this.strategy = strategy;
        values = SettingValues.loadSettingValues(strategy);
        rules.put(1, new ScreenActionRule(this));
        rules.put(2, new LowBatteryRule(this));
        rules.put(4, new SettingRuleGroup(this));
        rules.put(8, new NightScheduleRule(this));
        rules.put(16, new TrafficRule(this));
        rules.put(32, new SleepScheduleRule(this));
    }

    public Rule getRule(int id) {
        return rules.get(id);
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public SettingValues getValues() {
        return values;
    }

    /**
     * Takes these settings in place of the mode's own, until they are saved or dropped.
     */
    public void applySettings(SettingValues settings) {
        // No copy is made, so edits made through the rules change the passed object itself.
        values = settings;
    }

    public String getName() {
        return AppContext.get().getString(strategy.getStrategyName());
    }

    public boolean isAdvanced() {
        // A reference comparison against the one ADVANCED constant.
        return strategy == Strategy.ADVANCED;
    }

    public int getModeType() {
        return strategy.getValue();
    }

    public int getId() {
        // Returns the same number as getModeType.
        return strategy.getValue();
    }
}
