// Stand-in for ShareSDK's WeChat Moments platform (not served on Maven Central): its name and
// share parameters, which also take a share type.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {

    public static final String NAME = "WechatMoments";

    public static class ShareParams extends Platform.ShareParams {

        public void setShareType(int shareType) {
        }
    }
}
