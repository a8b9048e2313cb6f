/*
 * Carries a team member's card: portrait URL, name and number as text, and three counts that start
 * at zero.
 */
package com.welvevio.kqzcdriver.b;

import com.welvevio.kqzcdriver.response.SimpleResult;

/**
 * A team member's card.
 */
public class MemberDetail extends SimpleResult {
    public String portraitUrl = "";
    public String name = "";
    public String number = "";
    public int busterCount;
    public int travelCount;
    public int membersCount;
}
