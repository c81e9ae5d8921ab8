/*
 * Inflates its layout and offers one setter for each text field: call, internet, music and video
 * time. Each string is shown exactly as passed, with no formatting here.
 */
package com.calvetec.savior.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easy.battery.saver.R;

public class RemainingBatteryCapacityView extends LinearLayout {

    private TextView txtCallTime;
    private TextView txtInternetTime;
    private TextView txtMusicPlayingTime;
    private TextView txtVideoPlayingTime;

    /**
     * Both constructors inflate, so the text fields are already looked up before any update method
     * can be called.
     */
    public RemainingBatteryCapacityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView();
    }

    public RemainingBatteryCapacityView(Context context) {
        super(context);
        initContentView();
    }

    private void initContentView() {
        // Inflating with this view as root attaches the layout's views as its children, so the
        // findViewById calls below find them.
        View.inflate(getContext(), R.layout.remaining_battery_capacity, this);
        txtCallTime = (TextView) findViewById(R.id.callTime);
        txtInternetTime = (TextView) findViewById(R.id.internetTime);
        txtMusicPlayingTime = (TextView) findViewById(R.id.musicPlayingTime);
        txtVideoPlayingTime = (TextView) findViewById(R.id.videoPlayingTime);
    }

    /**
     * Each call replaces the previous text. Callers pass already formatted strings.
     */
    public void updateCallTime(String time){
        txtCallTime.setText(time);
    }

    public void updateInternetTime(String time){
        txtInternetTime.setText(time);
    }

    public void updateMusicPlayTime(String time){
        txtMusicPlayingTime.setText(time);
    }

    public void updateVideoPlayTime(String time){
        txtVideoPlayingTime.setText(time);
    }
}
