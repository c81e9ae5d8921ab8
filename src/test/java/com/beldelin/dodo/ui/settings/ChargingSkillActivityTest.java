package com.beldelin.dodo.ui.settings;

import com.easy.battery.saver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChargingSkillActivityTest {

    @Test
    public void showsTheBundledTipsPage() throws Exception {
        BatteryMaintenanActivityTest.assertShowsAsset(Robolectric.setupActivity(ChargingSkillActivity.class),
                R.id.charg_skill_info, "Charging_Tips.htm");
    }
}
