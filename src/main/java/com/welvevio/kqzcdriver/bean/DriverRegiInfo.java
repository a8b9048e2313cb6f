/*
 * Collects a driver's registration input: city, identity and vehicle strings, ten UploadImage
 * slots for document photos and the head portrait, and three InsuranceInfo records. All dates are
 * kept as strings. toString prints most fields but leaves out vin, fdj_id, wycyszid, wycjszid and
 * the four wycysz/wycjsz date fields.
 */
package com.welvevio.kqzcdriver.bean;

public class DriverRegiInfo {

    public String driverId;

    //城市
    public OpenCity city;
    //司机姓名
    public String name;
    //身份证号
    public String id;
    //初次登记日期
    public String jszDate;
    //厂牌型号
    public String car_type;
    //车辆型号
    public String car_style;
    //车辆颜色
    public String car_color;
    //车牌号
    public String car_id;//car_no
    //车架号
    public String vin;
    //发动机号
    public String fdj_id;//car_fdj_no
    //初次领证时间
    public String car_time;//car_register_time

    //身份证正面
    public UploadImage sfz_zm;
    //身份证反面
    public UploadImage sfz_fm;
    //驾驶证正页
    public UploadImage jsz_zb;
    //驾驶证副页
    public UploadImage jsz_fb;
    //头像
    public UploadImage tx;
    //约租车行驶证
    public UploadImage wycysz;
    //网约车驾驶证
    public UploadImage wycjsz;
    //网约车行驶本正本
    public UploadImage xsz_zb;
    //网约车行驶本副本
    public UploadImage xsz_fb;
    //行车信用认证
    public UploadImage rchy;
    //交强险信息
    public InsuranceInfo jqx;
    //商业保险信息（ op_business_card_jie ）
    public InsuranceInfo yexsys;
    //商业保险信息（ op_business_card_dao ）
    public InsuranceInfo cyrzrx;

    //约租车行驶证编号
    public String wycyszid;
    //约租车驾驶证编号
    public String wycjszid;

    //约租车行驶证时间
    public String wycysz_start_date;
    /**
     * End date that pairs with wycysz_start_date.
     */
    public String wycysz_valid_date;
    //网约车驾驶证申请日期
    public String wycjsz_start_date;
    /**
     * End date that pairs with wycjsz_start_date.
     */
    public String wycjsz_valid_date;

    @Override
    public String toString() {
        // Nested objects print through their own toString, so OpenCity and InsuranceInfo appear
        // field by field; a null field prints as the text null.
        return "DriverRegiInfo{" +
                "driverId='" + driverId + '\'' +
                ", city=" + city +
                ", name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", jszDate='" + jszDate + '\'' +
                ", car_type='" + car_type + '\'' +
                ", car_style='" + car_style + '\'' +
                ", car_color='" + car_color + '\'' +
                ", car_id='" + car_id + '\'' +
                ", car_time='" + car_time + '\'' +
                ", sfz_zm=" + sfz_zm +
                ", sfz_fm=" + sfz_fm +
                ", jsz_zb=" + jsz_zb +
                ", jsz_fb=" + jsz_fb +
                ", tx=" + tx +
                ", wycysz=" + wycysz +
                ", wycjsz=" + wycjsz +
                ", xsz_zb=" + xsz_zb +
                ", xsz_fb=" + xsz_fb +
                ", rchy=" + rchy +
                ", jqx=" + jqx +
                ", yexsys=" + yexsys +
                ", cyrzrx=" + cyrzrx +
                '}';
    }
}
