/*
 * Checks whether a cached file is complete by comparing its length with the number on the first
 * line of a companion file with ".ver" added to its name. isCacheValid calls validateCache with
 * deletion of broken entries turned on.
 */
package com.lanvavik.weishi.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileCache {

    private static Map entries = new ConcurrentHashMap();
    private static Map pending = new ConcurrentHashMap();
    
    public FileCache() {
    }

    public static boolean isCacheValid(File file) {
        return validateCache(file, true);
    }

    @SuppressWarnings({ "unused", "resource" })
    public static boolean validateCache(File file, boolean shouldDeleteInvalidFile) {
        if(file == null) {
            return false;
        }
        
        // For /sd/a.png the length record is /sd/a.png.ver. If either file is missing the cache is
        // invalid, and neither file is deleted.
        File f = new File(file.getAbsolutePath() + ".ver");
        if (!file.exists() || !f.exists()) {
            return false;
        }

        BufferedReader bufferedReader = null;
        try {
            FileReader e = new FileReader(f);
            bufferedReader = new BufferedReader(e);
            // If the record reads "2048" and the file is 2048 bytes long, the cache is valid. A
            // length mismatch returns false but keeps both files. An unreadable or non-numeric
            // record deletes both when shouldDeleteInvalidFile is set.
            long size = Long.parseLong(bufferedReader.readLine());
            if (size != file.length()) {
                Logger.error("FileCache", "file len " + file.length() + " expect " + size);
                return false;
            }
        } catch (Exception ex) {
            Logger.error("FileCache", "catch exception when read ver file for " + f.getPath());
            if (shouldDeleteInvalidFile) {
                file.delete();
                f.delete();
            }
            return false;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                    ;
                }
            }

        }

        return true;
    }

}
