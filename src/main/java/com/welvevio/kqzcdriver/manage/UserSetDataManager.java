/*
 * Holds the driver's voice switch, system order assignment and automatic order acceptance with its
 * distance, each mirrored in CacheManager and optionally sent to the server. Each flag starts at
 * -1 and is read from the cache on first query; setters write both the field and the cache.
 * loadSettings fetches the server copy, and applySettings stores it locally without uploading it
 * back. uploadSetting sends one key and value only while a user is logged in, and ignores the
 * reply.
 */
package com.welvevio.kqzcdriver.manage;

import android.text.TextUtils;

import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.UserSettingData;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.schedulers.Schedulers;

/**
 * 该类管理用户的自动抢单策略，语音开关等设置
 */

public class UserSetDataManager {

    private int autoAcceptOrder = -1;    //自动接单 ,-1:初始化,0：不接单，1：接单
    /**
     * Loaded together with autoAcceptOrder and read from the cache only while that flag is -1.
     */
    private int autoAcceptDistance = 1;
    private int systemAssign = -1;       //系统分单，-1:初始化,0：关闭，1：系统分单
    private int openVoice = -1;          //语音开关，1：默认开启

    private UserSetDataManager() {
        // Voice and auto-accept values are read from the cache at creation; systemAssign waits
        // until isSystemAssign is first called.
        isOpenVoice();
        isAutoAcceptOrder();
    }

    private static volatile UserSetDataManager instance;

    public static UserSetDataManager getInstance() {
        if (instance == null) {
            synchronized (UserSetDataManager.class) {
                if (instance == null) {
                    instance = new UserSetDataManager();
                }
            }
        }
        return instance;
    }

    public void setSystemAssign(boolean system, boolean isUpload) {
        systemAssign = system ? 1 : 0;
        CacheManager.getInstance().putString("systemAssign", system ? "1" : "0");
        if (isUpload)
            uploadSetting("systemAssign", system ? "1" : "0");
    }

    public boolean isSystemAssign() {
        if (systemAssign == -1) {
            // The cache default of 0 leaves system assignment off when nothing was stored.
            systemAssign = (int) CacheManager.getInstance().get("systemAssign", 0);
        }
        return systemAssign == 1;
    }

    public void setOpenVoice(boolean open, boolean isUpload) {
        openVoice = open ? 1 : 0;
        CacheManager.getInstance().putString("openVoice", open ? "1" : "0");
        if (isUpload)
            uploadSetting("openVoice", open ? "1" : "0");
    }

    public boolean isOpenVoice() {
        // Voice defaults to on (1) when nothing was stored.
        if (openVoice == -1)
            openVoice = (int) CacheManager.getInstance().get("openVoice", 1);
        return openVoice == 1;
    }

    // isUpload 服务器返回数据后不需要上传，本地设置时需要上传
    public void setAutoAccept(boolean enable, int distance, boolean isUpload) {
        autoAcceptOrder = enable ? 1 : 0;
        autoAcceptDistance = distance;
        Map<String, String> data = new HashMap<>();
        data.put("AutoAcceptOrder", enable ? "1" : "0");
        data.put("AutoAcceptDistance", String.valueOf(distance));
        CacheManager.getInstance().putAll(data);
        if (isUpload) {
            // The server gets both values joined by a colon, for example enabled with distance 3
            // gives "1:3"; applySettings parses that format back.
            uploadSetting("autoAccept", data.get("AutoAcceptOrder") + ":" + data.get("AutoAcceptDistance"));
        }
    }

    public boolean isAutoAcceptOrder() {
        if (autoAcceptOrder == -1) {
            autoAcceptOrder = (int) CacheManager.getInstance().get("AutoAcceptOrder", 0);
            autoAcceptDistance = (int) CacheManager.getInstance().get("AutoAcceptDistance", 1);
        }
        return autoAcceptOrder == 1;
    }

    public int getAutoAcceptDistance() {
        // Reads the distance only while the flag is still unloaded, the same way isAutoAcceptOrder
        // does.
        if (autoAcceptOrder == -1) {
            autoAcceptOrder = (int) CacheManager.getInstance().get("AutoAcceptOrder", 0);
            autoAcceptDistance = (int) CacheManager.getInstance().get("AutoAcceptDistance", 1);
        }

        return autoAcceptDistance;
    }

    public void applySettings(UserSettingData data) {
        // Each setting is applied only when the server sent a non-empty value, and with isUpload
        // false so it is not sent back.
        if (!TextUtils.isEmpty(data.openVoice)) {
            // Compared ignoring case, so "1" turns voice on and any other value turns it off.
            setOpenVoice("1".equalsIgnoreCase(data.openVoice), false);
        }
        if (!TextUtils.isEmpty(data.autoAccept)) {
            String[] settings = data.autoAccept.split(":");
            // A value that does not split into exactly two parts is ignored. A second part that
            // does not parse, such as "1:x", resets to disabled with distance 1 and uploads that
            // default, unlike the other branches.
            if (settings.length == 2) {
                try {
                    setAutoAccept(settings[0].equals("1"), Integer.valueOf(settings[1]), false);
                } catch (Exception e) {
                    setAutoAccept(false, 1,true);
                }
            }
        }
        if (!TextUtils.isEmpty(data.systemAssign)) {
            setSystemAssign(data.systemAssign.equals("1"), false);
        }
    }

    public void loadSettings() {
        // Request and observer both run on the io scheduler, so applySettings and its cache writes
        // happen off the main thread; on error the cached values stay.
        Network.userApi().getUserSetting(UserManager.getInstance().getUid())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(settingsObserver);
    }

    private Observer<UserSettingData> settingsObserver = new Observer<UserSettingData>() {
        @Override
        public void onNext(UserSettingData userSettingData) {
            onSettingsLoaded(userSettingData);
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        public void onSettingsLoaded(UserSettingData userSettingData) {
            if (userSettingData != null) {
                applySettings(userSettingData);
            }
        }
    };

    public void uploadSetting(String settingKey, String settingValue) {
        // When no user is logged in nothing is sent, and the local value already written by the
        // caller stays.
        if (UserManager.getInstance().isLoggedIn())
            Network.generalApi().updateUserSetting(settingKey, settingValue)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Observer<BaseBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(BaseBean baseBean) {
                            handleResult(baseBean);
                        }

                        public void handleResult(BaseBean baseBean) {

                        }
                    });
    }

}
