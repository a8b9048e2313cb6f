// Stand-in for the Easemob helpdesk SDK's com.hyphenate.helpdesk.model.EvaluationInfo: the
// satisfaction-evaluation data of a chat; only its tag items are modelled.
package com.hyphenate.helpdesk.model;

public class EvaluationInfo {

    /** One selectable evaluation tag. */
    public static class TagInfo {
        private final String name;

        public TagInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
