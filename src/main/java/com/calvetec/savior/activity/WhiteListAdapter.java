/*
 * A list adapter over InternetApp rows with two view types. The header sentinel row shows a fixed
 * explanation layout. Every other row shows the app's name, its icon or a fallback, and a check
 * box that reflects whether the app's state is 2.
 */
package com.calvetec.savior.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetec.savior.model.InternetApp;
import com.easy.battery.saver.R;

import java.util.List;

/**
 * The apps of the super power mode: a row per app, checked when the network comes back for it
 * (state 2). The row of the header item "111111.111111" is the explanation line.
 */
public class WhiteListAdapter extends BaseAdapter {
	/**
	 * A package name used only to mark the explanation row inside the app list.
	 */
	private static final String HEADER_PACKAGE = "111111.111111";
	private final Context mContext;
	private final List<InternetApp> mApps;

	public WhiteListAdapter(Context context, List<InternetApp> apps) {
		mContext = context;
		mApps = apps;
	}

	@Override
	public int getCount() {
		return mApps.size();
	}

	@Override
	public InternetApp getItem(int position) {
		return mApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the ListView recycle header and app rows separately, so convertView below
		// always matches its row's layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return HEADER_PACKAGE.equals(getItem(position).getPackageName()) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InternetApp app = getItem(position);
		if (getItemViewType(position) == 1) {
			// The header layout has no data to bind, so a recycled header view is returned as is.
			return convertView != null ? convertView
					: View.inflate(mContext, R.layout.super_power_details_item_2, null);
		}
		View row = convertView != null ? convertView : View.inflate(mContext, R.layout.super_power_details_item, null);
		((TextView) row.findViewById(R.id.super_power_text)).setText(app.getAppName());
		ImageView icon = (ImageView) row.findViewById(R.id.super_power_image);
		if (app.getIcon() != null) {
			icon.setImageBitmap(app.getIcon());
		} else {
			// Sets a fallback for apps without an icon, so a recycled row never keeps another
			// app's icon.
			icon.setImageResource(R.drawable.no_icon);
		}
		updateItem(row, app);
		return row;
	}

	/**
	 * Public so a caller can refresh one visible row's check box after changing the app's state,
	 * without rebuilding the list.
	 */
	public void updateItem(View row, InternetApp app) {
		((CheckBox) row.findViewById(R.id.super_power_checkBox)).setChecked(app.getAppState() == 2);
	}
}
