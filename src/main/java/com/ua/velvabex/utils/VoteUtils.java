package com.ua.velvabex.utils;

import android.content.Context;

import com.ua.velvabex.App;

public class VoteUtils {

    public enum VoteState {
        RATE, NOT_WANT, LATER
    }

    /** "Later" lets DataManager.displayRateApp() offer the rate dialog again; any other answer ends it. */
    public static void updateVoteState(Context context, VoteState state) {
        App.dataManager.setAppRateShow(state != VoteState.LATER);
    }
}
