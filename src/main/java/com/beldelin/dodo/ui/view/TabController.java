/*
 * Wraps the base tab row with two kinds of listener and a locked mode. Taps go through onTabClick,
 * which selects the tab in the base. It then tells the index listener the new and old index, and
 * the position listener index * 2 and the index. While the row is disabled it intercepts every
 * touch and turns a release into an edit request.
 */
package com.beldelin.dodo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calvetec.savior.view.OnTabChangeListener;

/**
 * The program's tab row, for the other version's mode editor too. That editor counts positions
 * with a divider after each tab (position = tab index * 2) while the row has none: once its
 * TabListener is set, the positions it selects are halved, and a tap reports both. A tap on the
 * row while it is disabled asks the edit-mode listener instead.
 */
public class TabController extends com.calvetec.savior.view.TabController {

    private OnTabChangeListener indexListener;
    private TabListener positionListener;
    private EditModeListener editModeListener;

    public TabController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onTabClick(int index) {
        // The old index is read before the base changes it, so the index listener gets both
        // values.
        int oldIndex = getSelectedIndex();
        // super is called here so that the override below does not halve the tapped index.
        super.setSelectedIndex(index);
        if (indexListener != null) {
            indexListener.onSelectedTabIndexChanged(index, oldIndex);
        }
        if (positionListener != null) {
            positionListener.onTabChanged(index * 2, index);
        }
    }

    @Override
    public void setOnTabChangeListener(OnTabChangeListener listener) {
        indexListener = listener;
    }

    public void setOnTabChangeListener(TabListener listener) {
        positionListener = listener;
    }

    public void setOnToEditModeClickListener(EditModeListener listener) {
        editModeListener = listener;
    }

    @Override
    public void setSelectedIndex(int index) {
        // Example: with a TabListener set, position 4 selects tab 2; without one, 4 selects tab 4.
        super.setSelectedIndex(positionListener != null ? index / 2 : index);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !isEnabled() || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && editModeListener != null) {
            editModeListener.onRequestEdit();
        }
        return true;
    }
}
