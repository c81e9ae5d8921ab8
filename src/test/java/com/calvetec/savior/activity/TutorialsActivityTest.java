/*
 * Opens the tutorials tab and checks that the pager has one page, and the navigation one dot, for
 * each tip title. Moving to page 1 must select dot 1. Each laid-out page hides its steps block
 * when its tip's step string is empty.
 */
package com.calvetec.savior.activity;

import static com.calvetec.savior.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.calvetec.savior.Host;
import com.easy.battery.saver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TutorialsActivityTest {

	@Test
	public void tabPagesTheTipsWithADotEach() throws Exception {
		Host.setUp();
		HomePageActivity home = (HomePageActivity) Host.launch();
		// openTab clicks the tab's button and returns the embedded activity that is now current.
		TutorialsActivity tips = (TutorialsActivity) OptimizationActivityTest.openTab(home,
				HomePageActivity.TAB_INDEX_TUTORIALS);
		List<String> titles = Arrays.asList(tips.getResources().getStringArray(R.array.tips_title));
		String[] steps = tips.getResources().getStringArray(R.array.tips_step);
		ViewPager pager = (ViewPager) tips.findViewById(R.id.tutorials_view_pager);
		ViewGroup dots = (ViewGroup) tips.findViewById(R.id.tutorials_navigation);
		assertEquals(titles.size(), pager.getAdapter().getCount());
		assertEquals(titles.size(), dots.getChildCount());

		pager.setCurrentItem(1);
		assertTrue(dots.getChildAt(1).isSelected());
		// The pager keeps more than one page as children at this point, so the loop checks several
		// pages.
		assertTrue(pager.getChildCount() > 1);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Pages are matched to tips by their title text, because the pager's child order need
			// not follow page order.
			int tip = titles.indexOf(text(page, R.id.tutorials_titles));
			assertEquals(steps[tip].isEmpty() ? View.GONE : View.VISIBLE,
					page.findViewById(R.id.tips_linearlayout).getVisibility());
		}
	}
}
