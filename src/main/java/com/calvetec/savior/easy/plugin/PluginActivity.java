/*
 * Shows the plugin list from EasyPluginCenter in a ListView, or a network error icon when the
 * delivered list is null. onCreate registers a listener with the center, and each onResume asks
 * the center to update and retrieve the list asynchronously. The listener stores each delivered
 * list in mToolsList and rebuilds the adapter, directly for a completed load and through the
 * handler for a completed update. Finished icon downloads only redraw the current adapter.
 * onDestroy unregisters the listener and drops queued messages, so no refresh is processed after
 * destruction.
 */
package com.calvetec.savior.easy.plugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvetec.savior.core.CustomTitleActivity;
import com.easy.battery.saver.R;
import com.easy.platform.EasyPluginCenter;
import com.easy.platform.business.EasyPluginServiceListener;
import com.easy.platform.model.EasyPluginProxy;
import com.google.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class PluginActivity extends CustomTitleActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = PluginActivity.class.getSimpleName();
    private PluginAdapter mToolsAdapter;
    /**
     * Starts empty and is replaced whole by each list the listener delivers; null means the center
     * sent no list.
     */
    private List<EasyPluginProxy> mToolsList = new ArrayList<EasyPluginProxy>();
    private ListView mListView;
    private ImageView mNetWorkErrorIcon;
    private EasyPluginCenter mCenter;
    private final PluginListener mPluginListener = new PluginListener();
    private final int MSG_REFRESH_LIST = 1;
    private final int MSG_REFRESH_LIST_ICON = 2;
    /**
     * Created without a looper argument, so it runs on the looper of the thread that constructs
     * the activity. The first message type rebuilds the adapter from mToolsList; the second only
     * redraws existing rows so newly downloaded icons appear.
     */
    private final Handler mPluginHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    refreshListView();
                    break;
                case MSG_REFRESH_LIST_ICON:
                    // The adapter stays null until refreshListView first sees a non-null list, so
                    // an icon notice that arrives earlier is ignored.
                    if (null != mToolsAdapter) {
                        mToolsAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_tools_layout);
        mCenter = EasyPluginCenter.getInstance();
        // This registration is paired with the removal in onDestroy.
        mCenter.addEasyPluginServiceListener(mPluginListener);

        mListView = (ListView) findViewById(R.id.list_view_tools);
        mListView.setOnItemClickListener(this);
        mNetWorkErrorIcon = (ImageView) findViewById(R.id.network_error);
        setCustomTitle(R.string.title_tools);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read from the adapter shown, which a later list may not have replaced yet.
        EasyPluginProxy toolItem = (EasyPluginProxy) parent.getItemAtPosition(position);
        toolItem.clickPlugin();
    }

    @Override
    protected void onResume() {
        // Both requests are repeated on every resume, and their results arrive through
        // mPluginListener.
        mCenter.updatePluginListAsync();
        mCenter.retrievePluginListAsync();
        super.onResume();
    }

    public void refreshListView() {
        // A null list shows the network error icon in place of the list, whose rows are cleared.
        if (mToolsList == null) {
            LogHelper.d(TAG, "list is null");
            mNetWorkErrorIcon.setVisibility(View.VISIBLE);
            mListView.setAdapter(null);
        } else {
            mNetWorkErrorIcon.setVisibility(View.GONE);
            LogHelper.d(TAG, "list is not null, refresh LiveView");
            // A new adapter is built each time, rather than notifying the old one, because
            // mToolsList is replaced by a different list object.
            mToolsAdapter = new PluginAdapter(this, mToolsList);
            mListView.setAdapter(mToolsAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        mCenter.removeEasyPluginServiceListener(mPluginListener);
        mPluginHander.removeMessages(MSG_REFRESH_LIST);
        mPluginHander.removeMessages(MSG_REFRESH_LIST_ICON);
        super.onDestroy();
    }

    private class PluginListener implements EasyPluginServiceListener {

        @Override
        public void onLoadPluginListStart() {
            LogHelper.d(TAG, "onLoadPluginListStart...");
        }

        @Override
        public void onLoadPluginListCompleted(boolean success,
                ArrayList<EasyPluginProxy> pluginList) {
            LogHelper.d(TAG, "onLoadPluginListCompleted...");
            // Refreshes directly in the callback, unlike update completion, which goes through the
            // handler; the success flag is not read.
            mToolsList = pluginList;
            refreshListView();
        }

        @Override
        public void onLoadPluginListCanceled() {
            LogHelper.d(TAG, "onLoadPluginListCanceled...");
        }

        @Override
        public void onUpdatePluginListCompleted(boolean success,
                ArrayList<EasyPluginProxy> pluginList) {
            mToolsList = pluginList;
            // Posting defers the rebuild to the handler's thread.
            mPluginHander.sendEmptyMessage(MSG_REFRESH_LIST);
            LogHelper.d(TAG, "update success...");
        }

        @Override
        public void onDownloadIconStart() {

        }

        @Override
        public void onDownloadIconCompleted() {
            // The list itself does not change; the message only makes the current adapter redraw
            // its rows.
            mPluginHander.sendEmptyMessage(MSG_REFRESH_LIST_ICON);
        }
    }
}
