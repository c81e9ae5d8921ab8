/*
 * Turns its text children into tap-driven tabs, keeping the selected child index both in one field
 * and in each child's selected state.
 */
package com.calvetec.savior.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs: each text child (a TextView or Button) is a tab, other children such as dividers
 * are not. The selected index is the child index. A tap selects its tab and tells the listener,
 * also when the tab was already selected; setSelectedIndex only marks the tab.
 */
public class TabController extends LinearLayout {
	private OnTabChangeListener mListener;
	/**
	 * Stays -1, meaning no tab is selected, until the first tap or setSelectedIndex call.
	 */
	private int mSelectedIndex = -1;

	public TabController(Context context) {
		super(context);
	}

	public TabController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs once the XML children exist, so children added later get no click listener.
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child instanceof TextView) {
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onTabClick(indexOfChild(v));
					}
				});
			}
		}
	}

	/**
	 * A tap on the tab at that child index.
	 */
	protected void onTabClick(int index) {
		// Saved before setSelectedIndex overwrites it; tapping child 2 while child 0 is selected
		// reports (2, 0).
		int oldIndex = mSelectedIndex;
		setSelectedIndex(index);
		if (mListener != null) {
			mListener.onSelectedTabIndexChanged(mSelectedIndex, oldIndex);
		}
	}

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		mListener = listener;
	}

	public void setSelectedIndex(int index) {
		mSelectedIndex = index;
		for (int i = 0; i < getChildCount(); i++) {
			// Clears every other child, dividers too, and an out-of-range index leaves no child
			// selected.
			getChildAt(i).setSelected(i == index);
		}
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Children don't inherit enabled state, so without this the tabs would still take taps.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setEnabled(enabled);
		}
	}
}
