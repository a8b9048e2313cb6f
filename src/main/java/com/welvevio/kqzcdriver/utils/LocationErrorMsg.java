/*
 * Turns a numeric location error code into a Chinese message for the user through a single switch
 * with a fallback.
 */
package com.welvevio.kqzcdriver.utils;

public class LocationErrorMsg {
    /**
     * Get describe errorCode
     * @param  errorCode
     * @return String
     */
    public static String describeErrorCode(int errorCode) {
        String msg;
        // Only codes 3, 4, 5, 9 and 12 get their own text; 6, 8 and any other code, say 7 or -1,
        // all return the same generic location error message.
        switch (errorCode) {
            case 3:
                msg = "请求可能被篡改";
                break;
            case 5:
                msg = "请求被恶意劫持，定位结果解析失败";
                break;
            case 6:
                msg = "定位出错";
                break;
            case 12:
                msg = "缺少定位权限";
                break;
            case 4:
                msg = "网络出错，请检查网络重试";
                break;
            case 9:
                msg = "定位初始化出错";
                break;
            case 8:
                msg = "定位出错";
                break;
            default:
                msg = "定位出错";
                break;
        }
        return msg;
    }
}
