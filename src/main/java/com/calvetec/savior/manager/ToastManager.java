/*
 * Shows short messages through one reused Toast, which is created lazily and dropped 2000 ms after
 * the latest show.
 */
package com.calvetec.savior.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ToastManager {

    private Toast mToast;

    private static final int MSG_DESTORY_TOAST = 0;

    private Context mContext;

    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that constructs the
     * manager.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mToast.cancel();
            mToast = null;
        }

    };

    public ToastManager(Context context) {
        mContext = context;
    }

    public void show(String info) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        }

        mToast.setText(info);
        mToast.show();

        // Restarting the timer means a quick second show extends the toast's life instead of being
        // cut off by the first timer.
        mHandler.removeMessages(MSG_DESTORY_TOAST);
        mHandler.sendEmptyMessageDelayed(MSG_DESTORY_TOAST, 2000);
    }

    /**
     * The Toast object is kept, so the next show reuses it.
     */
    public void cancel() {
        mHandler.removeMessages(MSG_DESTORY_TOAST);

        if (mToast != null) {
            mToast.cancel();
        }
    }

}
