/*
 * Shows five power-saving mode items from one inflated layout, gives each a title and detail text,
 * and turns taps into mode numbers. The constructors look up the items first, then attach one
 * shared click listener and set the texts, so that order matters. A tap reports NORMAL_MODE
 * through ADVANCED_MODE to the registered listener but does not change the highlight. Callers show
 * the chosen mode with updateSelectedModeView or initView, which highlights the matching item and
 * clears the rest.
 */
package com.calvetec.savior.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.easy.battery.saver.R;

public class OptimizationView extends LinearLayout {
    /**
     * Normal mode 0
     */
    public final static int NORMAL_MODE = 0;
    /**
     * General power saving mode 1
     */
    public final static int GENERAL_MODE = 1;
    /**
     * Intelligent power saving mode 2
     */
    public final static int INTELLIGENT_MODE = 2;
    /**
     * Super SavingPower mode 3
     */
    public final static int SUPER_MODE = 3;
    /**
     * Advanced mode 4
     */
    public final static int ADVANCED_MODE = 4;

    /**
     * Filled by initContentView from the inflated layout. Every later method dereferences these,
     * so they must be looked up before any other setup runs.
     */
    private OptimizationItemView mOptSuper;
    private OptimizationItemView mOptIntelligent;
    /**
     * The hp item stands for NORMAL_MODE, both in the click mapping and at index 0 of the
     * selection array.
     */
    private OptimizationItemView mOptHp;
    private OptimizationItemView mOptGeneral;
    private OptimizationItemView mOptAdvanced;


    /**
     * Only one listener is kept: setting another replaces it, and null makes taps do nothing.
     */
    private OnOptimizationItemClickListener mOptimizationItemClickListener;

    public void setOnOptimizationItemClickListener(OnOptimizationItemClickListener onOptimizationItemClickListener) {
        mOptimizationItemClickListener = onOptimizationItemClickListener;
    }

    public interface OnOptimizationItemClickListener {
        /**
         * Item click listener.
         *
         * @param mode The current mode id of user's click.
         */
        void onOptimizationItemClick(int mode);
    }

    /**
     * Delegates to the two-argument constructor, so all setup happens there.
     */
    public OptimizationView(Context context) {
        this(context, null);
    }

    /**
     * mClickListener is a field initializer, so it is already assigned by the time
     * registerClickListenerToItems runs after super returns.
     */
    public OptimizationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView();
        registerClickListenerToItems();
        initTextInfo();
    }

    @SuppressLint("NewApi")
    public OptimizationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContentView();
        registerClickListenerToItems();
        initTextInfo();
    }

    private void initContentView() {
        inflate(getContext(), R.layout.optimization_view, this);
        mOptSuper = (OptimizationItemView) findViewById(R.id.superPowerSavingMode);
        mOptGeneral = (OptimizationItemView) findViewById(R.id.generalPowerSavingMode);
        mOptHp = (OptimizationItemView) findViewById(R.id.hpPowerSavingMode);
        mOptIntelligent = (OptimizationItemView) findViewById(R.id.intelligentPowerSavingMode);
        mOptAdvanced = (OptimizationItemView) findViewById(R.id.advancedCustomizedPowerSavingMode);
    }

    private void initTextInfo() {
        mOptSuper.setOptimizationTitle(R.string.super_power_saving_mode);
        mOptSuper.setOptimizationDetail(R.string.super_power_saving_mode_detail);
        mOptGeneral.setOptimizationTitle(R.string.general_power_saving_mode);
        mOptGeneral.setOptimizationDetail(R.string.general_power_saving_mode_detail);
        mOptHp.setOptimizationTitle(R.string.hp_power_saving_mode);
        mOptHp.setOptimizationDetail(R.string.hp_power_saving_mode_details);
        mOptIntelligent.setOptimizationTitle(R.string.intelligent_power_saving_mode);
        mOptIntelligent.setOptimizationDetail(R.string.intelligent_power_saving_mode_detail);
        mOptAdvanced.setOptimizationTitle(R.string.advanced_customized_mode);
        mOptAdvanced.setOptimizationDetail(R.string.advanced_customized_mode_detail);
    }

    /**
     * Only forwards to updateSelectedModeView.
     */
    public void initView(int mode) {
        updateSelectedModeView(mode);
    }

    /**
     * Update view with selected mode.
     *
     * @param mode should in the range of {@link #NORMAL_MODE} ~ {@link #ADVANCED_MODE}
     */
    public void updateSelectedModeView(int mode) {

        // Each array position must equal its mode constant: hp is 0 for NORMAL_MODE, general 1,
        // intelligent 2, super 3 and advanced 4. Reordering the array would highlight the wrong
        // item.
        final OptimizationItemView[] icons = new OptimizationItemView[]{mOptHp, mOptGeneral, mOptIntelligent, mOptSuper, mOptAdvanced};

        // For example, mode 2 selects only the intelligent item. A mode outside 0 to 4 matches no
        // index, so every item ends up unselected.
        for (int i = 0; i < icons.length; ++i) {
            if (i == mode) {
                icons[i].enableSelectedState();
            } else {
                icons[i].disableSelectedState();
            }
        }
    }

    /**
     * Shared by all five items, which it tells apart by view id.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Starts at NORMAL_MODE, so an id not listed below still reports mode 0.
            int curentMode = NORMAL_MODE;
            switch (id) {
                case R.id.hpPowerSavingMode:
                    curentMode = NORMAL_MODE;
                    break;
                case R.id.generalPowerSavingMode:
                    curentMode = GENERAL_MODE;
                    break;
                case R.id.intelligentPowerSavingMode:
                    curentMode = INTELLIGENT_MODE;
                    break;
                case R.id.superPowerSavingMode:
                    curentMode = SUPER_MODE;
                    break;
                case R.id.advancedCustomizedPowerSavingMode:
                    curentMode = ADVANCED_MODE;
                    break;
            }
            // Only reports the mode. Highlighting the tapped item is left to the listener, which
            // calls updateSelectedModeView.
            if (mOptimizationItemClickListener != null) {
                mOptimizationItemClickListener.onOptimizationItemClick(curentMode);
            }

        }
    };

    private void registerClickListenerToItems() {
        mOptSuper.setOnClickListener(mClickListener);
        mOptGeneral.setOnClickListener(mClickListener);
        mOptHp.setOnClickListener(mClickListener);
        mOptIntelligent.setOnClickListener(mClickListener);
        mOptAdvanced.setOnClickListener(mClickListener);

    }
}
