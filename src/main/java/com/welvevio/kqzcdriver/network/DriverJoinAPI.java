/*
 * Retrofit declarations for the driver sign-up flow: create a join record from a mobile number and
 * captcha, send profile data with a photo, send car details, and upload licence images. Each
 * method returns an RxJava Observable, so no request is made until it is subscribed. Arguments are
 * positional and several are plain Strings, so callers must keep the listed order. Some wire names
 * differ from the Java names; for example, captchaID is sent as code_id and number as idcard.
 */
package com.welvevio.kqzcdriver.network;

import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.DriverJoinRegisterBean;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface DriverJoinAPI {

    @FormUrlEncoded
    @POST(Constant.driverJoinCreateUrl)
    Observable<BaseBean<DriverJoinRegisterBean, Void>> createDriverJoin(@Field("mobile") String mobile,
                                                                        @Field("code") String code,
                                                                        @Field("code_id") String captchaID,
                                                                        @Field("invite_code") String inviteCode);

    @Multipart  //注意上传文件必须是表单格式，而不是json
    @POST(Constant.driverJoinProfileUrl)
    Observable<BaseBean> uploadProfile(@Part("driver_id") String driverID,
                                       @Part("name") String name,
                                       @Part("idcard") String number,
                                       @Part("city") String city,
                                       @Part("date") String date,
                                       @Part MultipartBody.Part photo);

    /**
     * Six form fields, all Strings, sent in the listed order; a swapped brand and color still
     * compiles.
     */
    @POST(Constant.driverJoinCarUrl)
    @FormUrlEncoded
    Observable<BaseBean> submitCarInfo(@Field("driver_id") String driverID,
                                       @Field("brand") String brand,
                                       @Field("type") String type,
                                       @Field("color") String color,
                                       @Field("no") String no,
                                       @Field("date") String date);

    @POST(Constant.driverJoinUploadUrl)
    @Multipart
    Observable<BaseBean> uploadDocumentsFull(@Part("driver_id") String driverID,
                                             @Part MultipartBody.Part driverLicenseFront,
                                             @Part MultipartBody.Part driverLicenseBack,
                                             @Part MultipartBody.Part carLicenseFront,
                                             @Part MultipartBody.Part carLicenseBack
                                              );


    /**
     * Sends the same request shape as uploadDocumentsFull: driver_id plus four file parts to the
     * same path.
     */
    @POST(Constant.driverJoinUploadUrl)
    @Multipart
    Observable<BaseBean> uploadDocumentsAlt(@Part("driver_id") String driverID,
                                            @Part MultipartBody.Part driverLicenseFront,
                                            @Part MultipartBody.Part driverLicenseBack,
                                            @Part MultipartBody.Part carLicenseFront,
                                            @Part MultipartBody.Part carLicenseBack
    );

    /**
     * Three-part variant on the same path, with one car licence part instead of front and back.
     */
    @POST(Constant.driverJoinUploadUrl)
    @Multipart
    Observable<BaseBean> uploadDocuments(@Part("driver_id") String driverID,
                                       @Part MultipartBody.Part driverLicenseFront,
                                       @Part MultipartBody.Part driverLicenseBack,
                                       @Part MultipartBody.Part carLicense
                                         );
}
