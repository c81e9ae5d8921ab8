/*
 * Reads the plugin list from the app's assets, either on the calling thread or in an AsyncTask,
 * and reports every load to the registered listeners. A retrieve stores the loaded package names
 * in shared preferences as the seen set. An update compares its list with that set to set the
 * in-memory new-mark flag. init must run first, or getInstance returns null.
 */
package com.easy.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.easy.platform.business.EasyPluginServiceListener;
import com.easy.platform.model.EasyPluginProxy;
import com.google.utils.LogHelper;
import com.telnotra.plugin.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tool plugins: the maker's tool apps, listed in the asset easy_plugins.json (a JSON array of
 * {package_name, title, summary}). An update sees whether the list names a plugin the user has
 * not been shown yet (isEnableShowNewmark); a retrieve shows the list, so it marks every plugin
 * in it as seen.
 */
public class EasyPluginCenter {
	private static final String TAG = "EasyPluginCenter";
	private static final String PLUGIN_LIST_FILE = "easy_plugins.json";
	private static final String PREF_FILE_NAME = "easy_plugin_center";
	private static final String KEY_SEEN_PLUGINS = "seen_plugins";
	private static EasyPluginCenter sInstance;

	private final Context mContext;
	/**
	 * Copy-on-write, so a listener may add or remove listeners while a notification loop is
	 * iterating the list.
	 */
	private final List<EasyPluginServiceListener> mListeners = new CopyOnWriteArrayList<EasyPluginServiceListener>();
	private boolean mEnableShowNewmark;

	private EasyPluginCenter(Context context) {
		mContext = context;
	}

	public static void init(Context context) {
		// Holds the application context, so the singleton keeps no Activity alive.
		sInstance = new EasyPluginCenter(context.getApplicationContext());
	}

	public static EasyPluginCenter getInstance() {
		return sInstance;
	}

	public void addEasyPluginServiceListener(EasyPluginServiceListener listener) {
		mListeners.add(listener);
	}

	public void removeEasyPluginServiceListener(EasyPluginServiceListener listener) {
		mListeners.remove(listener);
	}

	/** True when the last update found a plugin that no retrieve has shown yet. */
	public boolean isEnableShowNewmark() {
		return mEnableShowNewmark;
	}

	/** Loads the list on the calling thread and reports it to the listeners. */
	public ArrayList<EasyPluginProxy> retrievePluginList() {
		notifyLoadStart();
		ArrayList<EasyPluginProxy> plugins = loadPluginList();
		onRetrieved(plugins);
		return plugins;
	}

	public void retrievePluginListAsync() {
		new LoadTask(false).execute();
	}

	public void updatePluginListAsync() {
		new LoadTask(true).execute();
	}

	/** The plugins in the list file, or null when it can't be read. */
	private ArrayList<EasyPluginProxy> loadPluginList() {
		try {
			JSONArray array = new JSONArray(StringUtil.stringFromInputStream(
					mContext.getAssets().open(PLUGIN_LIST_FILE), "UTF-8"));
			ArrayList<EasyPluginProxy> plugins = new ArrayList<EasyPluginProxy>();
			for (int i = 0; i < array.length(); i++) {
				// getString throws on a missing key, so one bad item fails the whole load instead
				// of being skipped.
				JSONObject item = array.getJSONObject(i);
				plugins.add(new EasyPluginProxy(mContext, item.getString("package_name"),
						item.getString("title"), item.getString("summary")));
			}
			return plugins;
		} catch (Exception e) {
			LogHelper.e(TAG, "can't load " + PLUGIN_LIST_FILE, e);
			// Null rather than an empty list, so listeners can tell a failed read from a file that
			// holds [].
			return null;
		}
	}

	private void notifyLoadStart() {
		for (EasyPluginServiceListener listener : mListeners) {
			listener.onLoadPluginListStart();
		}
	}

	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	private void onRetrieved(ArrayList<EasyPluginProxy> plugins) {
		if (plugins != null) {
			// A fresh set replaces the stored one, so a plugin that leaves the list and later
			// comes back counts as new again.
			Set<String> seen = new HashSet<String>();
			for (EasyPluginProxy plugin : plugins) {
				seen.add(plugin.getPackageName());
			}
			getPreferences().edit().putStringSet(KEY_SEEN_PLUGINS, seen).commit();
		}
		// Listeners are told even on failure, with success false, and the seen set is left
		// unchanged then.
		for (EasyPluginServiceListener listener : mListeners) {
			listener.onLoadPluginListCompleted(plugins != null, plugins);
		}
	}

	private void onUpdated(ArrayList<EasyPluginProxy> plugins) {
		if (plugins != null) {
			// Until a first retrieve there is no stored set, so every listed plugin counts as new.
			Set<String> seen = getPreferences().getStringSet(KEY_SEEN_PLUGINS, new HashSet<String>());
			// Reset only after a successful read, so a failed update keeps the previous flag.
			mEnableShowNewmark = false;
			for (EasyPluginProxy plugin : plugins) {
				// With seen {a, b} and list [a, c], c is unseen, so the flag becomes true; the
				// list [a] leaves it false.
				mEnableShowNewmark |= !seen.contains(plugin.getPackageName());
			}
		}
		for (EasyPluginServiceListener listener : mListeners) {
			listener.onUpdatePluginListCompleted(plugins != null, plugins);
		}
	}

	/** Reads the list off the main thread and reports it on the main thread. */
	private class LoadTask extends AsyncTask<Void, Void, ArrayList<EasyPluginProxy>> {
		private final boolean mUpdate;

		LoadTask(boolean update) {
			mUpdate = update;
		}

		@Override
		protected void onPreExecute() {
			// Updates run quietly, and only retrieves announce a start.
			if (!mUpdate) {
				notifyLoadStart();
			}
		}

		@Override
		protected ArrayList<EasyPluginProxy> doInBackground(Void... params) {
			return loadPluginList();
		}

		@Override
		protected void onPostExecute(ArrayList<EasyPluginProxy> plugins) {
			if (mUpdate) {
				onUpdated(plugins);
			} else {
				onRetrieved(plugins);
			}
		}
	}
}
