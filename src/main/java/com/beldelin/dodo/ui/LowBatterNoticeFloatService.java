/*
 * Shows a notice over other apps about low battery. When the power mode setting is 0, it adds an
 * optimize button that shows or hides a list of power modes. onCreate fills the notice text,
 * prepares the list and button in that case, and then calls setupWindow. setupWindow adds the
 * overlay window and attaches the drag and close listeners. Drags reposition the window through
 * updatePosition, and onDestroy removes it.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easy.battery.saver.R;
import com.beldelin.dodo.AppSettings;
import com.beldelin.dodo.util.FontHelper;
import com.beldelin.dodo.database.PowerModeRepository;

import java.util.List;

public class LowBatterNoticeFloatService extends Service implements View.OnClickListener {
    private View floatView;
    private TextView descText;
    private ImageView closeButton;
    /**
     * Package-private drag state, so helpers in this package, such as the drag listener built with
     * this service, can read and write it.
     */
    int touchAction;
    float startRawX, startRawY;
    float rawX, rawY;
    float downX, downY;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LinearLayout modeView;
    private ListView modeList;
    private Button toggleButton;
    private boolean expanded = false;
    /**
     * Raw list from the power mode repository, filled before LowBatterModeAdapter is created with
     * this service.
     */
    List modes;
    LowBatterModeAdapter modeAdapter;

    private void setupWindow() {
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // The overlay never takes input focus, so key events go to the app behind it.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Needs floatView and closeButton already set by onCreate, which is why onCreate calls
        // this last.
        windowManager.addView(this.floatView, layoutParams);
        floatView.setOnTouchListener(new LowBatterNoticeDragListener(this));
        this.closeButton.setOnClickListener(new LowBatterNoticeCloseListener(this));
    }

    final void updatePosition() {
        // Window corner equals touch point minus downX/downY. With rawX 200 and downX 50, the left
        // edge moves to 150.
        layoutParams.x = (int) (rawX - downX);
        layoutParams.y = (int) (rawY - downY);
        // These lines print the drag values to standard output on every move.
        System.out.println("mWmParams1:x=" + rawX + ",y=" + downX);
        System.out.println("mWmParams1:x=" + rawY + ",y=" + downY);
        System.out.println("mWmParams3:x=" + layoutParams.x + ",y=" + layoutParams.y);
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.float_right_btn:
                // Taps alternate expanded between true and false; the panel is visible only while
                // it is true.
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
        descText = (TextView) floatView.findViewById(R.id.notice_desc);
        FontHelper.showLowBatteryNotice(descText, this);
        closeButton = (ImageView) floatView.findViewById(R.id.close);
        modeView = (LinearLayout) floatView.findViewById(R.id.mode_view);
        toggleButton = (Button) floatView.findViewById(R.id.float_right_btn);
        // The toggle button is made visible and wired only for power mode 0.
        if (AppSettings.getPowerMode() == 0) {
            toggleButton.setVisibility(View.VISIBLE);
            modeList = (ListView) floatView.findViewById(R.id.mode_list);
            modes = PowerModeRepository.getInstance().getModes();
            modeAdapter = new LowBatterModeAdapter(this, this);
            modeList.setAdapter(modeAdapter);
            toggleButton.setText(getResources().getString(R.string.float_notice_optimize));
            // expanded is still false at creation, so the panel starts hidden.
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
        // Removes the overlay added in setupWindow.
        if (windowManager != null && floatView != null) {
            windowManager.removeView(floatView);
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
}
