package com.welvevio.kqzcdriver.model;

/**
 * What WebContentActivity shows, handed over in KQDriverApplication.options: a title, then either
 * a url to load or inline HTML content; a non-empty activityId makes it fetch that activity's page.
 * Every field starts as "" so the screen can test them without null checks.
 */
public class Options {
    public String title = "";
    public String content = "";
    public String url = "";
    public String activityId = "";
}
