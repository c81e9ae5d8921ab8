/*
 * Any click that is not on the left button reaches onRightButtonClick.
 */
package com.beldelin.dodo.ui.view;

import android.view.View;

/**
 * Clicks on a TitleView's left and right buttons.
 */
public interface TitleButtonListener {

    void onLeftButtonClick(View view);

    void onRightButtonClick(View view);
}
