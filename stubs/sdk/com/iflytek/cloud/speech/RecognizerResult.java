// Stand-in for the iFlytek speech SDK (not served on Maven Central): one chunk of recognized text
// as the engine's result string. The stand-in has no engine and makes none.
package com.iflytek.cloud.speech;

public class RecognizerResult {

    private String resultString;

    public String getResultString() {
        return resultString;
    }
}
