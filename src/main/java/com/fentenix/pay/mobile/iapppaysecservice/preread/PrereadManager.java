package com.fentenix.pay.mobile.iapppaysecservice.preread;

/**
 * Shared status of the background pre-login.
 */
public class PrereadManager {
    public static volatile PrereadStatus status = PrereadStatus.OFF;
}
