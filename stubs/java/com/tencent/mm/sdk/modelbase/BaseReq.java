// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq: a request sent to
// WeChat through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** The command type of the request (5 = pay). */
    public abstract int getType();

    /** True when the request carries everything WeChat needs. */
    public abstract boolean checkArgs();
}
