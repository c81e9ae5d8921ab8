/*
 * Shows a swipeable sequence of tutorial pages with a row of dots that marks the current page.
 * init inflates the pager and the dot row and listens for page changes. setTutorialsList then adds
 * one dot per tutorial, attaches an adapter that builds each page from a Tutorials item, and
 * selects the first page. Each page change selects the dot at the same index and deselects the
 * others. Errors during setup are printed and swallowed, which leaves the frame empty or partly
 * filled.
 */
package com.calvetec.savior.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvetec.savior.model.Tutorials;
import com.easy.battery.saver.R;
import com.google.utils.DensityUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

/**
 * Tutorials pager with a row of navigation dots.
 */
public class TutorialsFrame extends FrameLayout {

    /**
     * The layout params for filling the parent.
     */
    private final FrameLayout.LayoutParams mFillParentParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    /**
     * The tutorials images view pager.
     */

    private ViewPager mTutorialsGallery;

    /**
     * The tutorials navigation .
     */
    private LinearLayout mTutorialsNavigation;

    /**
     * All three constructors share init, which needs only the context.
     */
    public TutorialsFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TutorialsFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TutorialsFrame(Context context) {
        super(context);
        init(context);
    }

    /**
     * initialize
     *
     * @param context The view context.
     */
    private void init(Context context) {
        try {
            // Inflated without a parent and then added with match-parent params, so the content
            // fills this frame. A failure here leaves both fields null.
            View content = inflate(context, R.layout.tutorials_frame, null);
            mTutorialsGallery = (ViewPager) content.findViewById(R.id.tutorials_view_pager);
            mTutorialsGallery.setOnPageChangeListener(mOnPageChangeListener);
            mTutorialsNavigation = (LinearLayout) content.findViewById(R.id.tutorials_navigation);
            addView(content, mFillParentParams);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * An index outside the dot count is ignored. For example, with an empty list, selecting 0
     * changes nothing because 0 < 0 is false.
     */
    private void setNavigationIndex(int index) {
        final int size = mTutorialsNavigation.getChildCount();
        if (index >= 0 && index < size) {
            for (int i = 0; i < size; i++) {
                final View child = mTutorialsNavigation.getChildAt(i);
                if (index == i) {
                    child.setSelected(true);
                } else {
                    child.setSelected(false);
                }
            }
        }
    }


    /**
     * Only page selection matters here; the scrolling callbacks are left empty.
     */
    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            setNavigationIndex(position);
        }
    };

    /**
     * set tutorials List
     *
     * @param tutorialList The current tutorials list
     */
    public void setTutorialsList(List<Tutorials> tutorialList) {
        try {
            // A null list throws here and is caught below, so nothing is added.
            final int size = tutorialList.size();
            // Dots are appended to whatever children the row already has. Each dot is 6 dp square
            // with 1 dp on each side, taking 8 dp in all.
            for (int i = 0; i < size; i++) {
                ImageView dotView = new ImageView(getContext());
                dotView.setBackgroundResource(R.drawable.bg_dot);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil
                        .dipToPixel(6), DensityUtil.dipToPixel(6));
                layoutParams.leftMargin = DensityUtil.dipToPixel(1);
                layoutParams.rightMargin = DensityUtil.dipToPixel(1);
                dotView.setLayoutParams(layoutParams);
                mTutorialsNavigation.addView(dotView);
            }
            final TutorialsAdapter tutorialsAdapter = new TutorialsAdapter(getContext(),
                    tutorialList);
            mTutorialsGallery.setAdapter(tutorialsAdapter);
            // setNavigationIndex is called directly to mark the first dot, rather than relying on
            // the page listener.
            mTutorialsGallery.setCurrentItem(0);
            setNavigationIndex(0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The data adapter, it is also the view adapter, because each data align with
     * the each view
     */
    private class TutorialsAdapter extends PagerAdapter {

        private final LayoutInflater mInflater;
        private final List<Tutorials> mTutorialsList;
        /**
         * Keyed by page position. Soft references let the drawables be reclaimed under memory
         * pressure, and they are reloaded afterwards.
         */
        private final HashMap<Integer, SoftReference<Drawable>> mBitmapCache = new HashMap<Integer, SoftReference<Drawable>>();

        public TutorialsAdapter(Context context, List<Tutorials> tutorials) {
            mInflater = LayoutInflater.from(context);
            this.mTutorialsList = tutorials;
        }

        public Tutorials getItem(int position) {
            return mTutorialsList.get(position);

        }

        @Override
        public Object instantiateItem(View collection, int position) {
            // A fresh view is inflated each time a page is instantiated; only the drawable is
            // reused across calls.
            View convertView = mInflater.inflate(R.layout.tutorials_item, null);

            TextView titleView = (TextView) convertView.findViewById(R.id.tutorials_titles);
            TextView descriptionView = (TextView) convertView.findViewById(R.id.tutorials_description);
            TextView stepView = (TextView) convertView.findViewById(R.id.tutorials_step);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.tutorials_image);
            LinearLayout tipeLinearLayout = (LinearLayout) convertView.findViewById(R.id.tips_linearlayout);

            Tutorials tutorials = getItem(position);

            titleView.setText(tutorials.getTitle());
            descriptionView.setText(tutorials.getDescription());
            // An empty or null step hides both the step text and the tips row.
            if (TextUtils.isEmpty(tutorials.getStep())) {
                stepView.setVisibility(View.GONE);
                tipeLinearLayout.setVisibility(View.GONE);
            } else {
                stepView.setVisibility(View.VISIBLE);
                stepView.setText(tutorials.getStep());
            }
            // On small screens the image is skipped, so no drawable is loaded or cached.
            if (DensityUtil.isSmallScreen()) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                final SoftReference<Drawable> cacheDrawable = mBitmapCache.get(position);
                // Checks get() because the referent may already have been cleared even though the
                // map entry remains.
                if (cacheDrawable != null && cacheDrawable.get() != null) {
                    imageView.setImageDrawable(cacheDrawable.get());
                } else {
                    // getImage is used as a drawable resource id.
                    Drawable drawable = getResources().getDrawable(tutorials.getImage());
                    SoftReference<Drawable> softReference = new SoftReference<Drawable>(drawable);
                    imageView.setImageDrawable(drawable);
                    mBitmapCache.put(position, softReference);
                }

            }
            ((ViewPager) collection).addView(convertView, 0);
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return convertView;
        }

        @Override
        public int getCount() {
            return mTutorialsList.size();

        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void finishUpdate(View container) {
            //no-op
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            //no-op
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no pager state, and restoreState ignores whatever it receives.
            return null;
        }

        @Override
        public void startUpdate(View container) {
            //no-op
        }


    }
}
