/*
 * Holds a uri and url string pair, with no behavior.
 */
package com.welvevio.kqzcdriver.bean;

public class UploadImageResult {
    public String uri;
    public String url;
}
