package com.fentenix.ui.dialog;

/**
 * Result of the register dialog: status false when the user cancelled.
 */
public interface RegisterViewListener {
    void onRegisterResult(boolean status, String accountName, String token);
}
