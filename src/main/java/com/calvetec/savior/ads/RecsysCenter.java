/*
 * Wraps one recommendation plugin taken from the shared plugin center, and offers null-guarded
 * queries, listener registration and voting on it. It also has helpers that open a store page and
 * send analytics events. onApplicatiCreate must run first. Until it does, the plugin field is
 * null, so every plugin-backed method returns false or null or does nothing. Download clicks for a
 * TopSaver or a RankItem both go through openMarket, which prefers the Play Store app when it can
 * handle the URL. The two tracking methods flush pending events, switch the tracker session to the
 * fixed account, log one event and flush again.
 */
package com.calvetec.savior.ads;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.telnotra.plugin.PluginCenter;
import com.telnotra.plugin.tree.recsystem.ImageRetrieveListener;
import com.telnotra.plugin.tree.recsystem.RecsysNewMarkListener;
import com.telnotra.plugin.tree.recsystem.RecsysPlugin;
import com.telnotra.plugin.tree.recsystem.TopSaverListener;
import com.telnotra.plugin.tree.recsystem.model.RankItem;
import com.telnotra.plugin.tree.recsystem.model.TopSaver;
import com.service.promotion.util.tracker.PromotionTrackerHelper;

import java.util.List;

public class RecsysCenter {

    /**
     * Created eagerly, so every caller shares this one instance and its plugin reference.
     */
    private static RecsysCenter INSTANCE = new RecsysCenter();
    /**
     * Stays null until onApplicatiCreate registers the plugin; each method that uses it checks for
     * null first.
     */
    private RecsysPlugin recsysPlugin;

    /**
     * Passed as the session id for both the TopSaver and the Rank tracking sessions.
     */
    private static final String RECSYS_GA_ACCOUNT_ID = "UA-00000000-0";
    
    /**
     * The _NEW labels are the variants for when a new mark is showing; TopSaverActivity picks
     * LABEL_TOPSAVER_BTN_NEW when hasNewTopsaver is true.
     */
    public static final String ACTION_RANK_FROM = "Rank_From";
    public static final String LABEL_RANK_FROM_TOPSAVER = "From_TopSaver";
    public static final String LABEL_RANK_FROM_CONSUMPTION = "From_Consumption";
    public static final String LABEL_RANK_FROM_TOPSAVER_NEW = "From_TopSaver_New";
    public static final String LABEL_RANK_FROM_CONSUMPTION_NEW = "From_Consumption_New";
    public static final String LABEL_TOPSAVER_BTN = "Click_TopSaver";
    public static final String LABEL_TOPSAVER_BTN_NEW = "Click_TopSaver_New";
    public static final String ACTION_RANK_DOWNLOAD_CLICK = "Click_Rank_Download";
    public static final String LABEL_TOPSAVER_DOWNLOAD_BTN = "Click_TopSaver_Download";
    
    public static RecsysCenter getInstance(){
        return INSTANCE;
    }
    
    /**
     * The center is initialized before the plugin is registered, and application create is
     * dispatched last, after the plugin is registered.
     */
    public void onApplicatiCreate(Application app, boolean debug){
    	PluginCenter center = PluginCenter.getInstance();
    	center.init(app, debug);
    	recsysPlugin = center.registerPlugin(RecsysPlugin.class, null);
    	
    	center.onApplicationCreate(app);
    }
    
    public void onMainActivityCreate(Activity act){
        PluginCenter.getInstance().onMainActivityCreate(act);
    }
    
    public RecsysPlugin getPlugin(){
        return recsysPlugin;
    }
    
    /**
     * Checks the same value that getPreparedTopsaver returns, so a true result means that call
     * would give a non-null TopSaver at that moment.
     */
    public boolean hasPreparedTopsaver(){
        return recsysPlugin != null && recsysPlugin.getCurrentShowTopSaver() != null;
    }
    
    public boolean hasNewTopsaver(){
        return recsysPlugin != null ? recsysPlugin.isTopSaverShowNewMark() : false;
    }
    
    public boolean isRankShowNewMark(){
        return recsysPlugin != null ? recsysPlugin.isRankShowNewMark() : false;
    }
    
    /**
     * Turns off the plugin's TopSaver new mark; it does nothing before initialization.
     */
    public void drainNewTopsaver(){
        if(recsysPlugin != null){
            recsysPlugin.setTopsaverShowNewMark(false);
        }
    }
    
    public TopSaver getPreparedTopsaver(){
        return recsysPlugin != null ? recsysPlugin.getCurrentShowTopSaver() : null;
    }
    
    /**
     * Starts the activity without checking for a prepared TopSaver; TopSaverActivity finishes
     * itself when there is none.
     */
    public void onTopsaverBtnClick(Context context){
        context.startActivity(new Intent(context, TopSaverActivity.class)); 
    }
    
    public void onDownloadBtnClick(Context context, TopSaver topsaver){
        if(topsaver != null){
            openMarket(context, topsaver.getMarketUrl());
        }
    }
    
    public void onDownloadBtnClick(Context context, RankItem rankItem){
        if(rankItem != null){
            openMarket(context, rankItem.getMarketUrl());
        }
    }
    
    /**
     * Returns true only after startActivity succeeds. A null context, an empty URL or an
     * ActivityNotFoundException gives false; other exceptions are not caught here.
     */
    private static boolean openMarket(Context context, String marketUrl) {

        try {
            if (context != null && !TextUtils.isEmpty(marketUrl)) {
               
                //打开market直接开应用详情，不显示其他界面
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(marketUrl));
                //优先级用google play
                List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
                // If the Play Store app is among the resolvers, the intent is pinned to it so it
                // opens directly. Otherwise the intent stays implicit and the system chooses which
                // app handles it.
                if(resolveInfos != null && resolveInfos.size() > 0){
                    for(ResolveInfo info : resolveInfos){
                        String packageName = info.activityInfo.packageName;
                        if("com.android.vending".equals(packageName)){
                            intent.setPackage(packageName);
                            break;
                        }
                    }
                }
                
                context.startActivity(intent);

                return true;
            }
        } catch (ActivityNotFoundException e) {
        }
        return false;
    }
    
    /**
     * The context argument is not used; the vote is handed to the plugin asynchronously.
     */
    public void votePackage(Context context, String packageName, int voteType){
        if(recsysPlugin != null){
            recsysPlugin.voteAsync(packageName, voteType);
        }
    }
    
    public void registerRecsysNewmarkListener(RecsysNewMarkListener listener){
        if(recsysPlugin != null){
            recsysPlugin.addRecsysNewMarkListener(listener);
        }
    }
    
    public void unregisterRecsysNewmarklistener(RecsysNewMarkListener listener){
        if(recsysPlugin != null){
            recsysPlugin.removeRecsysNewMarkListener(listener);
        }
    }
    
    public void registerTopsaverListener(TopSaverListener listener){
        if(recsysPlugin != null){
            recsysPlugin.registerTopsaverListener(listener);
        }
    }
    
    public void unRegisterTopsaverListener(TopSaverListener listener){
        if(recsysPlugin != null){
            recsysPlugin.unregisterTopsaverListener(listener);
        }
    }
    
    public void registerImageRetrieveListener(ImageRetrieveListener listener){
        if(recsysPlugin != null){
            recsysPlugin.addImageRetrieveListener(listener);
        }
    }
    
    public void unregisterImageRetrieveListener(ImageRetrieveListener listener){
        if(recsysPlugin != null){
            recsysPlugin.removeImageRetrieveListener(listener);
        }
    }
    
    /**
     * Category is the host package name and action is built from the version, so version 3 gives
     * "version-3"; label and value pass through. The flush before the session change sends pending
     * events first, and the flush after sends this one.
     */
    public static void trackEventForTopsaver(Context context, int topSaverVersion, String label, int value){
        PromotionTrackerHelper.disPatch();
        changeSession(context, "TopSaver", RECSYS_GA_ACCOUNT_ID);
        trackEvent(context.getPackageName(), String.format("version-%d", topSaverVersion), label, value);
        PromotionTrackerHelper.disPatch();
    }
    
    /**
     * The parameters shift one place: the host package becomes the category, the category argument
     * becomes the action, and the action argument becomes the label.
     */
    public static void trackEventForRank(Context context, String category, String action, int value){
        PromotionTrackerHelper.disPatch();
        changeSession(context, "Rank", RECSYS_GA_ACCOUNT_ID);
        trackEvent(context.getPackageName(), category, action, value);
        PromotionTrackerHelper.disPatch();
    }
    
    private static void changeSession(Context context, String sessionName, String sessionId){
        PromotionTrackerHelper.changeSession(context, sessionName, sessionId);
    }
    
    private static void trackEvent(String category, String action, String label, int value){
        PromotionTrackerHelper.trackEvent(category, action, label, value);
    }
}
