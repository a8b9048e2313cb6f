/*
 * Gathers the fixed addresses of the driver's web pages. Each address is built by adding a path
 * under driverhome or faq to one shared base.
 */
package com.welvevio.kqzcdriver.data;

/**
 * The web pages the driver home screens open in WebContentActivity.
 */
public class PageUrls {

    /**
     * Every address below starts with this prefix, so moving the pages to another host changes
     * only this line.
     */
    private static final String BASE = "https://h5.ridehail.example/h5pages/";

    public static String myActivity = BASE + "driverhome/myactivity/index.html";
    public static String latestNotice = BASE + "driverhome/notice/index.html";
    public static String hotActivity = BASE + "driverhome/hotactivity/index.html";
    public static String rewardPenaltyRules = BASE + "driverhome/rules/index.html";
    public static String academy = BASE + "driverhome/academy/index.html";
    /**
     * The one page outside driverhome, under faq/driver instead.
     */
    public static String faq = BASE + "faq/driver/index.html";
    public static String superTask = BASE + "driverhome/supertask/index.html";
    public static String inviteRewardRules = BASE + "driverhome/invitereward/index.html";
}
