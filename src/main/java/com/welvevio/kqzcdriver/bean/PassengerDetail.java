package com.welvevio.kqzcdriver.bean;

import com.welvevio.kqzcdriver.response.SimpleResult;

/**
 * A passenger's card as the driver sees it. Text fields the server has no value for come as "null".
 */
public class PassengerDetail extends SimpleResult {
    public static class Info {
        public String photo = "";
        public String name = "";
        public String phone = "";
        public String prefer = "";
        public String industry = "";
        public String career = "";
        public boolean blocked;
    }

    public Info info = new Info();
}
