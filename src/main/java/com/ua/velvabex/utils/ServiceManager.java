/*
 * Starts SyncBackgroundService with an action and one extra under a string-literal key: a sync
 * carrying the Wi-Fi-only flag, or an add-category request carrying the Category.
 */
package com.ua.velvabex.utils;

import android.content.Context;
import android.content.Intent;

import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.service.SyncBackgroundService;

public class ServiceManager {
    public static void sendSyncMessage(Context context, boolean isOnlyThroughWifi) {
        Intent intent = new Intent(context, SyncBackgroundService.class);
        intent.setAction(SyncBackgroundService.ACTION_SYNC);
        intent.putExtra("EXTRA_ONLY_THROUGH_WIFI", isOnlyThroughWifi);
        context.startService(intent);
    }

    public static void sendAddCategoryMessage(Context context, Category category) {
        Intent intent = new Intent(context, SyncBackgroundService.class);
        intent.setAction(SyncBackgroundService.ACTION_ADD_CATEGORY);
        // This putExtra overload needs Category to be Serializable or Parcelable.
        intent.putExtra("CATEGORY", category);
        context.startService(intent);
    }

}
