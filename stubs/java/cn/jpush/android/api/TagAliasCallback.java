// Stand-in for the JPush SDK's cn.jpush.android.api.TagAliasCallback: answers a
// JPushInterface.setAliasAndTags call with a result code (0 = success), the alias and the tags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
