// Stand-in for the iFlytek speech SDK (not served on Maven Central): an error code with its
// description.
package com.iflytek.cloud.speech;

public class SpeechError extends Exception {

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    /** The description, followed by the error code when showCode is set. */
    public String getPlainDescription(boolean showCode) {
        return showCode ? getMessage() + " (error code " + errorCode + ")" : getMessage();
    }
}
