/*
 * Retrofit declarations whose paths all start with api/ and are written out in place rather than
 * taken from Constant. They request a captcha for a mobile number, register a driver with a code,
 * submit a full driver profile, upload a driver file and fetch an IM key. Each returns an RxJava
 * Observable that sends its request only when subscribed.
 */
package com.welvevio.kqzcdriver.network;

import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.DriverJoinRegisterBean;
import com.welvevio.kqzcdriver.bean.IM;
import com.welvevio.kqzcdriver.bean.UploadImageResult;
import com.welvevio.kqzcdriver.bean.VerifyCode;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface OtherServerAPI {

    @FormUrlEncoded
    @POST("api/common/base/mobile/captcha")
    Observable<BaseBean<VerifyCode, Void>> requestCaptcha(@Field("mobile") String mobile,
                                                          @Field("type") String type);

    /**
     * Sends the mobile number with the vcode and vcid form fields; the result type matches
     * createDriverJoin in DriverJoinAPI.
     */
    @FormUrlEncoded
    @POST("api/psc/common/driver/register")
    Observable<BaseBean<DriverJoinRegisterBean, Void>> registerDriverByMobile(@Field("mobile") String mobile,
                                                                              @Field("vcode") String vcode,
                                                                              @Field("vcid") String vcid);

    /**
     * Forty-three String form fields bound only by position. Because every one is a String, a
     * swapped argument still compiles and silently sends the value under the wrong name.
     */
    @FormUrlEncoded
    @POST("api/psc/common/driver/profile")
    Observable<BaseBean<Void,Void>> submitDriverProfile(
            @Field("id")String id,
            @Field("avatar")String avatar,
            @Field("name")String name,
            @Field("idno")String idno,
            @Field("city")String city,
            @Field("dcdate")String dcdate,
            @Field("idca")String idca,
            @Field("idcb")String idcb,
            @Field("dca")String dca,
            @Field("dcb")String dcb,
            @Field("cbrand")String cbrand,
            @Field("ctype")String ctype,
            @Field("ccolor")String ccolor,
            @Field("cno")String cno,
            @Field("vin")String vin,
            @Field("vno")String vno,
            @Field("cdate")String cdate,
            @Field("cca")String cca,
            @Field("ccb")String ccb,
            @Field("photo")String photo,
            @Field("nctno")String nctno,
            @Field("nctdate")String nctdate,
            @Field("nctexpire")String nctexpire,
            @Field("nct")String nct,
            @Field("ncdno")String ncdno,
            @Field("ncddate")String ncddate,
            @Field("ncdexpire")String ncdexpire,
            @Field("ncd")String ncd,
            @Field("rins")String rins,
            @Field("rinsno")String rinsno,
            @Field("rinscomp")String rinscomp,
            @Field("rinsamount")String rinsamount,
            @Field("rinsdate")String rinsdate,
            @Field("bins")String bins,
            @Field("binsno")String binsno,
            @Field("binscomp")String binscomp,
            @Field("binsamount")String binsamount,
            @Field("binsdate")String binsdate,
            @Field("cins")String cins,
            @Field("cinsno")String cinsno,
            @Field("cinscomp")String cinscomp,
            @Field("cinsamount")String cinsamount,
            @Field("cinsdate")String cinsdate);

    /**
     * The file part comes first, followed by id and type; the file part supplies its own form
     * name.
     */
    @Multipart //注意上传文件必须是表单格式，而不是json
    @POST("api/psc/common/driver/file/upload")
    Observable<BaseBean<UploadImageResult, Void>> uploadDriverFile(@Part MultipartBody.Part file, @Part("id") String id, @Part("type") String type);

    /**
     * GET with no parameters; the key arrives in an IM object inside BaseBean.
     */
    @GET("api/common/base/easemob/key")
    Observable<BaseBean<IM, Void>> getImKey();
}
