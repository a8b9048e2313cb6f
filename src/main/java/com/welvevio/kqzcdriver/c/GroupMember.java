package com.welvevio.kqzcdriver.c;

/**
 * A member row of the driver's team; membersId opens the member's card. The row shows the name and
 * the member's number.
 */
public class GroupMember {
    public String membersId = "";
    public String name = "";
    public String number = "";
}
