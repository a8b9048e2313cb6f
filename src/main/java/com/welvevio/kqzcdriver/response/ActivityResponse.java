package com.welvevio.kqzcdriver.response;

/**
 * An activity's page (WebContentActivity): the url of the page to show.
 */
public class ActivityResponse extends SimpleResult {
    public String url = "";
}
