package com.welvevio.kqzcdriver.bean;

/**
 * App版本更新信息Bean
 *
 */
public class APPUpdateBean {

    /**
     * 0表示要更新的营销app，
     * 1表示要更新的司机端
     */
    public int tag;
    /**
     * 要更新的版本号
     */
    public int ver;
    /**
     * 要更新的apk下载地址
     */
    public String url;
    /**
     * 更新提示文字
     */
    public String desc;
    /**
     * 要更新的apk安装包名称
     */
    public String name;
    /**
     * 是否强制更新
     */
    public boolean force;

}
