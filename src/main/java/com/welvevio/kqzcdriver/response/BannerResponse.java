package com.welvevio.kqzcdriver.response;

/**
 * The start screen's banner (LogoActivity): the picture and the page a tap opens.
 */
public class BannerResponse extends SimpleResult {
    public String imageUrl = "";
    public String linkUrl = "";
}
