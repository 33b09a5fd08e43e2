package com.fentenix.ui.util;

import android.content.Context;

/**
 * Looks up the pay pages' resources by name at run time. getString gives the name itself back
 * when no string has that name.
 */
public class ResourceUtil {
    private static Context appContext;

    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return get(context, name, "color");
    }

    public static String getString(Context context, String name) {
        int id = get(context, name, "string");
        return id == 0 ? name : context.getString(id);
    }

    /** Keeps the context that getString(String) reads from. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static String getString(String name) {
        return getString(appContext, name);
    }
}
