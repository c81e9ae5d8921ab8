/*
 * Inflates its layout into itself and keeps references to the title text, the left button with its
 * image, and the right image button. The view itself listens to both buttons and forwards each
 * click to its single TitleButtonListener; with none set, clicks are dropped.
 */
package com.beldelin.dodo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.battery.saver.R;

/**
 * A screen's title bar: the title between a left and a right button. Each button shows once it
 * has an icon.
 */
public class TitleView extends FrameLayout implements View.OnClickListener {

    private final View leftButton;
    private final ImageView leftImage;
    private final ImageView rightButton;
    private final TextView titleText;
    private TitleButtonListener listener;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.title_view, this);
        leftButton = findViewById(R.id.title_left_btn);
        leftImage = (ImageView) findViewById(R.id.title_left_img);
        rightButton = (ImageView) findViewById(R.id.title_right_btn);
        titleText = (TextView) findViewById(R.id.title_txt);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * The icon goes on the inner image while the outer view is made visible, so the whole left
     * area is the tap target.
     */
    public void setLeftIcon(int resId) {
        leftImage.setImageResource(resId);
        leftButton.setVisibility(VISIBLE);
    }

    public void setRightIcon(int resId) {
        rightButton.setImageResource(resId);
        rightButton.setVisibility(VISIBLE);
    }

    public void setTitleButtonClickListener(TitleButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        // Only the left button is compared: the right button is the only other view registered, so
        // the else branch means right.
        if (view == leftButton) {
            listener.onLeftButtonClick(view);
        } else {
            listener.onRightButtonClick(view);
        }
    }
}
