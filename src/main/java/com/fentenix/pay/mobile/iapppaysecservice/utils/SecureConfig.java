/*
 * Process-wide holder of the two signing keys. InitRequestCallback installs them once the server
 * accepts init.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

/**
 * The signing keys the server accepted at init; empty until then.
 */
public class SecureConfig {
    private static final SecureConfig instance = new SecureConfig();
    private String primaryKey = "";
    private String secondaryKey = "";

    public static SecureConfig getInstance() {
        return instance;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public String getSecondaryKey() {
        return secondaryKey;
    }

    /**
     * Both keys are replaced in one call. KeySeqChecker treats init as accepted only while both
     * are non-empty.
     */
    public synchronized void setKeys(String primaryKey, String secondaryKey) {
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
    }
}
