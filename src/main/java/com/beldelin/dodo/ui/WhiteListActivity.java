/*
 * Lets the user mark apps in a list and saves the marked package names as the white list. onCreate
 * builds the title bar and list, starts an AppLoadTask, and registers item clicks. Each item click
 * flips the selected flag of the tapped AppInfo and redraws the list. The save branch of onClick
 * runs every entry of mApps through a WhiteListFilter, hands the accepted package names to
 * WhiteListManager, and returns their count in the result intent. Cancel, the title back button
 * and a null mApps all end with RESULT_CANCELED.
 */
package com.beldelin.dodo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easy.battery.saver.R;
import com.beldelin.dodo.core.WhiteListManager;
import com.beldelin.dodo.model.AppInfo;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;
import com.beldelin.dodo.util.StatsTracker;

import java.util.ArrayList;
import java.util.List;

public class WhiteListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    ListView mListView;
    View mInfoView;
    /**
     * Raw list that onClick reads as AppInfo entries; while it is null, save returns
     * RESULT_CANCELED and writes nothing.
     */
    List mApps;
    /**
     * Kept so onDestroy can stop the load.
     */
    AppLoadTask mLoadTask;
    View mLoadingView;
    LayoutInflater mLayoutInflater;

    @Override
    public void finish() {
        // overridePendingTransition has to follow super.finish directly, so the scale-down
        // animation replaces the default exit animation.
        super.finish();
        overridePendingTransition(R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            WhiteListFilter filter = new WhiteListFilter(this);
            if (mApps != null) {
                List<String> whiteList = new ArrayList<String>();
                for (AppInfo info : (List<AppInfo>) mApps) {
                    // Only entries the filter accepts are saved; all other entries are left out of
                    // the stored list.
                    if (filter.accept(info)) {
                        whiteList.add(info.packageName);
                    }
                }
                // For example, 13 accepted apps are reported as 10 and 4 are reported as 4, while
                // the saved list and the returned extra keep the exact count.
                int whiteListCount = whiteList.size();
                // the reported count is rounded down to a multiple of 5 once it reaches 5
                StatsTracker
                        .trackEvent(true, "button_whitelist_save", "num", String.valueOf(whiteListCount >= 5
                                ? (whiteListCount / 5) * 5
                                : whiteListCount));
                WhiteListManager.getInstance().saveWhiteList(whiteList);
                // The launching intent is reused as the result data; if there is none, RESULT_OK
                // is sent with null data and no count.
                Intent data = getIntent();
                if (null != data) {
                    data.putExtra("extra_white_list_count", whiteList.size());
                }
                setResult(RESULT_OK, data);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        } else if (id == R.id.btn_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list);

        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitleButtonClickListener(titleListener);
        titleView.findViewById(R.id.title_left_btn).setVisibility(View.VISIBLE);
        leftImage = (ImageView) titleView.findViewById(R.id.title_left_img);
        leftImage.setImageResource(R.drawable.title_back_normal);
        ((TextView) findViewById(R.id.title_txt)).setText(R.string.white_apps);

        mLayoutInflater = LayoutInflater.from(this);
        mListView = (ListView) findViewById(R.id.list_view);
        mLoadingView = findViewById(R.id.loading_info);
        mInfoView = findViewById(R.id.btn_info);

        // Loading starts before the item listener is attached, and the task is kept in a field so
        // onDestroy can cancel it.
        mLoadTask = new AppLoadTask(this);
        mLoadTask.execute();

        mListView.setOnItemClickListener(this);

        StatsTracker.trackEvent(true, "submenu_whitelist");
    }

    @Override
    protected void onDestroy() {
        if (mLoadTask != null) {
            // Asks the running load to stop, allowing interruption, and drops the reference so a
            // later check finds nothing to cancel.
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        // Only an AppListAdapter supplies AppInfo rows, so any other adapter is ignored, and the
        // bounds check skips positions outside its rows.
        if (null != adapter && adapter instanceof AppListAdapter) {
            AppListAdapter listAdapter = (AppListAdapter) adapter;
            if (position >= 0 && position < listAdapter.getCount()) {
                AppInfo info = listAdapter.getApp(position);
                info.selected = !info.selected;

                // Redraws the rows so the tapped row shows its new selected state.
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    private ImageView leftImage;

    private TitleView titleView;

    /**
     * The back button in the title bar cancels without saving, and the right button does nothing.
     */
    private TitleButtonListener titleListener = new TitleButtonListener() {

        @Override
        public void onRightButtonClick(View v) {

        }

        @Override
        public void onLeftButtonClick(View v) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

}
