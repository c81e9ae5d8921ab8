/*
 * Shows a small notice over other apps saying charging has finished. onCreate inflates the notice
 * layout and fills in its image and text. setupWindow then builds the window parameters and, only
 * when AppFlags.floatEnabled is set, adds the view and attaches the drag and close listeners.
 * Dragging moves the window through updatePosition, and onDestroy takes the view off screen if it
 * was added.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.battery.saver.R;
import com.beldelin.dodo.AppFlags;
import com.beldelin.dodo.util.FontHelper;

public class ChargeFinishNoticeFloatService extends Service {
    private View floatView;
    private ImageView noticeImage;
    private TextView descText;
    private ImageView closeButton;
    /**
     * Package-private drag state, so helpers in this package, such as the drag listener given this
     * service, can read and write it.
     */
    int touchAction;
    float rawX, rawY;
    float startRawX, startRawY;
    float downX, downY;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private void setupWindow() {
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_PHONE places the view in its own window above apps. FLAG_NOT_FOCUSABLE lets key
        // input pass to the windows behind it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-left gravity makes x and y plain offsets from the screen's top-left corner, which
        // updatePosition relies on.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        if (AppFlags.floatEnabled) {
            windowManager.addView(this.floatView, layoutParams);
            this.floatView.setOnTouchListener(new ChargeFinishNoticeDragListener(this));
            this.closeButton.setOnClickListener(new ChargeFinishNoticeCloseListener(this));
        }
    }

    final void updatePosition() {
        // The new corner is the raw touch point minus downX/downY. With rawX 300 and downX 40, the
        // left edge moves to 260.
        layoutParams.x = (int) (rawX - downX);
        layoutParams.y = (int) (rawY - downY);
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater inflater = LayoutInflater.from(this);
        floatView = inflater.inflate(R.layout.notice_floating, null);
        descText = (TextView) floatView.findViewById(R.id.notice_desc);
        closeButton = (ImageView) floatView.findViewById(R.id.close);
        noticeImage = (ImageView) floatView.findViewById(R.id.notice_image);
        noticeImage.setImageResource(R.drawable.ic_launcher);
        FontHelper.showChargeFinishNotice(descText, this);
        setupWindow();
    }

    @Override
    public void onDestroy() {
        // getParent is null when floatEnabled was off and the view was never added, and removeView
        // throws for a view that is not attached.
        if (windowManager != null && floatView != null && floatView.getParent() != null) {
            windowManager.removeView(floatView);
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
}
