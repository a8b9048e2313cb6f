package com.welvevio.kqzcdriver;

/**
 * The questions and answers CommonListActivity lists: type 0 the reward and penalty rules, type 1
 * the common questions. Each answer stands at the index of its question.
 */
public class DriverConstants {

    public static String[] rewardRuleQuestions = {
            "接单奖励如何计算?",
            "取消订单会受到什么处罚?",
            "乘客投诉如何处理?"
    };

    public static String[] rewardRuleAnswers = {
            "每完成一笔订单按平台当期公布的标准发放创富币，奖励在订单结束后计入账户。",
            "接单后无故取消订单将扣除信用分，多次取消将暂停接单资格。",
            "乘客投诉经核实后按情节扣除信用分，司机可在收到通知后申诉。"
    };

    public static String[] faqQuestions = {
            "如何开始接单?",
            "如何修改我的服务?",
            "如何发布定时专车?"
    };

    public static String[] faqAnswers = {
            "登录后在首页点击上线，即可收到附近乘客的订单。",
            "在服务商之家的我的服务中可设置车型、服务特色和车内设施。",
            "在发布定时专车中选择日期、时间，填写上下车地点、途经线路和价格后发布。"
    };
}
