/*
 * Shows a notice over other apps about high power use. When the power mode setting is 0, it also
 * offers an optimize button that expands or collapses a list of power modes. onCreate fills the
 * text, sets up that list and button for mode 0, then calls setupWindow to add the overlay window
 * and attach the drag and close listeners. Drags move the window through updatePosition. onDestroy
 * removes the window, writes a debug log entry and resets the battery estimator with 0.
 */
package com.beldelin.dodo.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.easy.battery.saver.R;
import com.beldelin.common.AppContext;
import com.beldelin.dodo.AppSettings;
import com.beldelin.dodo.util.FontHelper;
import com.beldelin.dodo.database.DebugLog;
import com.beldelin.dodo.database.PowerModeRepository;
import com.beldelin.dodo.estimate.BatteryEstimator;

import java.util.List;

public class HighConsumePowerNoticeFloatService extends Service implements View.OnClickListener {
    private View floatView;
    private android.widget.TextView descText;
    private android.widget.ImageView closeButton;
    /**
     * Package-private drag state, so helpers in this package, such as the drag listener built with
     * this service, can read and write it.
     */
    int touchAction;
    float rawX, rawY;
    float startRawX, startRawY;
    float downX, downY;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private android.widget.LinearLayout modeView;
    private android.widget.ListView modeList;
    private android.widget.Button toggleButton;
    private boolean expanded = false;
    /**
     * Raw list loaded from the power mode repository before the adapter is built. This service is
     * handed to that adapter.
     */
    List modes;
    PowerModeAdapter modeAdapter;

    private void setupWindow() {
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE lets key input reach the windows behind the overlay, while touches on
        // the notice still arrive.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Called last in onCreate, because the view and closeButton must already be inflated and
        // found here.
        windowManager.addView(this.floatView, layoutParams);
        floatView.setOnTouchListener(new HighConsumePowerNoticeDragListener(this));
        this.closeButton.setOnClickListener(new HighConsumePowerNoticeCloseListener(this));
    }

    final void updatePosition() {
        // With rawY 500 and downY 30, the window's top edge moves to 470. This works because
        // top-left gravity makes x and y screen offsets.
        layoutParams.x = (int) (rawX - downX);
        layoutParams.y = (int) (rawY - downY);
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Only the optimize button has a case; any other id is ignored.
        switch (v.getId()) {
            case R.id.float_right_btn:
                // Each tap flips expanded, so taps alternate between showing and hiding the mode
                // panel.
                expanded = !expanded;
                if (expanded && modeView != null) {
                    modeView.setVisibility(View.VISIBLE);
                } else {
                    modeView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater inflater = LayoutInflater.from(this);
        floatView = inflater.inflate(R.layout.notice_floating, null);
        descText = (android.widget.TextView) floatView.findViewById(R.id.notice_desc);
        closeButton = (android.widget.ImageView) floatView.findViewById(R.id.close);
        modeView = (android.widget.LinearLayout) floatView.findViewById(R.id.mode_view);
        toggleButton = (android.widget.Button) floatView.findViewById(R.id.float_right_btn);
        FontHelper.showHighConsumeNotice(descText, this);
        // For any other power mode, the button keeps the layout's default visibility and gets no
        // click listener, so the panel cannot be toggled.
        if (AppSettings.getPowerMode() == 0) {
            toggleButton.setVisibility(View.VISIBLE);
            modeList = (android.widget.ListView) floatView.findViewById(R.id.mode_list);
            modes = PowerModeRepository.getInstance().getModes();
            modeAdapter = new PowerModeAdapter(this, this);
            modeList.setAdapter(modeAdapter);
            toggleButton.setText(getResources().getString(R.string.float_notice_optimize));
            // expanded starts false, so the panel begins hidden.
            if (expanded) {
                modeView.setVisibility(View.VISIBLE);
            } else {
                modeView.setVisibility(View.GONE);
            }
            toggleButton.setOnClickListener(this);
        }
        setupWindow();
    }

    @Override
    public void onDestroy() {
        if (windowManager != null && floatView != null) {
            windowManager.removeView(floatView);
        }
        DebugLog.log(AppContext.getContext(),
                "[HighConsumePowerNoticeFloatService] 开屏时，浮动窗口提示",
                DebugLog.LOG_TYPE_INFO);
        // The estimator is reset with 0 each time this notice is destroyed.
        BatteryEstimator.reset(0L);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
}
