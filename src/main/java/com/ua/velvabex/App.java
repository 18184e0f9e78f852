/*
 * Application subclass that, on process start, stores itself as a shared static context, sets up
 * the static data manager and the database adapter, then schedules an alarm through the remember
 * receiver. Analytics trackers are built lazily from that stored context, so getTracker relies on
 * onCreate having run first.
 */
package com.ua.velvabex;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.manager.DataManager;
import com.ua.velvabex.remember.VelvaBexRememberAlarmReceiver;

import java.util.HashMap;

public class App extends Application{

    public static final String GA_TAG 	          = "App";

    public static Context  mContext;


    public static DataManager dataManager = new DataManager();

    public enum TrackerName {
        APP_TRACKER,
    }

    public static final String GA_PROPERTY_ID = "UA-XXXXXXXX-X";

    public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * Returns the tracker for the given name, creating and caching it on first request.
     */
    synchronized public static Tracker getTracker(TrackerName trackerId) {
        // Each enum key gets one tracker on its first request; later calls return the cached
        // instance, and synchronized stops two threads from both creating one.
        if (!mTrackers.containsKey(trackerId)) {

            Tracker t = GoogleAnalytics.getInstance(mContext).newTracker(GA_PROPERTY_ID);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    public static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        dataManager.init(this);
        DBAdapter.getInstance().init(this);

        VelvaBexRememberAlarmReceiver alarmReceiver = new VelvaBexRememberAlarmReceiver();
        alarmReceiver.setAlarm(this, false);

    }





}
