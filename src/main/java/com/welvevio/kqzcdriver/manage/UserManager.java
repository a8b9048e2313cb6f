/*
 * Holds the signed-in driver's login and profile data, backed by LoginInfoDao and UserInfoDao, and
 * keeps crash reporting, log upload and push alias and tags in step with it. The constructor reads
 * the stored login only to set loginState and caches the profile; the login object itself is
 * loaded on first use by the getters. saveLoginInfo and logout switch the state and update those
 * services, and saveUserInfo refreshes the push alias and tags.
 */
package com.welvevio.kqzcdriver.manage;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.LoginInfo;
import com.welvevio.kqzcdriver.bean.UserInfo;
import com.welvevio.kqzcdriver.db.dao.LoginInfoDao;
import com.welvevio.kqzcdriver.db.dao.UserInfoDao;
import com.welvevio.kqzcdriver.utils.TDevice;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashSet;
import java.util.Set;

/**
 *  管理用户信息
 */
public class UserManager {

    private UserManager() {
        loadLoginInfo();
        loadUserInfo();
    }

    private static volatile UserManager instance;

    /**
     * 单例工具类
     *
     * @return 实例
     */
    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    private LoginInfo loginInfo;

    private LoginInfoDao loginInfoDao = new LoginInfoDao();
    private UserInfoDao userInfoDao = new UserInfoDao();

    /**
     * -1 means not yet checked; isLoggedIn reads storage only in that state.
     */
    private int loginState = -1;   // 0未登录，1已登录

    /**
     * 加载登录信息
     */
    public void loadLoginInfo() {
        // Only loginState is set here; the loginInfo field is left as it was.
        LoginInfo loginInfoBean = loginInfoDao.getLoginInfo();
        if (TextUtils.isEmpty(loginInfoBean.uid) || TextUtils.isEmpty(loginInfoBean.token)) {
            loginState = 0;
        } else {
            loginState = 1;
        }
    }

    /**
     * 保存登录信息
     *
     * @param loginInfo 登录信息
     */
    public void saveLoginInfo(LoginInfo loginInfo) {
        // The field is assigned before the calls below because they read phone and uid from
        // this.loginInfo.
        loginState = 1;
        this.loginInfo = loginInfo;

        CrashReport.setUserId(MyApplication.getAppContext(), this.loginInfo.phone);
        CrashReport.putUserData(MyApplication.getAppContext(), "uid", this.loginInfo.uid);

        loginInfoDao.saveLoginInfo(loginInfo);
        // Debug mode is set from the new uid before logs are uploaded.
        LogManager.getInstance().updateDebugMode(this.loginInfo.uid);
        LogManager.getInstance().uploadLogs();
    }

    /**
     * 注销自动执行
     */
    public void logout() {
        // Logs are uploaded before the login data and profile are cleared.
        LogManager.getInstance().uploadLogs();
        loginInfo = null;
        loginState = 0;
        loginInfoDao.clearLoginInfo();
        userInfoDao.clearUserInfo();
        Set<String> tags = new HashSet<>();
        tags.add(CarPositionManager.getInstance().getCityCode());
        tags.add(TDevice.getDeviceTag());

        // Sets the push alias to the string "null" and the tags to only city code and device tag,
        // dropping the phone and level tags that updatePushAlias adds.
        JPushInterface.setAliasAndTags(MyApplication.getAppContext(), "null", tags, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {

            }
        });
    }

    /**
     * @return 登录手机号
     */
    public String getPhone() {
        // Re-reads from the DAO whenever the cached object is null, as it is after logout.
        if (loginInfo == null) ensureLoginInfo();
        return loginInfo.phone;
    }

    /**
     * @return 当前用户token
     */
    public String getToken() {
        if (loginInfo == null) ensureLoginInfo();
        return loginInfo.token;
    }

    /**
     * @return 当前用户uid
     */
    public String getUid() {
        if (loginInfo == null) ensureLoginInfo();
        return loginInfo.uid;
    }

    /**
     * @return 判断用户是否已经登录
     */
    public boolean isLoggedIn() {
        boolean isLoggedIn = false;
        // Once the state is 0 or 1 it is returned as is; saveLoginInfo and logout keep it current.
        if (loginState == -1) {
            ensureLoginInfo();
            // With no stored login object the result is false and the state stays -1, so the next
            // call checks storage again.
            if (loginInfo == null) {
                return isLoggedIn;
            }
            if (TextUtils.isEmpty(loginInfo.uid) || TextUtils.isEmpty(loginInfo.token)) {
                loginState = 0;
            } else {
                loginState = 1;
            }
        }
        return loginState == 1;
    }

    /**
     * Ensure the info is loaded
     */
    private void ensureLoginInfo() {
        if (loginInfoDao == null) loginInfoDao = new LoginInfoDao();
        loginInfo = loginInfoDao.getLoginInfo();
    }

    private UserInfo userInfo;

    private void loadUserInfo() {
        userInfo = userInfoDao.getUserInfo();
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            this.userInfo = userInfo;
            userInfoDao.saveUserInfo(userInfo);
            updatePushAlias();
        }
    }

    /**
     * 返回用户信息
     */
    public UserInfo getUserInfo() {
        // Loads from the DAO only while the cached profile is null; saveUserInfo replaces the
        // cache directly.
        if (userInfo == null) {
            if (userInfoDao == null) {
                userInfoDao = new UserInfoDao();
            }
            userInfo = userInfoDao.getUserInfo();
        }

        return userInfo;
    }

    public void updatePushAlias() {
        Set<String> tags = new HashSet<String>(1);
        tags.add(UserManager.getInstance().getPhone());
        tags.add(CarPositionManager.getInstance().getCityCode());
        tags.add(TDevice.getDeviceTag());
        UserInfo info = getUserInfo();
        // getUserInfo fills the userInfo field, so info and userInfo are the same object here; the
        // level tag is added only when it is non-empty.
        if (info != null && !TextUtils.isEmpty(userInfo.level)) {
            tags.add(userInfo.level);
        }
        // The alias is the uid with hyphens removed, for example "a1-b2" becomes "a1b2"; the
        // result callback does nothing.
        JPushInterface.setAliasAndTags(MyApplication.getAppContext(), getInstance().getUid().replace("-", ""), tags, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {

            }
        });
    }
}
