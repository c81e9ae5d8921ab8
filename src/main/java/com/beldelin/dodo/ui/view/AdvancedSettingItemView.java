/*
 * Extends the base setting row with an editable flag, an edit-mode listener and an optional scroll
 * view. setChecked marks its own calls with settingState. The wrapper that
 * setCheckedChangeListener installs can then tell changes made in code, which always reach the
 * listener, from a user's change on a locked row. That change is reverted and becomes an edit
 * request. performClick adds the scroll after the base click.
 */
package com.beldelin.dodo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * The program's setting row, for the other version's mode editor too: while the row is not
 * editable, switching it is undone and the edit-mode listener is asked instead. A row given a
 * scroll view scrolls it to the end when clicked, so its detail shows.
 */
public class AdvancedSettingItemView extends com.calvetec.savior.view.AdvancedSettingItemView {

    private boolean editable = true;
    private boolean settingState;
    private EditModeListener editModeListener;
    private ScrollView scrollView;

    public AdvancedSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setOnToEditModeClickListener(EditModeListener listener) {
        editModeListener = listener;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * settingState is true only during the base call, so any change event raised inside it counts
     * as made in code.
     */
    @Override
    public void setChecked(boolean checked) {
        settingState = true;
        super.setChecked(checked);
        settingState = false;
    }

    public void setCheckedChangeListener(final ItemCheckedChangeListener listener) {
        super.setCheckedChangeListener(new OnAdvancedItemCheckedChangeListener() {
            @Override
            public void onCheckChanged(com.calvetec.savior.view.AdvancedSettingItemView item, boolean checked) {
                // Example: with editable false, a user's switch to true is undone by
                // setChecked(false) before onRequestEdit runs, so the listener is never told true.
                if (editable || settingState) {
                    listener.onItemCheckedChanged(AdvancedSettingItemView.this, checked);
                } else {
                    setChecked(!checked);
                    if (editModeListener != null) {
                        editModeListener.onRequestEdit();
                    }
                }
            }
        });
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (scrollView != null) {
            // Posting defers the scroll to a later main-thread pass, after the click's own changes
            // have been laid out.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
        return handled;
    }
}
