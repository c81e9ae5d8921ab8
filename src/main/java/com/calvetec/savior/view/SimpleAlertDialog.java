/*
 * An alert dialog with its own layout. The Builder stores the title, message, button labels and
 * click callbacks in the dialog's fields, and onCreate reads them when the dialog is created.
 * Because the fields are read only there, every Builder call except setCancelable must come before
 * the dialog is shown. Sections with empty text are hidden, and any button tap runs its callback,
 * if one is set, and then dismisses the dialog.
 */
package com.calvetec.savior.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easy.battery.saver.R;

/**
 * Implements View.OnClickListener so that both layout buttons share one handler, onClick.
 */
public class SimpleAlertDialog extends AlertDialog implements View.OnClickListener {
    private CharSequence title;
    private CharSequence content;
    private CharSequence positiveBtnName;
    private CharSequence negativeBtnName;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    private LinearLayout mTitleContent;
    private TextView mTitle;
    private FrameLayout mContentFrame;
    private TextView mContentTxt;
    private LinearLayout mBtnsContent;
    private Button mNegativeBtn;
    private Button mPositiveBtn;

    /**
     * Wraps one dialog created up front. Each setter writes straight into it, so build and show
     * always return that same instance.
     */
    public static class Builder {
        private final SimpleAlertDialog dialog;

        public Builder(Context context) {
            dialog = new SimpleAlertDialog(context);
        }

        /**
         * Unlike the other setters, this one takes effect on the dialog immediately.
         */
        public SimpleAlertDialog.Builder setCancelable(boolean value) {
            dialog.setCancelable(value);
            return this;
        }

        /**
         * Resolves the string resource right away through the dialog's context.
         */
        public SimpleAlertDialog.Builder setTitle(int id) {
            dialog.title = dialog.getContext().getString(id);
            return this;
        }

        public SimpleAlertDialog.Builder setTitle(CharSequence chs) {
            dialog.title = chs;
            return this;
        }

        public SimpleAlertDialog.Builder setMessage(int id) {
            dialog.content = dialog.getContext().getString(id);
            return this;
        }

        public SimpleAlertDialog.Builder setMessage(CharSequence chs) {
            dialog.content = chs;
            return this;
        }

        /**
         * Stores the label and the callback. The listener may be null, and then a tap only
         * dismisses the dialog.
         */
        public SimpleAlertDialog.Builder setPositiveButton(int textId,
                                                           DialogInterface.OnClickListener l) {
            dialog.positiveBtnName = dialog.getContext().getString(textId);
            dialog.positiveListener = l;
            return this;
        }

        public SimpleAlertDialog.Builder setNegativeButton(int textId,
                                                           DialogInterface.OnClickListener l) {
            dialog.negativeBtnName = dialog.getContext().getString(textId);
            dialog.negativeListener = l;
            return this;
        }

        /**
         * Returns the dialog without showing it. Its views are not set up until onCreate runs.
         */
        public AlertDialog build() {
            return dialog;
        }

        /**
         * Any Throwable from show is printed and swallowed. The dialog is returned either way, so
         * callers cannot tell whether it appeared.
         */
        public AlertDialog show() {
            try {
                dialog.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return dialog;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call precedes
        // super.onCreate and setContentView. The layout draws its own title row.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_alert_dialog2);
        mTitleContent = (LinearLayout) findViewById(R.id.dialog_title_content);
        mTitle = (TextView) findViewById(R.id.title);

        mContentFrame = (FrameLayout) findViewById(R.id.content_frame);
        mContentTxt = (TextView) findViewById(R.id.content_txt);

        mBtnsContent = (LinearLayout) findViewById(R.id.dialog_btns_content);
        mNegativeBtn = (Button) findViewById(R.id.btn_cancel);
        mPositiveBtn = (Button) findViewById(R.id.btn_ok);

        // Stays true only if both button labels are empty, and then the whole button row is
        // hidden.
        boolean holdBtnContent = true;
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        } else {
            mTitleContent.setVisibility(View.GONE);
        }
        // The message is set in every case. A null or empty message leaves the text view blank but
        // still visible.
        mContentTxt.setText(content);

        if (!TextUtils.isEmpty(positiveBtnName)) {
            mPositiveBtn.setText(positiveBtnName);
            holdBtnContent = false;
        } else {
            mPositiveBtn.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(negativeBtnName)) {
            mNegativeBtn.setText(negativeBtnName);
            holdBtnContent = false;
        } else {
            mNegativeBtn.setVisibility(View.GONE);
        }

        if (holdBtnContent) {
            mBtnsContent.setVisibility(View.GONE);
        }

        // Listeners are attached even to hidden buttons. A GONE view receives no taps, so those
        // buttons trigger no calls.
        mPositiveBtn.setOnClickListener(this);
        mNegativeBtn.setOnClickListener(this);
    }

    /**
     * Protected, so outside subclasses the Builder is the way to get an instance.
     */
    protected SimpleAlertDialog(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (negativeListener != null) {
                    // Passes 0 for cancel and 1 for ok rather than the DialogInterface.BUTTON_
                    // constants, so listeners that switch on which must use these values.
                    negativeListener.onClick(this, 0);
                }
                break;
            case R.id.btn_ok:
                if (positiveListener != null) {
                    positiveListener.onClick(this, 1);
                }
                break;
            default:
                break;
        }
        // Runs after the callback on every tap, so callbacks see the dialog while it is still
        // showing.
        this.dismiss();
    }

}
