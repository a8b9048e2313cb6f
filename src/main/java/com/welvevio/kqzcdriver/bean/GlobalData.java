package com.welvevio.kqzcdriver.bean;

/**
 * 全局数据，包含各种数据的路径等信息
 *
 */
public class GlobalData {

    /*
     * 以下为各个页面的url
     */

    /**
     * 注册追查费用标准页面
     */
    public String in_page;

    /**
     * 退出追查费用标准页面
     */
    public String out_page;

    /**
     * 支付使用协议
     */
    public String pay_page;

    /**
     * 邀请好友页面
     */
    public String invite_page;

    /**
     * 注册服务协议页面
     */
    public String reg_page;

    /**
     * 关于我们的页面
     */
    public String about_page;

    /**
     * 立即赠送页面
     */
    public String grant_page;

    /**
     * 支付使用协议
     */
    public String use_page;

    /**
     * 常见问题的页面
     */
    public String faq_page;

    /**
     * 我的返现的页面
     */
    public String red_detail_page;
    /**
     * 绑定银行页面
     */
    public String bank_page;
    /**
     * 出售红包的页面
     */
    public String sells_page;

    /**
     * 注册会员手册的页面
     */
    public String join_member_page;

    /**
     * 加入司机端手册页面
     */
    public String join_driver_page;

    /**
     * 提现规则页面
     */
    public String withdraw_rule_page;

    /**
     * 收款设置页面
     */
    public String zdf_page;

    /**
     * 司机的隐私政策
     */
    public String d_policy_page;

    /**
     * 司机邀请好友页面
     */
    public String partner_mer_page;

    /**
     * 邀请好友管理页面
     */
    public String my_invite_page;

    /**
     * 团队收益页面
     */
    public String team_page;

    /**
     * 商家成为合伙人页面
     */
    public String link_page;

    /**
     * 我的钱包
     */
    public String my_wallet_page;

    /**
     * 我的返现卷
     */
    public String ticket_page;

    /**
     * 功德币
     */
    public String my_kqcoin_page;

    /**
     * 创新币
     */
    public String my_cxcoin_page;


    /**
     * 司机邀请好友页面
     */
    public String driver_my_page;


    /*
     * 各项时间间隔
     */

    /**
     * 抢单时间
     */
    public int wait_accept_delay;

    /**
     * 等待上报时间
     */
    public int wait_come_timeout;

    /**
     * 司机未处理订单超时时间
     */
    public int wait_handle_timeout;

    /**
     * 等待服务时间
     */
    public long wait_service_timeout;

    /**
     * 可接预约单的最大公里数,单位：Km
     */
    public float order_max_dis = 0f;

    /**
     * 司机定位精度
     */
    public int driver_loc_accuracy = 500;

    /**
     * 订单隐私信息比例
     */
    public float loc_info_rate = 0.85f;

    /**
     * 订单音频播放间隔，单位：秒
     */
    public int order_audio_paly_interval;

}
