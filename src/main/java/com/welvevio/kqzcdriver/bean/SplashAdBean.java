/*
 * Holds an image string and a nested action with type and value strings.
 */
package com.welvevio.kqzcdriver.bean;

public class SplashAdBean {
        public String image;
        public ActionBean action;

    public static class ActionBean {
            public String type;
            public String value;
        }
}
