package com.ua.velvabex.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ua.velvabex.App;

public class VoteUtils {

    public enum VoteState {
        RATE, NOT_WANT, LATER
    }

    /**
     * Keeps the user's answer to the rate dialog. "Later" lets DataManager.displayRateApp() offer it again.
     */
    public static void updateVoteState(Context context, VoteState state) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("VOTE_STATE", state.name()).apply();
        App.dataManager.setAppRateShow(state != VoteState.LATER);
    }
}
