// Stand-in for UMeng share's com.umeng.socialize.PlatformConfig: keeps the QQ and WeChat app keys
// the app registers.
package com.umeng.socialize;

public class PlatformConfig {
    private static String qqZoneId;
    private static String qqZoneKey;
    private static String weixinId;
    private static String weixinSecret;

    private PlatformConfig() {
    }

    public static synchronized void setQQZone(String id, String key) {
        qqZoneId = id;
        qqZoneKey = key;
    }

    public static synchronized void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static synchronized String getQQZoneId() {
        return qqZoneId;
    }

    public static synchronized String getWeixinId() {
        return weixinId;
    }
}
