/*
 * Checks ChargingSkillActivity the same way as the maintenance screen, reusing its asset helper
 * with this screen's web view id and page name.
 */
package com.beldelin.dodo.ui.settings;

import com.calvetec.savior.Host;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChargingSkillActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void showsTheBundledTipsPage() throws Exception {
        BatteryMaintenanActivityTest.assertShowsAsset(Robolectric.setupActivity(ChargingSkillActivity.class),
                R.id.charg_skill_info, "Charging_Tips.htm");
    }
}
