/*
 * Message payload with title, text, type, a time in seconds, a read flag and an optional action.
 * The action's type and value choose between opening an app page and a web URL, and ExtData
 * carries extra display data.
 */
package com.welvevio.kqzcdriver.bean;

/**
 * 消息bean(jg,com)
 *
 */
public class MsgBean {

    public class ExtData {

        /**
         * 内建消息的图片地址
         */
        public String img = "";

        /**
         * 获得红包的地址
         */
        public String url = "";

        /**
         * 运营网站
         */
        public String msg = "";

        /**
         * 标题
         */
        public String title = "";

        /**
         * 金额
         */
        public float money;
    }

    /**
     * MsgAction and ExtData are inner, non-static classes, so creating one with new needs an
     * enclosing MsgBean instance.
     */
    public class MsgAction {

        /**
         * 包括app，web
         */
        public String type = "";
        /**
         * 当类型是app时，页面标识符；当类型是web是，跳转的url地址。
         */
        public String value = "";

        /**
         * 其它数据
         */
        public ExtData data;

    }

    /**
     * 消息内容
     */
    public String msg = "";

    /**
     * 消息标题
     */
    public String title = "";

    /**
     * 类型
     */
    public String type = "";

    /**
     * 单位秒
     */
    public long time;

    /**
     * 是否已读过消息
     */
    public boolean read;

    /**
     * 动作描述
     */
    public MsgAction action;
}
