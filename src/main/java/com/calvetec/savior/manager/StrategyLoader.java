/*
 * Keeps key/value strategy settings in plain-text files in the app's private files area, seeded
 * from assets with the same names. init copies any missing asset file and then loads the
 * strategies; updateApk instead re-copies every asset and carries some earlier ADVANCED and SUPER
 * values over to the new ones. Files are parsed line by line into string maps that are handed to
 * each Strategy, and written back as "key = value" lines. SettingBackup files use the same format,
 * parser and writer style.
 */
package com.calvetec.savior.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.utils.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StrategyLoader {

    /**
     * Asset names of the four strategies that have files. The same names are used for the copies
     * under getFileStreamPath, so asset and stored file always share a name.
     */
    private static String[] strategyFiles = {
            Strategy.GENERAL.getStrategyFile(),
            Strategy.INTELLIGENT.getStrategyFile(),
            Strategy.SUPER.getStrategyFile(),
            Strategy.ADVANCED.getStrategyFile()
        };

    /**
     * Copying has to come first so that each strategy's file exists when loadStrategy reads it.
     */
    public static void init(Context context) {

        initStrategyFiles(context);

        loadStrategy(context);
    }

    /**
     * Copies only files that do not yet exist, so a file already rewritten by saveStrategy
     * survives later calls. If getAssets throws, the exception is printed and nothing is copied.
     */
    private static void initStrategyFiles(Context context) {

        int size = strategyFiles.length;

        AssetManager assetManager = null;

        try {

            assetManager = context.getAssets();
        } catch (Exception e) {

            e.printStackTrace();
        }

        if (assetManager != null) {

            for (int i = 0; i < size; i++) {

                File destFile = getStrategyStoreFile(context, strategyFiles[i]);

                if (!destFile.exists()) {

                    copyStrategyFile(assetManager, strategyFiles[i], destFile);
                }
            }
        }

    }

    private static void loadStrategy(Context context) {

        Strategy.GENERAL.loadStrategy(context);
        Strategy.INTELLIGENT.loadStrategy(context);
        Strategy.SUPER.loadStrategy(context);
        Strategy.ADVANCED.loadStrategy(context);
    }

    /**
     * Deletes the stored files, copies fresh ones from the assets, and then keeps selected old
     * values. The SUPER and ADVANCED maps are copied after the files are replaced but before
     * loadStrategy, so the copies still hold the values loaded into memory earlier, while the
     * reload installs the new asset values.
     */
    public static void updateApk(Context context) {

        deleteStrategyFiles(context);

        initStrategyFiles(context);

        Map<String, String> superStrategyMap = new HashMap<>(
                Strategy.SUPER.getParametersMap());

        Map<String, String> advancedStrategyMap = new HashMap<>(
                Strategy.ADVANCED.getParametersMap());

        loadStrategy(context);

        // An old brightness_radio value moves to the control_battery_brightness key of the newly
        // loaded map. For example, an old brightness_radio=60 gives control_battery_brightness=60.
        if (superStrategyMap.containsKey("brightness_radio")) {
            Strategy.SUPER.getParametersMap().put(
                    "control_battery_brightness",
                    superStrategyMap.get("brightness_radio"));
        }
        if (advancedStrategyMap
                .containsKey("brightness_radio")) {
            Strategy.ADVANCED.getParametersMap().put(
                    "control_battery_brightness",
                    advancedStrategyMap
                            .get("brightness_radio"));
        }

        // Every other old ADVANCED entry overwrites the new asset value. The two brightness keys
        // are removed first so that they are not put back under their old names.
        advancedStrategyMap.remove("brightness_mode");
        advancedStrategyMap.remove("brightness_radio");
        Strategy.ADVANCED.getParametersMap().putAll(advancedStrategyMap);

        // commit persists the merged ADVANCED map.
        Strategy.ADVANCED.commit(context);

        superStrategyMap.clear();
        advancedStrategyMap.clear();
    }

    private static void deleteStrategyFiles(Context context) {

        int size = strategyFiles.length;

        for (int i = 0; i < size; i++) {
            File oldFile = getStrategyStoreFile(context, strategyFiles[i]);

            if (oldFile.exists()) {
                oldFile.delete();
            }
        }
    }

    /**
     * Errors from opening or copying the asset are printed and swallowed. When the open fails, no
     * destination file is created here.
     */
    private static void copyStrategyFile(AssetManager assetManager,
            String filePath, File destFile) {

        if (assetManager != null) {

            try {
                InputStream inputStream = assetManager.open(filePath);

                FileUtil.copyStreamToFile(inputStream, destFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Files live in the app's private files directory under the bare asset name.
     */
    private static File getStrategyStoreFile(Context context, String fileName) {

        return context.getFileStreamPath(fileName);
    }

    private static HashMap<String, String> readStrategy(Context context,
            Strategy strategy) {

        File file = context.getFileStreamPath(strategy.getStrategyFile());

        String content = FileUtil.readFile(file);

        return parseStrategyContent(content);
    }

    public static void loadStrategy(Context context, Strategy strategy) {

        HashMap<String, String> parametersMap = readStrategy(context, strategy);

        strategy.setParametersMap(parametersMap);
    }

    /**
     * Text after '#' is dropped and the rest is trimmed. Only lines that split into exactly two
     * parts on '=' are kept, with key and value trimmed. For example, "retry_time = 600 # seconds"
     * becomes retry_time→600. "a=b=c" (three parts) is ignored, and so is "a=", which gives one
     * part because split drops the trailing empty string. A later duplicate key replaces an
     * earlier one.
     */
    private static HashMap<String, String> parseStrategyContent(String content) {

        HashMap<String, String> strategyMap = new HashMap<String, String>();

        String[] lines = content.split("\n");

        if (lines != null) {

            for (int i = 0; i < lines.length; i++) {

                String oneLine = lines[i];
                int annotationIndex = oneLine.indexOf("#");

                if (annotationIndex != -1) {

                    oneLine = oneLine.substring(0, annotationIndex).trim();
                }

                if (!TextUtils.isEmpty(oneLine)) {

                    String[] parameters = oneLine.split("=");

                    if (parameters != null && parameters.length == 2) {

                        strategyMap.put(parameters[0].trim(),
                                parameters[1].trim());
                    }
                }
            }

            return strategyMap;

        }

        return strategyMap;

    }

    /**
     * A null or empty map writes nothing, so the file keeps its previous contents.
     */
    public static void saveStrategy(Context context, Strategy strategy) {

        HashMap<String, String> parameters = strategy.getParametersMap();

        if (parameters != null && parameters.size() > 0) {

            writeStrategy(context, strategy, parameters);
        }
    }

    /**
     * Builds one line per entry in HashMap iteration order. The '#' comments and the line order of
     * the original asset file are not reproduced.
     */
    private static void writeStrategy(Context context, Strategy strategy,
            HashMap<String, String> parameters) {

        Set<Map.Entry<String, String>> entrySet = parameters.entrySet();

        Iterator<Map.Entry<String, String>> entryIterator = entrySet.iterator();

        StringBuilder conentBuilder = new StringBuilder();

        while (entryIterator.hasNext()) {

            Map.Entry<String, String> oneEntry = entryIterator.next();

            conentBuilder.append(formatOneLine(oneEntry.getKey(),
                    oneEntry.getValue()));
        }

        File strategyFile = getStrategyStoreFile(context,
                strategy.getStrategyFile());

        FileUtil.writeIntoFile(strategyFile, conentBuilder.toString(), false);
    }

    private static String formatOneLine(String key, String value) {

        // parseStrategyContent trims the spaces around '=' back off when the file is read.
        StringBuilder builder = new StringBuilder();// format like --> retry_time = 600
        return builder.append(key).append(" = ").append(value).append("\n")
                .toString();
    }

    /**
     * Backup files are read with the same key=value parser as strategy files.
     */
    private static HashMap<String, String> readBackupItem(Context context,
            SettingBackup settingBackups) {

        File file = settingBackups.getBackupFile(context);

        String content = FileUtil.readFile(file);

        return parseStrategyContent(content);
    }

    public static void loadBackupItem(Context context,
            SettingBackup settingBackups) {

        HashMap<String, String> backupItemMaps = readBackupItem(context,
                settingBackups);

        settingBackups.setSavedItems(backupItemMaps);
    }

    public static void saveBackupItems(Context context,
            SettingBackup settingBackups) {

        HashMap<String, String> parameters = settingBackups.getSavedItems();

        // As with strategies, a null or empty map leaves the backup file untouched.
        if (parameters != null && parameters.size() > 0) {

            writeBackupItems(context, settingBackups, parameters);
        }
    }

    private static void writeBackupItems(Context context,
            SettingBackup backupItems, HashMap<String, String> parameters) {

        Set<Map.Entry<String, String>> entrySet = parameters.entrySet();
        Iterator<Map.Entry<String, String>> entryIterator = entrySet.iterator();

        StringBuilder conentBuilder = new StringBuilder();

        while (entryIterator.hasNext()) {

            Map.Entry<String, String> oneEntry = entryIterator.next();

            conentBuilder.append(formatOneLine(oneEntry.getKey(),
                    oneEntry.getValue()));
        }

        File backupFile = backupItems.getBackupFile(context);

        FileUtil.writeIntoFile(backupFile, conentBuilder.toString(), false);

    }

}
