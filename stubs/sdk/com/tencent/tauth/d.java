// Stand-in for the QQ open SDK (not served on Maven Central): UiError under the letter name the
// app uses, an error code with its message.
package com.tencent.tauth;

public class d {

    private final int code;
    private final String message;

    public d(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "UiError " + code + ": " + message;
    }
}
