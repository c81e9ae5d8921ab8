/*
 * Builds its row in code: a weighted title that takes the spare width, and a check box that
 * ignores touches and focus, so clicks land on the row itself. checked and selected are plain
 * fields. The box shows as checked when either one holds, and it changes only when refresh, or a
 * method that calls it, copies that in.
 */
package com.beldelin.dodo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: a title and a check box. The row holds a checked state (a switch) or a
 * selected state (one choice of several); setters only store them, and refresh, syncChecked or
 * applyState shows them.
 */
public class SettingSwitchItem extends LinearLayout {

    private final TextView titleView;
    private final CheckBox checkBox;
    private boolean checked;
    private int selected;

    public SettingSwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        titleView = new TextView(context);
        titleView.setTextSize(16);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        checkBox = new CheckBox(context);
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox);
    }

    public void setSwitchTitleName(String name) {
        titleView.setText(name);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * toggle only flips the field, so the box changes only when refresh runs afterwards.
     */
    public void toggle() {
        checked = !checked;
    }

    /**
     * 1 selects this choice, 0 clears it.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void refresh() {
        // Example: checked false with selected 1 still ticks the box, and any selected value other
        // than 1 counts as not selected.
        checkBox.setChecked(checked || selected == 1);
    }

    public void syncChecked() {
        refresh();
    }

    public void applyState() {
        refresh();
    }

    /**
     * The enabled look and the current state are shown together, because this method ends with
     * refresh.
     */
    public void setEnabledState(boolean enabled) {
        setEnabled(enabled);
        titleView.setEnabled(enabled);
        checkBox.setEnabled(enabled);
        refresh();
    }

    public void setSwitchEnabled(boolean enabled) {
        setEnabledState(enabled);
    }
}
