/*
 * Turns phone call events into local music-control broadcasts and keeps call state in public
 * static flags that other code can read. An outgoing call action sends PLAY directly. The first
 * phone-state action installs a PhoneStateListener, and from then on that listener sends PLAY or
 * PAUSE as the call rings, is answered or ends. Any other non-empty action sends PAUSE and
 * recomputes whether music should resume, based on the network type.
 */
package com.welvevio.kqzcdriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welvevio.kqzcdriver.utils.LogUtils;
import com.welvevio.kqzcdriver.utils.TDevice;

public class CallReceiver extends BroadcastReceiver {
    public static final String TAG = CallReceiver.class.getSimpleName();
    /**
     * Static, so it is shared by every receiver instance; it is true while a call is outgoing,
     * ringing or off hook, and false once the listener reports idle.
     */
    public static boolean isCalling = false;
    /**
     * Set only in the fallback branch below: false when TDevice.getNetworkType() returns 0, true
     * for any other value.
     */
    public static boolean shouldResumePlay = true;//是否需要恢复音乐
    private PhoneStateListener phoneStateListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.logError(TAG,action);
        // A broadcast without an action is ignored entirely, so it neither pauses music nor
        // changes either flag.
        if (TextUtils.isEmpty(action)) return;
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {//呼出
            LogUtils.logError(TAG, "呼出");
            isCalling = true;
            //播放音乐
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.kqzcdriver.music.ACTION.PLAY"));

        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            // The listener is created and registered only once per receiver instance, so repeated
            // phone-state broadcasts do not stack duplicate listeners; later changes reach
            // onCallStateChanged directly.
            if (phoneStateListener == null) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context
                        .TELEPHONY_SERVICE);
                // The anonymous listener captures the context from the first broadcast and keeps
                // using it for every later local broadcast.
                phoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        super.onCallStateChanged(state, incomingNumber);
                        switch (state) {
                            case TelephonyManager.CALL_STATE_IDLE://挂断
                                LogUtils.logError(TAG, "挂断");
                                isCalling = false;
                                //停止音乐
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                                        "com.kqzcdriver.music.ACTION.PAUSE"));
                                break;
                            case TelephonyManager.CALL_STATE_RINGING://响铃
                                LogUtils.logError(TAG, "响铃：" + incomingNumber);
                                isCalling = true;
                                //播放音乐
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                                        "com.kqzcdriver.music.ACTION.PLAY"));
                                break;
                            case TelephonyManager.CALL_STATE_OFFHOOK://接听
                                LogUtils.logError(TAG, "接听");
                                isCalling = true;
                                //播放音乐
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                                        "com.kqzcdriver.music.ACTION.PLAY"));
                                break;
                        }
                    }
                };
                // Registering with LISTEN_CALL_STATE makes the system deliver the current call
                // state and all later changes to onCallStateChanged.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

        } else {
            // This covers every non-empty action other than the two call actions.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                    "com.kqzcdriver.music.ACTION.PAUSE"));
            shouldResumePlay = !(TDevice.getNetworkType() == 0);
        }
    }

}
