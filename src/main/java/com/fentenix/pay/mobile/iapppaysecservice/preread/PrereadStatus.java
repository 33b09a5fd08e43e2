package com.fentenix.pay.mobile.iapppaysecservice.preread;

/**
 * Outcome of the background pre-login; RUNNING while it is under way, OFF when there is none or the pay page has used it.
 */
public enum PrereadStatus {
    OFF, RUNNING, SUCCESS, FAIL
}
