/*
 * Handles JPush custom-message broadcasts by parsing the message JSON into a PushMessageBean and
 * routing it on its type field. Types 1 to 5 post a system notification that opens MainActivity.
 * Types 6 and 7 forward the message as a local new-message broadcast, and type 7 also speaks it
 * aloud. Type 8 forwards a song URL to the music player, type 99 asks for an update check, and
 * type 0 unwraps a nested "msg_content" string and runs the routing again. The context, local
 * broadcast manager and notification manager are captured on the first broadcast and reused by the
 * helper methods.
 */
package com.welvevio.kqzcdriver.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.MainActivity;
import com.welvevio.kqzcdriver.bean.PushMessageBean;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.utils.LogUtils;
import com.welvevio.kqzcdriver.utils.TTSController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接受JPush广播类
 */
public class MyJPushReceiver extends BroadcastReceiver {
    public static final String TAG = "MyJPushReceiver";
    /**
     * Set only on the first onReceive; showNotification and the type 7 branch depend on it being
     * non-null.
     */
    private Context context;
    private Gson gson;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context, broadcast manager and notification manager are initialised together, so
        // checking only the context is enough to know all three exist.
        if (this.context == null) {
            this.context = context;
            broadcastManager = LocalBroadcastManager.getInstance(context);
            notificationManager = (NotificationManager) this.context.getSystemService(Context
                    .NOTIFICATION_SERVICE);
        }
        String action = intent.getAction();

        if (action.equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                String json = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                LogUtils.logError(getClass().getSimpleName(), json);
                if (!TextUtils.isEmpty(json))//读取json数据
                    handleMessage(json);
            }

        } else if (action.equals(JPushInterface.ACTION_NOTIFICATION_RECEIVED)) {
            //通知到达时不做处理
        }
    }

    /**
     * Creates the Gson instance lazily and keeps it for later messages; any type value not matched
     * by a case is silently ignored.
     */
    private void handleMessage(String json) {
        if (gson == null) {
            gson = new Gson();
        }

        PushMessageBean pushMessageBean = gson.fromJson(json, PushMessageBean.class);

        switch (pushMessageBean.type) {
            case 0:
                // Type 0 carries the real message as a JSON string in "msg_content";
                // handleJsonMessage extracts it and calls back into this method, so the inner
                // message is routed by its own type.
                handleJsonMessage(json);
                break;
            case 1:
                // Each notification type gets its own PendingIntent request code and notification
                // id. Type 3, for example, uses 65539 and 1003, so a new type 3 message replaces
                // only the earlier type 3 notification and its intent extras.
                showNotification(pushMessageBean, 65537, 1001);
                break;
            case 2:
                showNotification(pushMessageBean, 65538, 1002);
                break;
            case 3:
                showNotification(pushMessageBean, 65539, 1003);
                break;
            case 4:
                showNotification(pushMessageBean, 65540, 1004);
                break;
            case 5:
                showNotification(pushMessageBean, 65541, 1005);
                break;
            case 6:
                // The push payload's time is overwritten with the cached server time before it is
                // broadcast, so listeners see when the message was received rather than any time
                // the sender set.
                pushMessageBean.data.time = AppCacheManager.getInstance().getServerTime();
                broadcastManager.sendBroadcast(new Intent("com.kqzcdriver.new_msg_ACTION").putExtra("msg",
                        pushMessageBean));
                break;
            case 7://系统消息（文本+语音合成）
                pushMessageBean.data.time = AppCacheManager.getInstance().getServerTime();
                broadcastManager.sendBroadcast(new Intent("com.kqzcdriver.new_msg_ACTION").putExtra("msg",
                        pushMessageBean));
                // The same text is both broadcast and spoken; speaking uses the context captured
                // on the first broadcast.
                TTSController.getInstance(context).speak(pushMessageBean.data.msg);
                break;
            case 8://同步听单歌曲
                broadcastManager.sendBroadcast(new Intent("com.kqzcdriver.music.ACTION.ADD").putExtra("url", pushMessageBean
                        .data.url));
                break;
            case 99://检查更新
                Intent pIntent = new Intent("com.kqzcdriver.check_update_ACTION");
                pIntent.putExtra("isFromJpush", true);
                // For update checks, the bean's action field is passed on as the version code.
                pIntent.putExtra("versionCode", pushMessageBean.action);
                broadcastManager.sendBroadcast(pIntent);
                break;
        }

    }

    /**
     * If the outer JSON fails to parse, the stack trace is printed and the message is dropped; if
     * "msg_content" is absent, optString yields an empty string, which is passed on.
     */
    private void handleJsonMessage(String json) {
        try {
            JSONObject object = new JSONObject(json);
            json = object.optString("msg_content");
            handleMessage(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a notification whose tap opens MainActivity with the whole bean in the "msg" extra;
     * FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same request
     * code.
     */
    private void showNotification(PushMessageBean msg, int requestCode, int extraId) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("msg", msg);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,requestCode ,
                notificationIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(msg.data.title);
        builder.setContentText(msg.data.msg);
        builder.setDefaults(Notification.DEFAULT_ALL);
        // On Android M and later, the launcher icon becomes the large icon and a white logo the
        // small one, using the Icon API added in M; earlier versions use the launcher icon as the
        // small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Icon icon = Icon.createWithResource(context, R.mipmap.ic_launcher);
            builder.setLargeIcon(icon);
            builder.setSmallIcon(R.drawable.logo_white);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }

        Notification notification;
        // build() exists from Jelly Bean onwards; older versions must use getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(extraId, notification);

    }
}
