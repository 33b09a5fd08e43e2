/*
 * Init request, command 1, whose constructor fills every field at once; all are public, so each
 * goes into the JSON body, and a null string argument leaves its key out.
 */
package com.fentenix.pay.mobile.protocol.request;

/**
 * Hands the server two new signing keys with their indexes and the key sequence.
 */
public class InitRequest extends SessionRequest {
    public String deviceId;
    public int keySeq;
    public int firstIndex;
    public int secondIndex;
    public String firstKey;
    public String secondKey;
    public String version;

    public InitRequest(String deviceId, int keySeq, int firstIndex, int secondIndex, String firstKey,
                       String secondKey, String version) {
        super(1);
        this.deviceId = deviceId;
        this.keySeq = keySeq;
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
        this.firstKey = firstKey;
        this.secondKey = secondKey;
        this.version = version;
    }
}
