package com.service.promotion.ui.quitpromote;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Stand-in for the promotion SDK's (com.service.promotion) quit dialog, which can't be had. It
 * shows no ads: a plain dialog with the default ad image and the left, middle (reserve) and right
 * buttons in the adapter's texts. Each click closes it and calls the listener's method for what
 * was pressed.
 */
public class NormalQuitDialog extends Dialog {

	public NormalQuitDialog(Activity activity, NormalQuitDialogResourceAdapter adapter,
			final QuitDialogClickListener listener) {
		super(activity);
		setCancelable(adapter.cancelable());
		setCanceledOnTouchOutside(adapter.outsidecancelable());

		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		ImageView ad = new ImageView(activity);
		ad.setImageResource(adapter.getDefaultAdResourceId());
		ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onCenterAdsReserveClick();
			}
		});
		content.addView(ad);

		LinearLayout buttons = new LinearLayout(activity);
		Button left = addButton(buttons, adapter.getLeftButtonText(), adapter.getTextColor());
		Button middle = addButton(buttons, adapter.getMiddleButtonReserveText(), adapter.getMiddleBtnTextColor());
		Button right = addButton(buttons, adapter.getRightButtonText(), adapter.getTextColor());
		content.addView(buttons);
		setContentView(content);

		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (v == left) {
					listener.onLeftBtnClick();
				} else if (v == middle) {
					listener.onMiddleReserveClick();
				} else {
					listener.onRightBtnClick();
				}
			}
		};
		left.setOnClickListener(click);
		middle.setOnClickListener(click);
		right.setOnClickListener(click);
	}

	private Button addButton(LinearLayout row, String text, int color) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setTextColor(color);
		row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	/** The texts, colours and images the host app gives the dialog. */
	public interface NormalQuitDialogResourceAdapter {
		boolean outsidecancelable();

		int getTitleBgResId();

		int getTextColor();

		int getMiddleBtnTextColor();

		String getRightButtonText();

		int getRightButtonBgResId();

		String getMiddleButtonText();

		String getMiddleButtonReserveText();

		int getMiddleButtonReserveBgResId();

		int getMiddleButtonBgResId();

		String getLeftButtonText();

		int getLeftButtonBgResId();

		int getDefaultAdResourceId();

		int getCenterAdBgResId();

		boolean cancelable();
	}
}
