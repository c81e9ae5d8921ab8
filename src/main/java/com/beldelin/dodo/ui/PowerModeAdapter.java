/*
 * Lists power modes as text rows in the platform's one-line list layout. getView binds each row to
 * its position with a click handler. The handler applies that mode through ModeManager, with true
 * as the second argument, and then calls the listener the adapter was built with.
 */
package com.beldelin.dodo.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beldelin.dodo.save.Mode;
import com.beldelin.dodo.save.ModeManager;

import java.util.List;

/**
 * The power modes a notice offers, by name; a tap runs that mode, then tells the listener.
 */
public class PowerModeAdapter extends ArrayAdapter<Mode> {

    private final View.OnClickListener listener;

    PowerModeAdapter(Context context, List<Mode> modes, View.OnClickListener listener) {
        super(context, android.R.layout.simple_list_item_1, modes);
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public PowerModeAdapter(HighConsumePowerNoticeFloatService service, View.OnClickListener listener) {
        this(service, service.modes, listener);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row is cast to TextView because simple_list_item_1 is a single TextView; a different
        // layout would break this cast.
        TextView row = (TextView) super.getView(position, convertView, parent);
        // The name is set here, replacing the toString text the base adapter wrote into the row.
        row.setText(getItem(position).getName());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModeManager.getInstance().applyMode(getItem(position), true);
                listener.onClick(view);
            }
        });
        return row;
    }
}
