/*
 * Shows a grid of twelve quick-setting tiles in an activity that grows out of the bounds of the
 * view that launched it and shrinks back into them on close. onResume re-reads the system state
 * into the two network trackers and refreshes the shared mItems array. It then binds that array to
 * a new GridViewAdapter and registers a receiver that repeats the refresh on Wi-Fi, connectivity,
 * ringer and volume broadcasts until onPause. A tap on a tile either opens another screen or
 * starts a two-half 3D flip. The first half's listener calls realChangeState, which writes the new
 * setting and swaps the icon while the tile is edge-on, then starts the second half.
 */
package com.calvetec.savior.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.manager.BrightnessManager;
import com.easy.battery.saver.R;
import com.google.utils.DensityUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The WIFI..EBS constants are both slots in mItems and adapter positions, so the array order is
 * the grid order, and handleClick and realChangeState dispatch on the same numbers.
 */
public class BatteryWidgetMore extends Activity implements View.OnClickListener {

    /**
     * Tri-state values shared by both trackers; STATE_UNKNOW means the system has not been read
     * yet.
     */
    private static final int STATE_UNKNOW = -1;
    private static final int STATE_ON = 1;
    private static final int STATE_OFF = 0;

    /**
     * Set once the closing animation starts, so a later back press or tap finishes at once instead
     * of restarting the animation.
     */
    private boolean isFinishing = false;
    /**
     * The opening AnimationSet, kept so finishedAnimation can replay it backwards; it stays null
     * when the intent carried no source bounds.
     */
    private Animation mAnimation;

    private GridView mGridView;
    private AudioManager mAudioManager;
    private LayoutInflater mInflater;
    private Item[] mItems;
    private LinearLayout mContent;
    /**
     * Each tracker keeps the state last requested, so a toggled tile shows the request at once,
     * even before a system broadcast confirms it.
     */
    private WifiStateTracker mWifiStateTracker = new WifiStateTracker();
    private MobileDataStateTracker mMobileDataStateTracker = new MobileDataStateTracker();
    /**
     * Non-null only while registered, between startStateObserver in onResume and stopStateObserver
     * in onPause.
     */
    private StateChangeReceiver mReceiver;

    /**
     * Tile indices from 0 to 11; updateState builds exactly twelve items to match them.
     */
    private static final int WIFI = 0;
    private static final int MOBILE_DATA = 1;
    private static final int BRIGHTNESS = 2;
    private static final int VOLUME = 3;
    private static final int VIBRATION = 4;
    private static final int GPS = 5;
    private static final int TIMEOUT = 6;
    private static final int AIRPLANE_MODE = 7;
    private static final int SYNC = 8;
    private static final int BLUETOOTH = 9;
    private static final int ROTATION = 10;
    private static final int EBS = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_widget_more);
        mInflater = LayoutInflater.from(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // initView must run before animation, because the animation is started on mContent.
        initView();
        animation(getIntent());
    }

    private void initView() {
        mContent = (LinearLayout) findViewById(R.id.content);
        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setHorizontalSpacing(2);
        mGridView.setVerticalSpacing(2);
        mGridView.setPadding(2, 2, 2, 2);
    }

    /**
     * Builds the opening effect from the source bounds the launcher puts on the intent; without an
     * intent or bounds it returns early, the content shows at once and mAnimation stays null.
     */
    private void animation(Intent intent) {
        if (intent == null) {
            return;
        }
        Rect rect = intent.getSourceBounds();
        if (rect == null) {
            return;
        }
        // Center of the launching view, in screen coordinates.
        int cx = rect.centerX();
        int cy = rect.centerY();

        Rect dest = new Rect();
        // The visible display frame is used to locate the centered content box.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(dest);
        // 放大效果
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f);
        scaleAnimation.setDuration(250);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(250);

        // l and t become the left and top of a 314 by 359 dp box centered in the visible frame;
        // with a 1080 px wide frame and a 942 px box, l = (1080 - 942) / 2 = 69.
        int l = DensityUtil.dipToPixel(314);
        int t = DensityUtil.dipToPixel(359);
        l = (dest.width() - l) / 2;
        t = (dest.height() - t) / 2;

        // 平移效果
        TranslateAnimation translateAnimation = new TranslateAnimation(cx - l, 0f, cy - t, 0f);
        translateAnimation.setDuration(250);

        // The translate starts at (cx - l, cy - t) so the content begins offset toward the source
        // center; with cx = 200 and l = 69 it starts 131 px right of its place. The set shares one
        // interpolator, and fill-after holds the last frame.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);

        mAnimation = animationSet;
        mAnimation.setInterpolator(new AccelerateInterpolator());
        mContent.startAnimation(mAnimation);
    }

    /**
     * Replays the opening set with an interpolator that maps time t to 1 - t², so scale, alpha and
     * offset run from their end values back to their start and the content shrinks toward the
     * source; finish is called from onAnimationEnd. Without an opening animation, or once closing
     * has begun, it finishes immediately.
     */
    private void finishedAnimation() {
        if (mAnimation != null && !isFinishing) {
            isFinishing = true;
            mAnimation.setInterpolator(new ReverseAccelerateInterpolator());
            mAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
    
                @Override
                public void onAnimationRepeat(Animation animation) {}
    
                @Override
                public void onAnimationEnd(Animation animation) {
                    BatteryWidgetMore.this.finish();
                }
            });
            mAnimation.setFillAfter(true);
            mContent.startAnimation(mAnimation);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Trackers are reset from the system first, so updateState reads current values rather
        // than a stale requested state.
        refreshStateTracker();
        updateState();
        // A fresh adapter on every resume, wrapping the same mItems array.
        mGridView.setAdapter(new GridViewAdapter(mItems));
        startStateObserver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopStateObserver();
    }

    /**
     * Drops any requested state and re-reads the real Wi-Fi and mobile-data state.
     */
    private void refreshStateTracker() {
        // 刷新网络状态
        mWifiStateTracker.correctionState(this);
        mMobileDataStateTracker.correctionState(this);
    }

    /**
     * On the first call, creates the twelve items, names every tile and gives the EBS tile its
     * fixed icon. On every call it then picks each other tile's icon from the current setting. It
     * only changes mItems, so callers must rebind or notify the adapter for the grid to redraw.
     */
    private void updateState() {
        if (mItems == null) {
            mItems = new Item[12];
            for (int i = 0; i < mItems.length; i++) {
                mItems[i] = new Item();
            }
            mItems[WIFI].name = getString(R.string.monitoring_wifi);
            mItems[MOBILE_DATA].name = getString(R.string.monitoring_data);
            mItems[BRIGHTNESS].name = getString(R.string.monitoring_brightness);
            mItems[VOLUME].name = getString(R.string.volume);
            mItems[VIBRATION].name = getString(R.string.vibration);
            mItems[GPS].name = getString(R.string.monitoring_gps);
            mItems[TIMEOUT].name = getString(R.string.timeout);
            mItems[AIRPLANE_MODE].name = getString(R.string.airplane_mode);
            mItems[SYNC].name = getString(R.string.sync);
            mItems[BLUETOOTH].name = getString(R.string.monitoring_bluetooth);
            mItems[ROTATION].name = getString(R.string.rotation);
            mItems[EBS].icon = R.drawable.widget_ebs;
            mItems[EBS].name = getString(R.string.ebs);
        }

        // WIFI
        mItems[WIFI].icon = mWifiStateTracker.isWifiEnable(this) ? R.drawable.widget_wifi_on
            : R.drawable.widget_wifi_off;

        // Mobile data
        mItems[MOBILE_DATA].icon = mMobileDataStateTracker.isMobileDataEnable(this) ? R.drawable.widget_mobile_data_on
            : R.drawable.widget_mobile_data_off;

        // Sleep
        int currTimeout = DeviceControler.getScreenOffTimeout(this, 30000);
        // Timeout in ms is bucketed upward: 45000 falls in the <= 60000 branch and shows the
        // 1-minute icon, and anything above 600000 shows the 30-minute icon.
        if (currTimeout <= 15000) {
            mItems[TIMEOUT].icon = R.drawable.widget_timeout_15sec;
        } else if (currTimeout <= 30000) {
            mItems[TIMEOUT].icon = R.drawable.widget_timeout_30sec;
        } else if (currTimeout <= 60000) {
            mItems[TIMEOUT].icon = R.drawable.widget_timeout_1mit;
        } else if (currTimeout <= 120000) {
            mItems[TIMEOUT].icon = R.drawable.widget_timeout_2mit;
        } else if (currTimeout <= 600000) {
            mItems[TIMEOUT].icon = R.drawable.widget_timeout_10mit;
        } else {
            mItems[TIMEOUT].icon = R.drawable.widget_timeout_30mit;
        }

        // Brightness
        int currentBrightness = DeviceControler.getScreenBrightness(this);
        // Thresholds at 80% and 30% of the maximum: with 255, largeBrightness = 204 and
        // midBrightness = 76, so 150 shows the mid icon and 76 itself shows low.
        int maxBrightness = DeviceControler.getMaximumScreenBrightness(this, 255);
        int largeBrightness = (int) (maxBrightness * 0.8);
        int midBrightness = (int) (maxBrightness * 0.3);
        if (currentBrightness > largeBrightness) {
            mItems[BRIGHTNESS].icon = R.drawable.widget_brightness_high;
        } else if (currentBrightness > midBrightness) {
            mItems[BRIGHTNESS].icon = R.drawable.widget_brightness_mid;
        } else {
            mItems[BRIGHTNESS].icon = R.drawable.widget_brightness_low;
        }

        // Silent and vibrate ringer modes both show the silence icon and the silent label;
        // otherwise the label is set back to volume, since a toggle may have changed it.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_SILENT
            || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            mItems[VOLUME].icon = R.drawable.widget_volume_silence;
            mItems[VOLUME].name = getString(R.string.silent);
        } else {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            // With a maximum of 7, the buckets are low = 2, mid = 4 and high = 6, so volume 3
            // shows the low icon and 6 or 7 show the high one.
            int lowVolume = (int) (maxVolume * 0.3f);
            int midVolume = (int) (maxVolume * 0.6f);
            int highVolume = (int) (maxVolume * 0.9f);
            int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            if (currVolume < lowVolume) {
                mItems[VOLUME].icon = R.drawable.widget_volume_silence;
            } else if (currVolume < midVolume) {
                mItems[VOLUME].icon = R.drawable.widget_volume_low;
            } else if (currVolume < highVolume) {
                mItems[VOLUME].icon = R.drawable.widget_volume_mid;
            } else {
                mItems[VOLUME].icon = R.drawable.widget_volume_high;
            }
            mItems[VOLUME].name = getString(R.string.volume);
        }

        // Vibration
        if (DeviceControler.isVibration(mAudioManager)) {
            mItems[VIBRATION].icon = R.drawable.widget_vibration_on;
        } else {
            mItems[VIBRATION].icon = R.drawable.widget_vibration_off;
        }

        // GPS
        mItems[GPS].icon = DeviceControler.isGPSEnable(this) ? R.drawable.widget_gps_on
            : R.drawable.widget_gps_off;
        // Airplane
        mItems[AIRPLANE_MODE].icon = DeviceControler.isAirplaneMode(this) ? R.drawable.widget_airplane_on
            : R.drawable.widget_airplane_off;

        // Sync
        mItems[SYNC].icon = DeviceControler.isAutoSyncEnable() ? R.drawable.widget_sync_on
            : R.drawable.widget_sync_off;

        // Bluetooth
        mItems[BLUETOOTH].icon = DeviceControler.isBluetoothEnable() ? R.drawable.widget_bluetooth_on
            : R.drawable.widget_bluetooth_off;

        // Rotate
        mItems[ROTATION].icon = DeviceControler.isAccelerometerRotation(this) ? R.drawable.widget_rotation_on
            : R.drawable.widget_rotation_off;
    }

    /**
     * The EBS tile launches this package's launch activity and closes this one. GPS and airplane
     * mode only open their settings screens, with no flip. Every other tile starts the first flip
     * half, whose listener applies the change.
     */
    private void handleClick(ViewHolder holder) {
        if (holder.position == EBS) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(intent);
            finish();
        } else if (holder.position == GPS) {
            DeviceControler.startGPSSettingActivity(this);
        } else if (holder.position == AIRPLANE_MODE) {
            DeviceControler.startAirplaneModeSettingActivity(this);
        } else {
            Animation preAnimation = getPreAnimation(holder.mIcon);
            preAnimation.setAnimationListener(new Rotate3dAnimationListener(holder, true));
            holder.mIcon.startAnimation(preAnimation);
        }
    }

    /**
     * Only the view with id main is handled; it closes the screen through the reverse animation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main:
                finishedAnimation();
                break;
        }
    }

    /**
     * Shared by every tile view. It ignores views without a ViewHolder tag and positions outside
     * the bound adapter's count, so only positions the adapter holds reach handleClick.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int count = 0;
            ListAdapter adapter = mGridView.getAdapter();
            if (adapter != null) {
                count = adapter.getCount();
            }
            Object tag = v.getTag();
            if (tag == null || !(tag instanceof ViewHolder)) {
                return;
            }
            ViewHolder holder = (ViewHolder) tag;
            if (holder.position < 0 || holder.position >= count) {
                return;
            }
            handleClick(holder);
        }
    };

    /**
     * Stored as each tile view's tag. position is rewritten on every bind, so a recycled view
     * reports the tile it currently shows.
     */
    class ViewHolder {
        private ImageView mIcon;
        private TextView mTitle;

        int position;

        public ViewHolder(View root) {
            mIcon = (ImageView) root.findViewById(R.id.icon);
            mTitle = (TextView) root.findViewById(R.id.title);
        }

        void populate(Item item, int position) {
            mIcon.setImageResource(item.icon);
            mTitle.setText(item.name);
            this.position = position;
        }
    }

    /**
     * One tile's label and drawable resource id, changed in place by updateState and
     * realChangeState.
     */
    private class Item {
        String name;
        int icon;
    }

    /**
     * Adapter over the activity's item array; a null array gives an empty grid.
     */
    private class GridViewAdapter extends BaseAdapter {

        private List<Item> mItems;

        public GridViewAdapter(Item[] items) {
            if (items != null) {
                // Arrays.asList is backed by the given array, so the list and mItems hold the same
                // Item objects.
                mItems = Arrays.asList(items);
            } else {
                mItems = Collections.emptyList();
            }
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Item getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a newly inflated view gets a holder and the click listener; recycled views keep
            // both and are just repopulated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.battery_widget_more_item, parent, false);
                convertView.setTag(new ViewHolder(convertView));
                convertView.setOnClickListener(mItemClickListener);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Item item = getItem(position);
            holder.populate(item, position);
            return convertView;
        }

    }

    /**
     * First flip half: turns the icon from 0 to 90 degrees about its center, which leaves it
     * edge-on. Because reverse is true, the depth grows from 0 to 10 over the run. Fill-after
     * holds the edge-on frame until the second half starts.
     */
    private Rotate3dAnimation getPreAnimation(View view) {
        final float centerX = view.getWidth() / 2.0f;
        final float centerY = view.getHeight() / 2.0f;

        final Rotate3dAnimation rotation = new Rotate3dAnimation(0.0F, 90.0F, centerX, centerY,
            10.0F, true);
        rotation.setDuration(250);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        return rotation;
    }

    /**
     * Second half, from -90 back to 0, so the new icon turns in from the opposite side. Its depth
     * runs back from where the first half left it to 0, so the icon ends at its own size.
     */
    private Rotate3dAnimation getAfterAnimation(View view) {
        final float centerX = view.getWidth() / 2.0f;
        final float centerY = view.getHeight() / 2.0f;

        final Rotate3dAnimation rotation = new Rotate3dAnimation(-90.0F, 0.0F, centerX, centerY,
            10.0F, false);
        rotation.setDuration(250);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        return rotation;
    }

    /**
     * Chains the flip: only the listener made for the first half acts at its end, while the one
     * given to the second half does nothing.
     */
    private class Rotate3dAnimationListener implements Animation.AnimationListener {

        private ViewHolder holder;
        private boolean preAnimation;

        Rotate3dAnimationListener(ViewHolder holder, boolean preAnimation) {
            this.holder = holder;
            this.preAnimation = preAnimation;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (preAnimation) {
                // Order matters: the setting and icon change while the icon is edge-on, before the
                // second half turns it back into view.
                realChangeState(holder);
                Animation afterAnimation = getAfterAnimation(holder.mIcon);
                afterAnimation.setAnimationListener(new Rotate3dAnimationListener(holder, false));
                holder.mIcon.startAnimation(afterAnimation);
            }
        }
    }

    /**
     * Advances the tile at holder.position to its next setting and writes it through a tracker or
     * DeviceControler. It updates both mItems and the holder's views, so the icon is right without
     * a rebind. Positions without a case, such as GPS or EBS, do nothing.
     */
    private void realChangeState(ViewHolder holder) {
        switch (holder.position) {
            case WIFI: {
                // The tracker flips its requested state, so the icon follows the request even if
                // the system has not switched yet.
                mWifiStateTracker.toggleState(this);
                mItems[WIFI].icon = mWifiStateTracker.isWifiEnable(this) ? R.drawable.widget_wifi_on
                    : R.drawable.widget_wifi_off;
                holder.mIcon.setImageResource(mItems[WIFI].icon);
                break;
            }
            case MOBILE_DATA: {
                mMobileDataStateTracker.toggleState(this);
                mItems[MOBILE_DATA].icon = mMobileDataStateTracker.isMobileDataEnable(this) ? R.drawable.widget_mobile_data_on
                    : R.drawable.widget_mobile_data_off;
                holder.mIcon.setImageResource(mItems[MOBILE_DATA].icon);
                break;
            }
            case BRIGHTNESS: {
                // Brightness cycles from automatic to minimum manual, then to default, then to
                // maximum, then back to minimum. It returns to automatic only when a light sensor
                // exists; without one, the mode is treated as manual.
                boolean hasLight = BrightnessManager.getInstance().hasLightSensor();
                int brightness = DeviceControler.getScreenBrightness(this);
                int mode = hasLight ? DeviceControler.getBrightnessMode(this)
                    : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
                int minimunBrightness = DeviceControler.getMinimumScreenBrightness(this, 20);
                int defaultBrightness = DeviceControler.getDefaultScreenBrightness(this, 87);
                int maximumBrightness = DeviceControler.getMaximumScreenBrightness(this, 255);

                // The minimum is raised to at least 20, so a reported minimum of 10 becomes 20.
                minimunBrightness = Math.max(minimunBrightness, 20);

                if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    brightness = minimunBrightness;
                    mode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
                    mItems[BRIGHTNESS].icon = R.drawable.widget_brightness_low;
                } else if (brightness < defaultBrightness) {
                    brightness = defaultBrightness;
                    mItems[BRIGHTNESS].icon = R.drawable.widget_brightness_mid;
                } else if (brightness < maximumBrightness) {
                    brightness = maximumBrightness;
                    mItems[BRIGHTNESS].icon = R.drawable.widget_brightness_high;
                } else {
                    brightness = minimunBrightness;
                    if (hasLight) {
                        mode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
                        mItems[BRIGHTNESS].icon = R.drawable.widget_brightness_auto;
                    } else {
                        mItems[BRIGHTNESS].icon = R.drawable.widget_brightness_low;
                    }
                }
                holder.mIcon.setImageResource(mItems[BRIGHTNESS].icon);

                // The mode is written before the level.
                DeviceControler.setBrightnessMode(this, mode);
                DeviceControler.setBrightness(this, brightness);
                break;
            }
            case VOLUME: {
                AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                // When the ring stream is at 0, the notification volume is used to choose the next
                // step.
                int currVolume = am.getStreamVolume(AudioManager.STREAM_RING);
                if (currVolume == 0) {
                    currVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                }
                int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_RING);
                int lowVolume = (int) (maxVolume * 0.3f);
                int midVolume = (int) (maxVolume * 0.6f);
                int highVolume = (int) (maxVolume * 0.9f);
                // With a maximum of 7 (low 2, mid 4, high 6), 0 goes to 2, 1 or 2 goes to 4, 3 or
                // 4 goes to 6, and 5 or more goes to 0.
                if (currVolume <= 0) {
                    currVolume = lowVolume;
                    mItems[VOLUME].icon = R.drawable.widget_volume_low;
                } else if (currVolume <= lowVolume) {
                    currVolume = midVolume;
                    mItems[VOLUME].icon = R.drawable.widget_volume_mid;
                } else if (currVolume <= midVolume) {
                    currVolume = highVolume;
                    mItems[VOLUME].icon = R.drawable.widget_volume_high;
                } else {
                    mItems[VOLUME].icon = R.drawable.widget_volume_silence;
                    currVolume = 0;
                }
                // The label follows the level just chosen, not the ringer mode.
                if (currVolume == 0) {
                    mItems[VOLUME].name = getString(R.string.silent);
                } else {
                    mItems[VOLUME].name = getString(R.string.volume);
                }
                // Ring and notification streams get the same level with flags 0, so no system
                // volume panel is shown.
                am.setStreamVolume(AudioManager.STREAM_RING, currVolume, 0);
                am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, currVolume, 0);
                holder.mIcon.setImageResource(mItems[VOLUME].icon);
                holder.mTitle.setText(mItems[VOLUME].name);
                break;
            }
            case VIBRATION: {
                if (DeviceControler.isVibration(mAudioManager)) {
                    mItems[VIBRATION].icon = R.drawable.widget_vibration_off;
                    DeviceControler.setVibration(mAudioManager, false);
                } else {
                    mItems[VIBRATION].icon = R.drawable.widget_vibration_on;
                    DeviceControler.setVibration(mAudioManager, true);
                }
                holder.mIcon.setImageResource(mItems[VIBRATION].icon);
                break;
            }
            case TIMEOUT: {
                // Timeout cycles 15 s, 30 s, 1 min, 2 min, 10 min, 30 min, then back to 15 s. A
                // value between steps moves to the step above its bucket: 45000 becomes 120000.
                int timeout = DeviceControler.getScreenOffTimeout(this, 30000);
                if (timeout <= 15000) {
                    mItems[TIMEOUT].icon = R.drawable.widget_timeout_30sec;
                    timeout = 30000;
                } else if (timeout <= 30000) {
                    mItems[TIMEOUT].icon = R.drawable.widget_timeout_1mit;
                    timeout = 60000;
                } else if (timeout <= 60000) {
                    mItems[TIMEOUT].icon = R.drawable.widget_timeout_2mit;
                    timeout = 120000;
                } else if (timeout <= 120000) {
                    mItems[TIMEOUT].icon = R.drawable.widget_timeout_10mit;
                    timeout = 600000;
                } else if (timeout <= 600000) {
                    mItems[TIMEOUT].icon = R.drawable.widget_timeout_30mit;
                    timeout = 1800000;
                } else {
                    mItems[TIMEOUT].icon = R.drawable.widget_timeout_15sec;
                    timeout = 15000;
                }
                DeviceControler.writeScreenTimeout(this, timeout);
                holder.mIcon.setImageResource(mItems[TIMEOUT].icon);
                break;
            }
            case SYNC: {
                boolean syncEnable = DeviceControler.isAutoSyncEnable();
                if (syncEnable) {
                    DeviceControler.forceDisableAutoSync();
                    mItems[SYNC].icon = R.drawable.widget_sync_off;
                } else {
                    DeviceControler.forceEnableAutoSync();
                    mItems[SYNC].icon = R.drawable.widget_sync_on;
                }
                holder.mIcon.setImageResource(mItems[SYNC].icon);
                break;
            }
            case BLUETOOTH: {
                boolean enable = DeviceControler.isBluetoothEnable();
                if (enable) {
                    DeviceControler.forceDisableBluetooth();
                    mItems[BLUETOOTH].icon = R.drawable.widget_bluetooth_off;
                } else {
                    DeviceControler.forceEenableBluetooth();
                    mItems[BLUETOOTH].icon = R.drawable.widget_bluetooth_on;
                }
                holder.mIcon.setImageResource(mItems[BLUETOOTH].icon);
                break;
            }
            case ROTATION: {
                boolean enable = DeviceControler.isAccelerometerRotation(this);
                DeviceControler.setAccelerometerRotation(this, !enable);
                // The icon shows the new state, the opposite of the one read.
                mItems[ROTATION].icon = enable ? R.drawable.widget_rotation_off : R.drawable.widget_rotation_on;
                holder.mIcon.setImageResource(mItems[ROTATION].icon);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Maps t to |t² - 1| = 1 - t² for t in 0..1, so an animation runs from its end state back to
     * its start; at t = 0.5 it yields 0.75.
     */
    class ReverseAccelerateInterpolator extends AccelerateInterpolator {

        @Override
        public float getInterpolation(float input) {
            return Math.abs(super.getInterpolation(input) - 1);
        }
        
    }

    /**
     * Back closes through the reverse animation rather than finishing at once.
     */
    @Override
    public void onBackPressed() {
        finishedAnimation();
    }

    /**
     * Keeps the actual state read from the system and the state last requested. isWifiEnable
     * reports the request, so consecutive toggles alternate from the last request rather than from
     * the system's lagging state. correctionState makes both equal to the system state again.
     */
    private class WifiStateTracker {
        private int mIntentState = STATE_UNKNOW;
        private int mActualState = STATE_UNKNOW;

        public void toggleState(Context context) {
            if (mIntentState == STATE_UNKNOW) {
                if (mActualState == STATE_UNKNOW) {
                    mActualState = DeviceControler.isWifiEnable(context) ? STATE_ON : STATE_OFF;
                }
                // The first toggle flips the actual state and later ones flip the previous
                // request, so three quick taps starting from ON request OFF, ON, OFF even if Wi-Fi
                // has not finished switching.
                mIntentState = mActualState == STATE_OFF ? STATE_ON : STATE_OFF;
            } else {
                mIntentState = mIntentState == STATE_OFF ? STATE_ON : STATE_OFF;
            }
            if (mIntentState == STATE_ON) {
                DeviceControler.forceEnableWifi(BatteryWidgetMore.this);
            } else {
                DeviceControler.forceDisableWifi(BatteryWidgetMore.this);
            }
        }

        public void correctionState(Context context) {
            mActualState = DeviceControler.isWifiEnable(context) ? STATE_ON : STATE_OFF;
            mIntentState = mActualState;
        }

        /**
         * Reads the system only while the state is still unknown; after that it returns the
         * request without asking the system.
         */
        public boolean isWifiEnable(Context context) {
            if (mIntentState == STATE_UNKNOW) {
                if (mActualState == STATE_UNKNOW) {
                    mActualState = DeviceControler.isWifiEnable(context) ? STATE_ON : STATE_OFF;
                }
                mIntentState = mActualState;
            }
            return mIntentState == STATE_ON;
        }
    }

    /**
     * Same logic as WifiStateTracker, for mobile data; being static, it uses the passed context
     * for every call.
     */
    private static class MobileDataStateTracker {
        private int mIntentState = STATE_UNKNOW;
        private int mActualState = STATE_UNKNOW;

        public void toggleState(Context context) {
            if (mIntentState == STATE_UNKNOW) {
                if (mActualState == STATE_UNKNOW) {
                    mActualState = DeviceControler.isMobileDataEnable(context) ? STATE_ON
                        : STATE_OFF;
                }
                mIntentState = mActualState == STATE_OFF ? STATE_ON : STATE_OFF;
            } else {
                mIntentState = mIntentState == STATE_OFF ? STATE_ON : STATE_OFF;
            }
            DeviceControler.forceMobileDataEnable(context, mIntentState == STATE_ON);
        }

        public void correctionState(Context context) {
            mActualState = DeviceControler.isMobileDataEnable(context) ? STATE_ON : STATE_OFF;
            mIntentState = mActualState;
        }

        public boolean isMobileDataEnable(Context context) {
            if (mIntentState == STATE_UNKNOW) {
                if (mActualState == STATE_UNKNOW) {
                    mActualState = DeviceControler.isMobileDataEnable(context) ? STATE_ON
                        : STATE_OFF;
                }
                mIntentState = mActualState;
            }
            return mIntentState == STATE_ON;
        }
    }

    /**
     * An animation that rotates the view on the Y axis between two specified angles. This animation
     * also adds a translation on the Z axis (depth) to improve the effect.
     */
    public class Rotate3dAnimation extends Animation {
        private final float mFromDegrees;
        private final float mToDegrees;
        private final float mCenterX;
        private final float mCenterY;
        private final float mDepthZ;
        private final boolean mReverse;
        private Camera mCamera;

        /**
         * Creates a new 3D rotation on the Y axis. The rotation is defined by its start angle and
         * its end angle. Both angles are in degrees. The rotation is performed around a center
         * point on the 2D space, definied by a pair of X and Y coordinates, called centerX and
         * centerY. When the animation starts, a translation on the Z axis (depth) is performed. The
         * length of the translation can be specified, as well as whether the translation should be
         * reversed in time.
         * 
         * @param fromDegrees the start angle of the 3D rotation
         * @param toDegrees the end angle of the 3D rotation
         * @param centerX the X center of the 3D rotation
         * @param centerY the Y center of the 3D rotation
         * @param reverse true if the translation should be reversed, false otherwise
         */
        public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
                float depthZ, boolean reverse) {
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            mCenterX = centerX;
            mCenterY = centerY;
            mDepthZ = depthZ;
            mReverse = reverse;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            // A new camera is made on each initialize and reused for every frame of that run.
            super.initialize(width, height, parentWidth, parentHeight);
            mCamera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final float fromDegrees = mFromDegrees;
            // The angle is linear in interpolated time: going from 0 to 90, t = 0.5 gives 45
            // degrees.
            float degrees = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);

            final float centerX = mCenterX;
            final float centerY = mCenterY;
            final Camera camera = mCamera;

            final Matrix matrix = t.getMatrix();

            // save and restore keep each frame's translate and rotate from piling onto the camera.
            camera.save();
            // Reverse moves the view from depth 0 to mDepthZ; otherwise depth falls from mDepthZ
            // to 0. A reverse half followed by a forward half pushes the view back and returns it.
            if (mReverse) {
                camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
            } else {
                camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
            }
            camera.rotateY(degrees);
            camera.getMatrix(matrix);
            camera.restore();

            // Moving the center to the origin before the camera matrix and back after makes the
            // rotation pivot on (centerX, centerY) instead of the top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }

    private void startStateObserver() {
        // Unregisters any earlier receiver first, so repeated calls never leave two registered.
        stopStateObserver();
        // 启动监听器
        mReceiver = new StateChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        // Volume changes are matched by a raw action string.
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(mReceiver, filter);
    }

    /**
     * With no receiver registered, it only clears the field.
     */
    private void stopStateObserver() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        mReceiver = null;
    }

    private class StateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any watched broadcast triggers the full refresh: reset the trackers, rebuild the
            // icons, then redraw the grid. The adapter cast relies on onResume having set it
            // before registering.
            BatteryWidgetMore.this.refreshStateTracker();
            BatteryWidgetMore.this.updateState();
            ((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
        }

    }
}
