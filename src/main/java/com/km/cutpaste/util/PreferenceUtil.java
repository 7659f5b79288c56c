package com.km.cutpaste.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * The app's saved settings.
 */
public class PreferenceUtil {

    private static final String IMAGE_PATH = "image_path";
    private static final String DRAW_COLOR = "draw_color";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The path of the saved flag cover, "" when there is none. */
    public static String getImagePath(Context context) {
        return prefs(context).getString(IMAGE_PATH, "");
    }

    public static void setImagePath(Context context, String path) {
        prefs(context).edit().putString(IMAGE_PATH, path).apply();
    }

    /** The freehand colour, opaque red at first. */
    public static int getDrawColor(Context context) {
        return prefs(context).getInt(DRAW_COLOR, Color.RED);
    }

    public static void saveDrawColor(Context context, int color) {
        prefs(context).edit().putInt(DRAW_COLOR, color).apply();
    }
}
