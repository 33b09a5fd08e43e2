package com.fentenix.pay.mobile.iapppaysecservice.preread;

/**
 * Outcome of the background pre-login; OFF while none is known.
 */
public enum PrereadStatus {
    OFF, SUCCESS, FAIL
}
