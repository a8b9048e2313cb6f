package com.welvevio.kqzcdriver.c;

/**
 * A member row of the driver's team; membersId opens the member's card.
 */
public class GroupMember {
    public String membersId = "";
}
