/*
 * Binds each EasyPluginProxy to a row that shows its title, summary and icon, using a bundled
 * default icon when the plugin has none. The same list goes to ArrayAdapter, which supplies the
 * count and getItemAtPosition for PluginActivity's clicks, and is also kept in mList, which
 * getView reads.
 */
package com.calvetec.savior.easy.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.battery.saver.R;
import com.easy.platform.model.EasyPluginProxy;

import java.util.ArrayList;
import java.util.List;

public class PluginAdapter extends ArrayAdapter<EasyPluginProxy> {

    private List<EasyPluginProxy> mList = new ArrayList<EasyPluginProxy>();
    private final Context mContext;

    public PluginAdapter(Context context, List<EasyPluginProxy> tools) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's resource.
        super(context, 0, tools);
        mContext = context;
        mList = tools;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View item = convertView;

        // Recycled rows are reused, and the title, summary and icon are all reset below on every
        // call, so nothing from the earlier item carries over.
        if (item == null) {
            item = View.inflate(mContext, R.layout.plugin_tools_list_item, null);
        }

        final EasyPluginProxy toolItem = mList.get(position);

        TextView title = (TextView) item.findViewById(R.id.plugin_tools_title);
        title.setText(toolItem.getTitle());

        TextView description = (TextView) item.findViewById(R.id.plugin_tools_description);
        description.setText(toolItem.getSummary());

        ImageView icon = (ImageView) item.findViewById(R.id.plugin_tools_icon);
        Drawable mDrawable = toolItem.getIconDrawable();
        // The drawable is null until the plugin has an icon; after each icon download,
        // PluginActivity calls notifyDataSetChanged, which rebinds the rows so the real icon
        // replaces the default.
        if (null == mDrawable) {
            icon.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.plugin_default_tools_icon));
        } else {
            icon.setBackgroundDrawable(mDrawable);
        }

        return item;
    }

}
