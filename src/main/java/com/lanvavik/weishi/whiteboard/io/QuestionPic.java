/*
 * Holds one record decoded by MediaInputStream.readQuestionPic: its type, timestamp, extra int
 * (zero unless the type is 2), URL byte length and decoded URL.
 */
package com.lanvavik.weishi.whiteboard.io;

public class QuestionPic {
    private int type;
    private long timestamp;
    private int extra;
    /**
     * Byte count from the stream, which can exceed url.length() when the URL has multi-byte UTF-8
     * characters.
     */
    public int urlLength;
    public String url;

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setUrlLength(int urlLength) {
        this.urlLength = urlLength;
    }

    public String getUrl() {
        return url;
    }
}
