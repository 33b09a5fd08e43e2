// Stand-in for ShareSDK's Tencent Weibo platform (not served on Maven Central): its name and share
// parameters.
package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

public class TencentWeibo {

    public static final String NAME = "TencentWeibo";

    public static class ShareParams extends Platform.ShareParams {
    }
}
