/*
 * Static helpers for an Android app that read this package's data through the Context's
 * PackageManager: the launch activity, manifest meta-data, and version name and code. They also
 * build and parse the "uid@server/resource" chat address and delete a directory tree. Lookup
 * failures are mostly logged through Logger and returned as null, "" or -1 rather than thrown.
 * getVersionName and getVersionCode share the private getPackageInfo lookup.
 */
package com.lanvavik.weishi.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanvavik.weishi.AppConfig;

import java.io.File;

public class AppUtils {
    
    
    /**
     * Returns the integer before the first "@", or -1 when there is no "@", it sits at index 0, or
     * the prefix is not a number. For example "42@host/android" gives 42, reading back the uid written
     * by buildTag. A null input throws.
     */
    public static int parseLeadingInt(String input) {
        int outCome = -1;
        if (input.contains("@")) {
            int index = input.indexOf("@");
            if (index > 0) {
                String s = input.substring(0, index);
                try {
                    outCome = Integer.parseInt(s);
                } catch (Exception e) {
                }
            }
        }

        return outCome;
    }
    
    /**
     * 
     * @description 获取加载界面
     */
    public static Class getLauncherClass(Context mContext) {
        Class<?> cls = null;
        String name = mContext.getPackageName();
        // Resolves this package's launch intent and loads its activity class by name. A
        // ClassNotFoundException is logged and gives null.
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(name);
        String launcherActivity = intent.getComponent().getClassName();
        try {
            cls = Class.forName(launcherActivity);
        } catch (ClassNotFoundException e) {
            Logger.error("AppUtils", "class not found:" + launcherActivity);
        }

        return cls;
    }



    /**
     * Produces the user's chat address "uid@server/resource", e.g. "42@host/android" for uid 42.
     */
    public static String buildTag(int uid) {
        StringBuilder builder = new StringBuilder();
        builder.append(uid);
        // Server and resource are read from AppConfig on each call, so the tag follows whatever
        // AppConfig returns at that moment.
        builder.append("@").append(AppConfig.getServer());
        builder.append("/").append(AppConfig.getResource());
        return builder.toString();
    }



    public static String getMetaData(Context c, String key) {
        try {
            // GET_META_DATA is needed for ai.metaData to be filled. A missing metaData bundle
            // raises NullPointerException, which is logged like a missing package and leads to
            // null.
            ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(),
                    PackageManager.GET_META_DATA);
            return ai.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("AppUtils", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Logger.error("AppUtils", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        return null;
    }
    
    
    public static boolean deleteRecursively(File file) {
        if (file.exists()) {
            File[] fs = file.listFiles();
            // When listFiles gives null, the method returns true at once without calling delete on
            // file.
            if (fs == null) {
                return true;
            }
            // Children go first because File.delete only removes an empty directory. The results
            // of the inner deletes are ignored, and only the final delete of file decides the
            // return value.
            for (File f : fs) {
                if (f.isDirectory()) {
                    deleteRecursively(f);
                } else {
                    f.delete();
                }
            }
        }

        return file.delete();
    }
    
    
    public static String getVersionName(Context context) {
        PackageInfo pinfo = getPackageInfo(context);
        // An empty string when the package lookup failed.
        return null != pinfo ? pinfo.versionName : "";
    }
    
    public static int getVersionCode(Context context) {
        PackageInfo pinfo = getPackageInfo(context);
        // -1 marks a failed package lookup.
        return null != pinfo ? pinfo.versionCode : -1;
    }
    
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pInfo = null;
        
        PackageManager pm = context.getPackageManager();
        if (null != pm) {
            try {
                // Flags 0 asks only for the basic PackageInfo, which is enough for versionName and
                // versionCode. NameNotFoundException is logged and leaves null.
                pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error("AppUtils", "catch exception when get version, e:" + e.getMessage());
            }
        }
        
        return pInfo;
    }
}
