/*
 * A notice with a title and content, both empty until BaseResponse parsing fills them.
 */
package com.fentenix.pay.mobile.protocol.bean;

public class NoticeItem {
    public String title = "";
    public String content = "";

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
