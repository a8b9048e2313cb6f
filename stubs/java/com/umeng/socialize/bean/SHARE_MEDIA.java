// Stand-in for UMeng share's com.umeng.socialize.bean.SHARE_MEDIA: the share targets the app lists.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
