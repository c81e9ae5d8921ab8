/*
 * Shows the prepared TopSaver app with its icon, name, rating, description and promo image, plus a
 * download button that reflects whether the app is installed. onCreate finishes at once when there
 * is no plugin or no TopSaver. Otherwise it logs the open event, clears the new mark, registers
 * for image callbacks, builds the view and listens for package add and remove broadcasts. Images
 * that are not yet available get a download scheduled, and onImageRetrieved redraws the matching
 * view without scheduling again. onDestroy undoes both registrations and copes with the
 * early-finish path, where nothing was registered.
 */
package com.calvetec.savior.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvetec.savior.core.BaseActivity;
import com.calvetec.savior.view.CheckStateButton;
import com.easy.battery.saver.R;
import com.google.utils.DensityUtil;
import com.telnotra.plugin.tree.recsystem.ImageRetrieveListener;
import com.telnotra.plugin.tree.recsystem.RecsysPlugin;
import com.telnotra.plugin.tree.recsystem.model.TopSaver;
import com.telnotra.plugin.utils.ApkUtil;
import com.service.promotion.service.PSServicesHelper;

public class TopSaverActivity extends BaseActivity implements View.OnClickListener, ImageRetrieveListener {

    /**
     * Set in onCreate; past the null checks there it is non-null for the rest of the activity's
     * life.
     */
    private RecsysPlugin recsysPlugin;
    /**
     * Snapshot taken in onCreate; every later refresh and the package match use this object.
     */
    private TopSaver topSaver;
    private ImageView iconImageView;
    private TextView nameTextView;
    private RatingBar ratingBar;
    private TextView ratingTextView;
    private TextView descriptionTextView;
    private ImageView imageImageView;
    private Button downloadButton;
    private CheckStateButton topAppsButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recsysPlugin = RecsysCenter.getInstance().getPlugin();
        // finish() does not stop onCreate, so the else branches are what keep the rest from
        // running. On this path no layout is set and no listener or receiver is registered.
        if(recsysPlugin == null){
            finish();
        }else{
            topSaver = RecsysCenter.getInstance().getPreparedTopsaver();
            if(topSaver == null){
                finish();
            }else{
            		// Read before the mark is cleared two lines below, so the label records
            		// whether the mark was new when the screen opened.
            		boolean isNewMark = RecsysCenter.getInstance().hasNewTopsaver();
                RecsysCenter.trackEventForTopsaver(this, topSaver.getVersion(),isNewMark ? RecsysCenter.LABEL_TOPSAVER_BTN_NEW : RecsysCenter.LABEL_TOPSAVER_BTN, 1);
                recsysPlugin.setTopsaverShowNewMark(false);
                
                // Registered before setupView schedules any image download, so a fast completion
                // still reaches onImageRetrieved.
                RecsysCenter.getInstance().registerImageRetrieveListener(this);
                setContentView(R.layout.layout_top_saver);
                this.setupView();
                registerPackageReceiver();
            }
        }
    }
    
    private void setupView(){
        TextView titleTextView = (TextView) this.findViewById(R.id.setting_title);
        titleTextView.setText(R.string.top_saver);
        iconImageView = (ImageView) this.findViewById(R.id.app_icon);
        nameTextView = (TextView) this.findViewById(R.id.app_name);
        ratingBar = (RatingBar) this.findViewById(R.id.app_rate);
        ratingTextView = (TextView) this.findViewById(R.id.app_rate_txt);
        descriptionTextView = (TextView) this.findViewById(R.id.app_description);
        imageImageView = (ImageView) this.findViewById(R.id.app_image);
        
        downloadButton = (Button) this.findViewById(R.id.download_btn);
        
        topAppsButton = (CheckStateButton) this.findViewById(R.id.btn_top_apps);
        // Left padding is 12dp; the negative 8dp top value shifts the new-mark drawing upward.
        topAppsButton.setNewPaddingLeft(DensityUtil.dipToPixel(12));
        topAppsButton.setNewPaddingTop(-DensityUtil.dipToPixel(8));
        
        // Passing true lets the first draw schedule downloads for images that are not cached yet.
        this.refreshIcon(true);
        this.refreshImage(true);
        this.refreshDownloadBtnState();
        
        nameTextView.setText(topSaver.getAppName());
        ratingBar.setRating((float)topSaver.getGrade());
        // Rounds to one decimal, so a grade of 3.96 shows as "4.0"; the separator follows the
        // default locale.
        ratingTextView.setText(String.format("%.1f", (float)topSaver.getGrade()));
        descriptionTextView.setText(topSaver.getDescription());
        
    }
    
    /**
     * A missing icon shows the default rank icon. canScheduled is false when called from the image
     * callback, so a failed lookup there does not schedule the download again.
     */
    private void refreshIcon(boolean canScheduled){
        Drawable icon = topSaver.getIconDrawable(this);
        iconImageView.setImageDrawable(icon != null ? icon : this.getResources().getDrawable(R.drawable.rank_default_icon));
        
        if(icon == null){
            if(canScheduled){
                recsysPlugin.scheduleDownloadImage(topSaver.getIconUrl());
            }
        }
    }
    
    /**
     * Installed apps get a disabled "installed" button, and any other app gets an enabled download
     * button. This runs again from the package receiver.
     */
    private void refreshDownloadBtnState(){
    	  if(ApkUtil.isInstalled(this, topSaver.getPackageName())){
              downloadButton.setBackgroundResource(R.drawable.plugin_topsaver_installed);
              downloadButton.setText(R.string.installed);
              downloadButton.setEnabled(false);
          }else{
              downloadButton.setBackgroundResource(R.drawable.plugin_topsaver_download);
              downloadButton.setText(R.string.download);
              downloadButton.setEnabled(true);
          }
    }
    
    /**
     * Unlike the icon, there is no placeholder here; the view keeps whatever it showed before.
     */
    private void refreshImage(boolean canScheduled){
        Drawable image = topSaver.getImageDrawable(this);
        if(image != null){
            imageImageView.setImageDrawable(image);
        }
        
        if(image == null){
            if(canScheduled){
                recsysPlugin.scheduleDownloadImage(topSaver.getImageUrl());
            }
        }
    }

    /**
     * The download event is logged whether or not the store actually opened.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.download_btn) {
            RecsysCenter.getInstance().onDownloadBtnClick(this, topSaver);
            RecsysCenter.trackEventForTopsaver(this, topSaver.getVersion(), RecsysCenter.LABEL_TOPSAVER_DOWNLOAD_BTN, 1);
        } else if (id == R.id.btn_top_apps) {
            //进PSS
            PSSCenter.handleTopAppClick(this, "black", topAppsButton.isShowNew());
        }
    }

    @Override
    public void onImageRetrieved(String imageUrl) {
        if(!TextUtils.isEmpty(imageUrl)){
            if(imageUrl.equals(topSaver.getIconUrl())){
                this.refreshIcon(false);
            }else if(imageUrl.equals(topSaver.getImageUrl())){
                this.refreshImage(false);
            }
        }
    }
    
    @Override
    protected void onResume(){
    		// Runs before super.onResume.
    		PSServicesHelper.refreshNewIconVisibility();
    		super.onResume();
    }
    
    @Override
    protected void onDestroy(){
        unregisterPackageReceiver();
        RecsysCenter.getInstance().unregisterImageRetrieveListener(this);
        super.onDestroy();
    }

    /**
     * Installs and removals are matched against the TopSaver by the package name in the intent's
     * data; any exception, such as missing data, is printed and ignored.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                try {
                    Uri pkguri = intent.getData();
                    // For a "package:" URI the scheme-specific part is the bare package name.
                    String packageName = pkguri.getEncodedSchemeSpecificPart();
                    if (packageName != null && packageName.equals(topSaver.getPackageName())) {
                        refreshDownloadBtnState();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, and without this scheme the filter would
        // not match them.
        filter.addDataScheme("package");
        this.registerReceiver(packageReceiver, filter);
    }

    private void unregisterPackageReceiver() {
        // The receiver is registered only on the successful onCreate path.
        try {
            this.unregisterReceiver(packageReceiver);
        } catch (IllegalArgumentException e) {
            // the receiver is not registered when onCreate finished early
        }
    }
}
