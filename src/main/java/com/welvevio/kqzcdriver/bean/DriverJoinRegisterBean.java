/*
 * Flat holder for a driver's join registration: city and identity, vehicle details, three
 * insurance policies (each with number, date, insurer, amount and expiry), and driver certificate
 * fields. Every field is a String, dates and amounts included, so any parsing or formatting is
 * left to the code that fills or reads it. Each field ending in _url has a partner of the same
 * name without the suffix, such as avatar and avatar_url.
 */
package com.welvevio.kqzcdriver.bean;

/**
 *  司机加入注册信息实体类
 */
public class DriverJoinRegisterBean {
    //城市
    public String city;
    //姓名
    public String name;
    //身份证号
    public String idno;
    public String id;
    //车牌号
    public String vno;
    //品牌型号
    public String cbrand;
    //颜色
    public String ccolor;
    //车架号
    public String vin;
    //车辆类型
    public String ctype;
    //初次登记日期
    public String cdate;
    //发动机号
    public String cno;

    //以上是车辆信息

    /*
    保险信息
     */
    //交强险保单号
    public String rinsno;
    //交强险保单日期
    public String rinsdate;
    //交强险保险公司
    public String rinscomp;
    //交强险保险金额
    public String rinsamount;
    //交强险保险到期
    public String rinsexpire;
    //商业保险保单号
    public String binsno;
    //商业保险保单日期
    public String binsdate;
    //商业保险保险公司
    public String binscomp;
    //商业保险保险金额
    public String binsamount;
    //商业保险保险到期
    public String binsexpire;
    //盗抢险保单号
    public String cinsno;
    //盗抢险保单日期
    public String cinsdate;
    //盗抢险保险公司
    public String cinscomp;
    //盗抢险保险金额
    public String cinsamount;
    //盗抢险保险到期
    public String cinsexpire;

    //==============================驾驶员证件信息============================
    public String dcb;
    /**
     * These certificate fields carry no comments; their meaning comes only from the field names,
     * which must match what the server sends and expects.
     */
    public String dcdate;
    public String nct;
    public String dca;
    public String nctdate;
    public String idca;
    public String idcb;
    public String nctno;
    public String ncd;
    public String ncddate;
    public String ncdno;
    public String ncdexpire;
    public String nctexpire;
    public String nct_url;
    public String idcb_url;//身份证反面
    public String idca_url;//身份证正面


    //头像
    public String avatar;
    /**
     * Pairs with avatar above, in the same way that photo, rins, bins and cins pair with their
     * _url fields below.
     */
    public String avatar_url;

    public String ncd_url;
    public String dcb_url;
    public String cca;
    public String ccb;
    public String ccb_url;
    public String cca_url;
    public String dca_url;

    public String photo; //照片
    public String photo_url;
    //交强险 图片url
    public String rins;
    public String rins_url;
    //商业险
    public String bins;
    public String bins_url;
    //盗抢险
    public String cins;
    public String cins_url;

}
