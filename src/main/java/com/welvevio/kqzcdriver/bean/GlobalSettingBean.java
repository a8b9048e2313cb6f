package com.welvevio.kqzcdriver.bean;

/**
 * 全局设置，包含各种url
 *
 */
public class GlobalSettingBean {

    /**
     * 绑定银行卡的跳转页面（H5交互）
     */
    public String pay_page;

    /**
     * 常见问题的跳转页面（H5交互）
     */
    public String use_page;

    /**
     * 注册会员的页面（H5交互）
     */
    public String reg_page;

    /**
     * 常见问题的页面（H5交互）
     */
    public String faq_page;

}
