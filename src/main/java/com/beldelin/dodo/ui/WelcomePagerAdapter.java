/*
 * Serves a fixed list of ready-made views to a ViewPager. Each page view is added to the container
 * when it is shown and removed when it is dropped, and the view itself is the page key.
 */
package com.beldelin.dodo.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The intro pages, one view each.
 */
public class WelcomePagerAdapter extends PagerAdapter {

    private final List<View> pages;

    public WelcomePagerAdapter(Context context, List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object page) {
        container.removeView((View) page);
    }

    @Override
    public boolean isViewFromObject(View view, Object page) {
        // Identity is enough because instantiateItem returns the very view it added.
        return view == page;
    }
}
