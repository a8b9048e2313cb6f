package com.welvevio.kqzcdriver.bean;

/**
 * 加入司机端点击我的界面传回的journeyData里面的数据实体类
 */
public class DriverJoinData {
    public DriverInfo driver;
    public CarInfo car;
    public CardInfo card;

    /**
     * DriverInfo, CarInfo and CardInfo are inner (non-static) classes, so creating one with new
     * needs an enclosing DriverJoinData. Their date fields are raw long values.
     */
    public class DriverInfo {
        public String idcard;//身份证号
        public String avatar;//头像url
        public String mobile;//手机号码
        public String name;//姓名
        public String city;//城市
        public long date;//时间戳
    }

    public class CarInfo {
        public String no;    //车牌号
        public String brand;//品牌
        public String type;//型号
        public String color;//颜色
        public long date;//时间戳
    }

    public class CardInfo {
        public String idcard_a;//身份证正面url
        public String idcard_b;//身份证反面url

        public String driver_card_a;//驾驶证正面url
        public String driver_card_b;//驾驶证副面url
        public String car_reg_pic;//车辆登记证url

        public String car_pic;//车辆照面url
        public String op_cert_pic;//运营证照url

        public String car_card_a;//行驶证正面url
        public String car_card_b;//行驶证副面url
        public String c_insurance_pic;//车险信息url
        public String b_insurance_pic;//商业保险信息url
    }
}
