/*
 * A no-title alert dialog with its own layout that shows an icon, a title, up to two buttons and
 * either a list of items or a message. Setters and the nested Builder only store values in fields.
 * onCreate, which runs when the dialog is first shown, reads those fields into the inflated views,
 * so values must be set before the first show. Each button runs its stored listener, if there is
 * one, and then dismisses; the button layout depends on which of the two were made visible.
 */
package com.calvetec.savior.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easy.battery.saver.R;
import com.google.utils.DensityUtil;

public class CustomAlertDialog extends AlertDialog {

	/**
	 * Width in dp given to a lone visible button, passed to DensityUtil.dipToPixel.
	 */
	private static final int BTN_MAX_WIDTH = 143;
	private TextView mMessageView;
	private TextView mTitleView;

	private ListView mListView;

	private Drawable mIcon;
	private CharSequence mTitle;
	private CharSequence mMessage;
	private ImageView mIconView;

	/**
	 * Starts as an empty array, so list mode with no items set shows an empty list.
	 */
	private CharSequence[] mItems = new CharSequence[0];

	/**
	 * Defaults to 0, which is MODE_LIST, so a dialog given neither items nor a message opens in
	 * list mode.
	 */
	private int mCurrentMode;
	private static final int MODE_LIST = 0;
	private static final int MODE_MESSAGE = 1;

	private DialogInterface.OnClickListener mPositiveButtonListener;
	private DialogInterface.OnClickListener mNegativeButtonListener;
	private CharSequence mPositiveButtonText;
	private CharSequence mNegativeButtonText;
	private Button negativeButton;
	private Button positiveButton;

	private final View.OnClickListener mPositiveOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Fixed which values are passed to the stored listener: 0 here, 1 for the negative
			// button. Both buttons dismiss whether or not a listener is set.
			if (mPositiveButtonListener != null)
				mPositiveButtonListener.onClick(
						CustomAlertDialog.this, 0);
			dismiss();
		}
	};

	private final View.OnClickListener mNegativeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mNegativeButtonListener != null)
				mNegativeButtonListener.onClick(CustomAlertDialog.this,
						1);
			dismiss();
		}
	};

	/**
	 * Both buttons start hidden; only the Builder's button setters or the public visibility
	 * setters make them visible.
	 */
	private int mPositiveBtnVisibility = View.GONE;
	private int mNegativeBtnVisibility = View.GONE;

	public CustomAlertDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before any content is set, so it is called ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_alert_dialog);

		mListView = (ListView) findViewById(R.id.list);
		mMessageView = (TextView) findViewById(R.id.message);
		mTitleView = (TextView) findViewById(R.id.title);
		mIconView = (ImageView) findViewById(R.id.icon);

		positiveButton = (Button) findViewById(R.id.my_dailog_ok);
		negativeButton = (Button) findViewById(R.id.my_dialog_cancle);

		// The text is null when a button was never configured; such buttons are hidden later by
		// initBtn.
		positiveButton.setText(mPositiveButtonText);
		negativeButton.setText(mNegativeButtonText);

		positiveButton.setOnClickListener(mPositiveOnClickListener);
		negativeButton.setOnClickListener(mNegativeOnClickListener);

		mTitleView.setText(mTitle);
		// Without an icon, a default list drawable is used; the icon is set as the icon view's
		// background, not its image.
		if (mIcon == null) {
			mIcon = getContext().getResources().getDrawable(
					R.drawable.pop_list);
		}
		mIconView.setBackgroundDrawable(mIcon);
		initMessage();
		initBtn();
	}

	private void initMessage() {
		switch (mCurrentMode) {
		// Each mode shows one of the list and the message view and hides the other.
		case MODE_LIST:
			mListView.setAdapter(new DialogListAdapter(getContext(),
					mItems));
			mListView.setDivider(getContext().getResources().getDrawable(
					R.drawable.horizontal_line_list));
			mListView.setVisibility(View.VISIBLE);
			mMessageView.setVisibility(View.GONE);
			break;

		case MODE_MESSAGE:
			mMessageView.setText(mMessage);
			mListView.setVisibility(View.GONE);
			mMessageView.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	@Override
	public void setTitle(int titleId) {
		this.mTitle = getContext().getText(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		this.mTitle = title;
	}

	@Override
	public void show() {
		super.show();
	}

	private void initBtn() {
		// Four cases. A lone visible button gets the fixed width, weight 0 and centring. When both
		// are visible, they keep their layout-file params. When none is visible, both are hidden.
		// Any visibility other than VISIBLE, such as INVISIBLE, counts as hidden.
		boolean isPositiveBtnVisible = mPositiveBtnVisibility == View.VISIBLE ? true
				: false;
		boolean isNegativeBtnVisible = mNegativeBtnVisibility == View.VISIBLE ? true
				: false;

		// The casts require both buttons to sit directly inside a LinearLayout in the dialog
		// layout.
		LinearLayout.LayoutParams positiveBtnLp = (LinearLayout.LayoutParams) positiveButton
				.getLayoutParams();
		LinearLayout.LayoutParams negativeBtnLp = (LinearLayout.LayoutParams) negativeButton
				.getLayoutParams();

		if (isPositiveBtnVisible && !isNegativeBtnVisible) {
			positiveBtnLp.width = DensityUtil.dipToPixel(BTN_MAX_WIDTH);
			positiveBtnLp.weight = 0;
			positiveBtnLp.gravity = Gravity.CENTER_HORIZONTAL;
			positiveButton.setVisibility(View.VISIBLE);
			negativeButton.setVisibility(View.GONE);
		} else if (!isPositiveBtnVisible && isNegativeBtnVisible) {
			negativeBtnLp.width = DensityUtil.dipToPixel(BTN_MAX_WIDTH);
			negativeBtnLp.weight = 0;
			negativeBtnLp.gravity = Gravity.CENTER_HORIZONTAL;
			negativeButton.setVisibility(View.VISIBLE);
			positiveButton.setVisibility(View.GONE);
		} else if (isNegativeBtnVisible && isPositiveBtnVisible) {
			positiveButton.setVisibility(View.VISIBLE);
			negativeButton.setVisibility(View.VISIBLE);
		} else {
			positiveButton.setVisibility(View.GONE);
			negativeButton.setVisibility(View.GONE);
		}
		// requestLayout applies the changed width, weight and gravity.
		positiveButton.requestLayout();
		negativeButton.requestLayout();
	}

	@Override
	public void setIcon(Drawable icon) {
		this.mIcon = icon;
	}

	@Override
	public void setIcon(int resId) {
		this.mIcon = getContext().getResources().getDrawable(resId);
	}

	/**
	 * Private, so only the Builder chooses the mode: whichever of setItems or setMessage is called
	 * last wins.
	 */
	private void setCurrentMode(int mode) {
		this.mCurrentMode = mode;
	}

	public void setItems(CharSequence[] items) {
		this.mItems = items;
	}

	@Override
	public void setMessage(CharSequence mMessage) {
		this.mMessage = mMessage;
	}

	public void setPositiveBtnVisibility(int vis) {
		mPositiveBtnVisibility = vis;
	}

	public void setNegativeBtnVisibility(int vis) {
		mNegativeBtnVisibility = vis;
	}

	/**
	 * Creates the dialog in its constructor and forwards each setter to it; some setters return
	 * the Builder for chaining, the rest return void.
	 */
	public static class Builder {
		private final CustomAlertDialog mMyAlertDialog;
		private final Resources mResources;

		public Builder(Context context) {
			mResources = context.getResources();
			mMyAlertDialog = new CustomAlertDialog(context);
		}

		public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener l) {
			mMyAlertDialog.setItems(items);
			mMyAlertDialog.setCurrentMode(MODE_LIST);

			return this;
		}

		public void setCancelable(boolean cancelable) {
			mMyAlertDialog.setCancelable(cancelable);
		}

		public Builder setItems(int items, DialogInterface.OnClickListener l) {
			String[] array = mResources.getStringArray(items);
			mMyAlertDialog.setItems(array);
			mMyAlertDialog.setCurrentMode(MODE_LIST);
			return this;
		}

		public void setTitle(int titleId) {
			mMyAlertDialog.setTitle(titleId);
		}

		public void setTitle(CharSequence title) {
			mMyAlertDialog.setTitle(title);
		}

		public void setIcon(int resId) {
			mMyAlertDialog.setIcon(resId);
		}

		public void setIcon(Drawable icon) {
			mMyAlertDialog.setIcon(icon);
		}

		public Builder setMessage(CharSequence message) {
			mMyAlertDialog.setMessage(message);
			mMyAlertDialog.setCurrentMode(MODE_MESSAGE);
			return this;
		}

		public Builder setMessage(int resId) {
			mMyAlertDialog.setMessage(mResources.getText(resId));
			mMyAlertDialog.setCurrentMode(MODE_MESSAGE);
			return this;
		}

		/**
		 * Any Throwable from show is printed and swallowed, and the dialog is returned either way,
		 * possibly unshown.
		 */
		public AlertDialog show() {
			try {
				mMyAlertDialog.show();
			} catch (Throwable t) {
				t.printStackTrace();
			}

			return mMyAlertDialog;
		}

		public Builder setPositiveButton(int textId,
				DialogInterface.OnClickListener l) {
			setPositiveButton(mResources.getText(textId), l);
			return this;
		}

		public Builder setPositiveButton(CharSequence text,
				DialogInterface.OnClickListener l) {
			// The Builder writes the private fields directly; giving text also marks the button
			// visible, so a null listener still gives a button that just dismisses.
			mMyAlertDialog.mPositiveButtonText = text;
			mMyAlertDialog.mPositiveButtonListener = l;
			mMyAlertDialog.setPositiveBtnVisibility(View.VISIBLE);

			return this;
		}

		public Builder setNegativeButton(int textId,
				DialogInterface.OnClickListener l) {
			setNegativeButton(mResources.getText(textId), l);
			return this;
		}

		public Builder setNegativeButton(CharSequence text,
				DialogInterface.OnClickListener l) {
			mMyAlertDialog.mNegativeButtonText = text;
			mMyAlertDialog.mNegativeButtonListener = l;
			mMyAlertDialog.setNegativeBtnVisibility(View.VISIBLE);

			return this;
		}
	}

	/**
	 * Resource id 0 is passed because getView is overridden and inflates my_dialog_item itself.
	 */
	private class DialogListAdapter extends ArrayAdapter<CharSequence> {
		private final LayoutInflater mInflater;

		public DialogListAdapter(Context context, CharSequence[] list) {
			super(context, 0, list);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_dialog_item, null);
			}

			// Recycled rows carry their CacheView in the tag, so the TextView lookup happens once
			// per inflated row.
			CacheView mCacheView = (CacheView) convertView.getTag();
			if (mCacheView == null) {
				mCacheView = new CacheView();
				mCacheView.mItemText = (TextView) convertView
						.findViewById(R.id.dialog_item);
			}
			mCacheView.mItemText.setText(getItem(position));
			convertView.setTag(mCacheView);

			return convertView;
		}

		private class CacheView {
			public TextView mItemText;
		}
	}
}
