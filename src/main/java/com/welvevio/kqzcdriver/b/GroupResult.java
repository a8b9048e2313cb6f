package com.welvevio.kqzcdriver.b;

import com.welvevio.kqzcdriver.c.GroupMember;
import com.welvevio.kqzcdriver.response.SimpleResult;

import java.util.ArrayList;

/**
 * The driver's team: its leader and members.
 */
public class GroupResult extends SimpleResult {
    public static class Leader {
        public String headerUrl = "";
        public String name = "";
        /** Shown as it is, so it is text. */
        public String memberCount = "";
    }

    public Leader leader = new Leader();
    public ArrayList<GroupMember> members = new ArrayList<GroupMember>();
}
