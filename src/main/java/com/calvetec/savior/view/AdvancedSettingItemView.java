/*
 * An expandable settings row with a title, an arrow and a check box. A click flips it between open
 * and closed: the attached tag view is shown or hidden, the arrow drawable is swapped, and the
 * background is swapped too when both open and closed backgrounds are given. The starting open
 * state, the arrows and the backgrounds come from XML attributes in the constructor. Clicks go
 * through toggle, which notifies a group-tagged toggle listener, while open and close change state
 * without notifying it. Check box changes go to a separate listener, with this view as the source.
 */
package com.calvetec.savior.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easy.battery.saver.R;

public class AdvancedSettingItemView extends RelativeLayout {

	/**
	 * The value set together with the toggle listener and handed back unchanged in onToggle.
	 */
	public enum Group {
		NONE,
		GENERAL,
		NETWORK,
		SCREEN,
		SCHEDULE
	}

	private TextView mTitle;
	private ImageView mArrow;
	private CheckBox mCheckBox;
	
	private View mTagView;
	
	/**
	 * Stays true unless both open and closed backgrounds are supplied; while true, the view's own
	 * background is never replaced.
	 */
	private boolean isUseDefaultBg = true;
	/**
	 * Guards toggle against re-entry: if a listener causes another toggle, the state still flips,
	 * but no nested callback is made.
	 */
	private boolean isRespondingToggle = false;
	private boolean isOpen = false;
	/**
	 * When false, clicks leave the open state unchanged; open and close still work.
	 */
	private boolean openCloseAble = true;
	
	private OnAdvancedItemCheckedChangeListener mListener;
	private final CompoundButton.OnCheckedChangeListener mCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (null != mListener) {
				mListener.onCheckChanged(AdvancedSettingItemView.this, isChecked);
			}
		}
	};
	
	private Group mGroup;
	private OnToggleListener mToggleListener;
	
	private Drawable mCloseArrow;
	private Drawable mOpenArrow;
	private Drawable mOpenBg;
	private Drawable mCloseBg;
	
	public AdvancedSettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initContentView();
		
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdvancedSettingItemView);
		
		// indices follow R.styleable.AdvancedSettingItemView
		String title = a.getString(R.styleable.AdvancedSettingItemView_advancedTitle);
		a.getBoolean(R.styleable.AdvancedSettingItemView_advancedChecked, false);
		isOpen = a.getBoolean(R.styleable.AdvancedSettingItemView_opened, false);
		openCloseAble = a.getBoolean(R.styleable.AdvancedSettingItemView_openCloseAble, true);
		mCloseArrow = a.getDrawable(R.styleable.AdvancedSettingItemView_closeArrow);
		mOpenArrow = a.getDrawable(R.styleable.AdvancedSettingItemView_openArrow);
		mOpenBg = a.getDrawable(R.styleable.AdvancedSettingItemView_openBg);
		mCloseBg = a.getDrawable(R.styleable.AdvancedSettingItemView_closeBg);
		a.recycle();

		if (title != null) {
			mTitle.setText(title);
		}

		// The check box always starts checked; no checked-change listener can have been set yet,
		// so nothing is notified.
		mCheckBox.setChecked(true);

		if (mOpenBg != null && mCloseBg != null) {
			isUseDefaultBg = false;
		}
    	
		// init data
        if (isOpen) {
            mArrow.setImageDrawable(mOpenArrow);
			if (!isUseDefaultBg) {
				setBackgroundDrawable(mOpenBg);
			}
        } else {
            mArrow.setImageDrawable(mCloseArrow);
			if (!isUseDefaultBg) {
				setBackgroundDrawable(mCloseBg);
			}
        }
	}

	public AdvancedSettingItemView(Context context) {
		this(context, null);
	}
	
	private void initContentView() {
		View.inflate(getContext(), R.layout.advanced_setting_item, this);
		
		mTitle = (TextView) findViewById(R.id.item_title);
		mArrow = (ImageView) findViewById(R.id.list_arrow);
		mCheckBox = (CheckBox) findViewById(R.id.item_check);
		mCheckBox.setOnCheckedChangeListener(mCheckBoxListener);
	}
	
	/**
	 * Attaches the panel that opening shows and closing hides, and brings it in line with the
	 * current open state at once.
	 */
	public void setTagView(View v) {
		mTagView = v;
		if (isOpen)
			performOpen();
		else
			performClose();
	}

	@Override
	public boolean performClick() {
		toggle();

		// Toggle runs before super.performClick, so any OnClickListener set on the row sees the
		// new open state.
		return super.performClick();
	}
	
	private void toggle() {
		if (!openCloseAble)
			return;
		isOpen = !isOpen;
		if (isOpen)
			performOpen();
		else
			performClose();
		
		if (!isRespondingToggle) {
			isRespondingToggle = true;
			if (mToggleListener != null)
				mToggleListener.onToggle(this, mGroup, isOpen);
			isRespondingToggle = false;
		}
	}
	
	private void performOpen() {
		if (mTagView != null) {
			mTagView.setVisibility(View.VISIBLE);
		}
		mArrow.setImageDrawable(mOpenArrow);
		if (!isUseDefaultBg) {
			setBackgroundDrawable(mOpenBg);
		}
	}
	private void performClose() {
		if (mTagView != null) {
			mTagView.setVisibility(View.GONE);
		}
		mArrow.setImageDrawable(mCloseArrow);
		if (!isUseDefaultBg) {
			setBackgroundDrawable(mCloseBg);
		}
	}
	
	/**
	 * Unlike a click, open and close do nothing if the row is already in that state, ignore
	 * openCloseAble and never call the toggle listener.
	 */
	public void open() {
		if (!isOpen) {
			isOpen = true;
			performOpen();
		}
	}

	public void close() {
		if (isOpen) {
			isOpen = false;
			performClose();
		}
	}
	
	public interface OnAdvancedItemCheckedChangeListener {
		void onCheckChanged(AdvancedSettingItemView itemView, boolean newState);
	}
	
	public void setCheckedChangeListener(OnAdvancedItemCheckedChangeListener listener) {
		mListener = listener;
	}
    public interface OnToggleListener {
    	void onToggle(AdvancedSettingItemView itemView, Group group, boolean newState);
    }

    public void setToggleListener(Group group, OnToggleListener l) {
    	mGroup = group;
    	mToggleListener = l;
    }

    public void setTitle(String title) {
    	mTitle.setText(title);
    }
    
    public void setTitle(int titleId) {
    	mTitle.setText(titleId);
    }
    
    public void setChecked(boolean check) {
    	mCheckBox.setChecked(check);
    }
    
    public boolean isChecked() {
    	return mCheckBox.isChecked();
    }
}
