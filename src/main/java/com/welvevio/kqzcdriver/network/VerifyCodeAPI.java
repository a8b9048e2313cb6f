/*
 * Posts a mobile number and a type as form fields to request a captcha, and
 * Network.verifyCodeApi() binds the call to the signing client.
 */
package com.welvevio.kqzcdriver.network;

import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.VerifyCode;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 发送短信验证码接口
 */
public interface VerifyCodeAPI {
    @POST("base/mobile/captcha")
    @FormUrlEncoded
    Observable<BaseBean<VerifyCode,Void>> requestCaptcha(@Field("mobile")String mobile , @Field("type")String type);
}
