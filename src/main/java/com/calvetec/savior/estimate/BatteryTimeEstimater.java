/*
 * Estimates battery charging time and remaining battery time from a per-model capacity figure, a
 * per-model "available" figure, current device settings and a stored task-killer bonus. Capacity
 * and available values are resolved lazily in a fixed order: the static field first, then the
 * "battery-estimater" SharedPreferences, then an asset properties file keyed by the upper-cased
 * Build.MODEL, then a built-in fallback. The resolved value is written back to preferences.
 * getTotalRemainingTime adds the level-bucketed battery time, the hardware-setting adjustment
 * scaled by level, and the stored task-killer time. It caches that total in static fields for the
 * current level.
 */
package com.calvetec.savior.estimate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.manager.BrightnessManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Random;

public class BatteryTimeEstimater {
    /**
     * Process-wide capacity cache; 0 means not yet resolved, and once positive it is returned
     * without reading preferences again.
     */
    private static int sCapacity = 0;
    /**
     * Process-wide cache for getAvailable; any value of 0 or less means not yet resolved.
     */
    private static float sAvailable = 0;
    /**
     * Last clamped level passed to getTotalRemainingTime; a different level on the next call
     * forces recomputation and clears the task-killer time.
     */
    private static int sLevel = 0;
    /**
     * Total computed for sLevel; 0 also disables the cache shortcut, so a zero total is always
     * recomputed.
     */
    private static float sCacheTotalRemaingTime = 0;

    /**
     * Capacity is floored at 1500, and the base is 130 for AC or 150 for any other plug type,
     * including 0. Each 12 units of capacity above 1500 add 1. Example: capacity 3000 on AC at
     * level 40 gives full = 130 + 1500/12 = 255, and the result is (int)(0.6 × 255) = 153. Level
     * 100 gives 0.
     */
    public static int getChargeRemainingTime(Context context, int level, int plugType) {
        int cachedCapacity = getCapacity(context);
        if (cachedCapacity < 1500) {
            cachedCapacity = 1500;
        }

        int start = BatteryManager.BATTERY_PLUGGED_AC == plugType ? 130 : 150;

        float full = start + (cachedCapacity - 1500) / 12f;
        return (int) ((100 - level) / 100f * full);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("battery-estimater",
            Context.MODE_PRIVATE);
    }

    /**
     * apply() writes asynchronously and exists only above FROYO; older releases fall back to the
     * blocking commit().
     */
    @SuppressLint("InlinedApi")
    private static void save(SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
            editor.apply();
        else
            editor.commit();
    }

    private static int getCachedCapacity(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getInt("battery_capacity", 0);
    }

    private static void saveCachedCapacity(Context context, int capacity) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("battery_capacity", capacity);
        save(editor);
    }

    /**
     * The stored value is added into getTotalRemainingTime and is removed there whenever the level
     * changes.
     */
    public static void setTaskKillerSaveTime(Context context,
                                             float processesNumber) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putFloat("taskkiller_save", processesNumber);
        save(editor);
    }

    public static void clearTaskKillerSaveTime(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.remove("taskkiller_save");
        save(editor);
    }

    public static float getTaskKillerSaveTime(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getFloat("taskkiller_save", 0);
    }


    /**
     * For 1 to 24 killed processes, the result is random between killedProcess and its band's
     * upper bound. For example, 6 killed gives 6 to 10. 25 or more give the count itself, and zero
     * or negative gives 0.
     */
    public static int calculateTaskKillerSaveTime(
            int killedProcess) {
        int saveTime = 0;

        if ((killedProcess <= 0)) {
            saveTime = 0;
        } else {
            // For 25 or more, standard equals killedProcess, so nextInt(1) always returns 0 and
            // the count comes back unchanged.
            int standard = Math.max(25, killedProcess);
            if ((killedProcess > 0) && (killedProcess <= 3)) {
                standard = 5;
            } else if ((killedProcess >= 4) && (killedProcess <= 8)) {
                standard = 10;
            } else if ((killedProcess >= 9) && (killedProcess <= 14)) {
                standard = 15;
            } else if ((killedProcess >= 15) && (killedProcess <= 20)) {
                standard = 20;
            } else if ((killedProcess >= 21) && (killedProcess < 25)) {
                standard = 25;
            }
            Random random = new Random();
            // The bound is standard - killedProcess + 1, which makes the band's upper bound
            // reachable. Example: 3 killed gives standard 5 and nextInt(3), so the result is 3 to
            // 5.
            saveTime = killedProcess + random.nextInt(standard - killedProcess + 1);
        }
        return saveTime;
    }

    /**
     * Any failure returns 0 after logging the exception, so getCapacity treats it like a missing
     * entry: an absent asset, an absent model key, or a non-integer value. The stream is closed in
     * finally.
     */
    private static int getAssetCapacity(Context context) {
        int powerProfileValue = 0;
        InputStream inStream = null;
        try {
            Properties properties = new Properties();
            inStream = context.getAssets().open("battery_capacity.properties");
            if (inStream != null) {
                properties.load(inStream);
                String value = properties.getProperty(
                    Build.MODEL.toUpperCase());
                if (!TextUtils.isEmpty(value)) {
                    powerProfileValue = Integer.parseInt(value.trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return powerProfileValue;
    }

    /**
     * The 1500 fallback is saved as well, so a later process reads it from preferences and never
     * consults the asset file again.
     */
    public static int getCapacity(Context context) {
        if (sCapacity > 0) {
            return sCapacity;
        }

        int cachedCapacity = getCachedCapacity(context);
        if (cachedCapacity == 0) {
            // 首先从配置文件获取
            cachedCapacity = getAssetCapacity(context);
            if (cachedCapacity == 0) {
                cachedCapacity = 1500;
            }
            saveCachedCapacity(context, cachedCapacity);
        }
        sCapacity = cachedCapacity;
        return sCapacity;
    }

    private static float getCachedAvailable(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getFloat("battery_available", 0);
    }

    private static void saveCachedAvailable(Context context, float capacity) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putFloat("battery_available", capacity);
        save(editor);
    }

    /**
     * Same lookup as getAssetCapacity but parses a float; any exception yields 0.
     */
    private static float getAssetAvailable(Context context) {
        float cap = 0;
        InputStream inStream = null;
        try {
            Properties properties = new Properties();
            inStream = context.getAssets().open("battery_available.properties");
            if (inStream != null) {
                properties.load(inStream);
                String value = properties.getProperty(
                    Build.MODEL.toUpperCase());
                if (!TextUtils.isEmpty(value)) {
                    cap = Float.parseFloat(value.trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cap;
    }

    /**
     * The tablet scaling runs only when the value is first resolved. The stored value already
     * includes it, so it is not applied twice. Example: a 10-inch screen turns the 1217.6892
     * fallback into about 487.08.
     */
    public static float getAvailable(Context context) {
        if (sAvailable > 0) {
            return sAvailable;
        }

        float cachedCapacity = getCachedAvailable(context);
        if (cachedCapacity <= 0) {
            // 首先从配置文件获取
            cachedCapacity = getAssetAvailable(context);
            if (cachedCapacity <= 0) {
                cachedCapacity = 1217.6892f;
            }

            double screenInch = DeviceControler.getScreenSize(context);
            if (screenInch > 6) { // 平板电脑,会耗电更快
                cachedCapacity *= (float) (4 / screenInch);
            }

            saveCachedAvailable(context, cachedCapacity);
        }
        sAvailable = cachedCapacity;
        return sAvailable;
    }

    /**
     * 获取总的剩余时间
     */
    public static float getTotalRemainingTime(Context context, int level, boolean force) {
        // The cached total is reused only for the same level, a positive cache and no force.
        if (sLevel == level && sCacheTotalRemaingTime > 0 && !force) {
            return sCacheTotalRemaingTime;
        }
        // This compares the raw argument, before clamping, with the stored clamped level.
        if (sLevel != level) {
            clearTaskKillerSaveTime(context);
        }

        sLevel = Math.min(100, Math.max(0, level));

        // Level 0 returns early and clears the cached total, so a repeated call at 0 gives 0 too.
        if (sLevel == 0) {
            sCacheTotalRemaingTime = 0;
            return 0;
        }

        // 电池剩余时间
        float remainingTime = getBatteryReamingTime(context, level);

        // 待机、硬件配置减少的电量
        float otherTime = getHardwareRemainingTime(context) * level * 0.01f;

        // 杀进程节省的电量,低于15%只计算一部分.
        float taskKillerShare = 1.0f;
        // Example: at level 6 the share is 0.4, so a stored task-killer time of 20 contributes 8.
        if (level < 15) {
            taskKillerShare = level / 15.0f;
        }
        float taskkillerTime = getTaskKillerSaveTime(context) * taskKillerShare;

        sCacheTotalRemaingTime = remainingTime + otherTime + taskkillerTime;

        // The hardware part can be negative because manual brightness and volume subtract from it,
        // which can pull the sum below 0.
        if (sCacheTotalRemaingTime < 0) {
            sCacheTotalRemaingTime = 0;
        }
        if (sCacheTotalRemaingTime > 5760f) {
            sCacheTotalRemaingTime = 5760f;
        }

        return sCacheTotalRemaingTime;
    }

    /**
     * 电池剩余时间
     */
    private static float getBatteryReamingTime(Context context, int level) {
        // Ten equal buckets of available/10, one per ten percent of level; bucket 0 is halved.
        float[] bettaryTimes = new float[10];
        for (int i = 0; i < bettaryTimes.length; i++) {
            bettaryTimes[i] = getAvailable(context) / 10;
            // 0-10电量,耗电更快.
            if (i == 0) {
                bettaryTimes[0] = bettaryTimes[0] / 2f;
            }
        }

        // 按电量设定0-10电量段的最短时间
        int MIN_TIME = 0;
        // Levels of 10 or less keep MIN_TIME at 0, so bucket 0 gets no floor; every level above 60
        // uses 60.
        if (level > 10) {
            if (level > 10 && level <= 20) {
                MIN_TIME = 35;
            } else if (level > 20 && level <= 30) {
                MIN_TIME = 40;
            } else if (level > 30 && level <= 40) {
                MIN_TIME = 45;
            } else if (level > 40 && level <= 50) {
                MIN_TIME = 50;
            } else if (level > 50 && level <= 60) {
                MIN_TIME = 55;
            } else if (level > 60 && level <= 70) {
                MIN_TIME = 60;
            } else {
                MIN_TIME = 60;
            }
        }

        // The floor applies only to the lowest bucket.
        if (bettaryTimes[0] < MIN_TIME) {
            bettaryTimes[0] = MIN_TIME;
        }

        // The whole buckets below the level are summed, then a tenth of bucket i is added for each
        // remaining percent j. Example with the 1217.6892 fallback at level 47: buckets are
        // 121.769, with bucket 0 at 60.884 (above the floor of 50). The sum is 60.884 + 3 ×
        // 121.769 + 0.7 × 121.769 ≈ 511.43.
        int i = level / 10;

        // Keeps the index inside the ten buckets. At level 100 the sum covers buckets 0 to 8 and
        // all of bucket 9 with j = 10.
        i = Math.max(0, Math.min(9, i));
        int j = level - i * 10;

        float ret = 0;

        for (int k = 0; k < i; k++) {
            ret += bettaryTimes[k];
        }
        ret += bettaryTimes[i] * 0.1f * j;
        if (ret > 5760f) {
            ret = 5760f;
        }
        return ret;
    }


    /**
     * Starts at 0, adds a fixed bonus for each power-saving setting, and subtracts for manual
     * brightness and volume. The result can be negative, and the caller scales it by level/100.
     */
    private static float getHardwareRemainingTime(Context context) {
        float ret = 0;
        // 飞行模式
        if (DeviceControler.isAirplaneMode(context)) {
            ret += 300; // 5小时
        }

        if (BrightnessManager.getScreenBrightneeMode(context)
            == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            // Brightness is mapped onto 0–155; for example, 128 subtracts about 77.8, and 255
            // subtracts the full 155.
            ret -= (DeviceControler.getScreenBrightness(context) * 155f)
                / 255f;
        }

        // 锁屏时间-休眠
        if (DeviceControler.getScreenOffTimeout(context, 60000) <= 60000) {
            ret += 132; // 2小时
        }

        // 数据连接
        if (!DeviceControler.isMobileDataEnable(context)) {
            ret += 145;
        }
        // Wifi
        if (!DeviceControler.isWifiEnable(context)) {
            ret += 136; // 2小时
        }
        // GPS定位
        if (!DeviceControler.isGPSEnable(context)) {
            ret += 200; // 3小时
        }

        // 提示音量
        AudioManager audioManager = (AudioManager) context
            .getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        // When the ring stream is silent, the notification volume is used instead, but it is still
        // divided by the ring stream's maximum.
        if (volume <= 0) {
            // 铃声为静音
            volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        }
        int maxVolume = audioManager
            .getStreamMaxVolume(AudioManager.STREAM_RING);
        ret -= ((float) volume / maxVolume) * 50;

        // 蓝牙
        if (!DeviceControler.isBluetoothEnable()) {
            ret += 129;
        }

        // 自动同步
        if (!DeviceControler.isAutoSyncEnable()) {
            ret += 127;
        }

        // 震动，预计可以延长50分钟
        if (!DeviceControler.isVibration(audioManager)) {
            ret += 50;
        }

        // 触感反馈，预计可以延长50分钟
        if (!DeviceControler.isHapticFeedbackEnable(context)) {
            ret += 50;
        }

        // Uses the same tablet factor as getAvailable; for example, an 8-inch screen halves the
        // result.
        double screenInch = DeviceControler.getScreenSize(context);
        if (screenInch > 6) { // 平板电脑,会耗电更快
            ret = (float) (ret * (4 / screenInch));
        }
        return ret;
    }
}
