package com.beldelin.dodo.tracking;

import android.content.Context;

import com.beldelin.dodo.core.Command;

/**
 * Stand-in for the ad tracker's command (an ad service, not rebuilt): it reports through the
 * stand-in PartyTrackReporter.
 */
public class PartyTrackCommand extends Command {

    public PartyTrackCommand(String action, String value) {
        super(action, value);
    }

    @Override
    public void execute(Context context) {
        PartyTrackReporter.report(context, "PartyTrackCommand");
    }
}
