/*
 * Turns a resource type and name into its id through Resources.getIdentifier, searching the app's
 * own package.
 */
package com.talvetra.gamesdk.activity;

import android.content.Context;

/**
 * 按名字查找资源id。资源在应用的包名下，例如 ("layout", "mdk_dialog_layout")；找不到时返回0。
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
