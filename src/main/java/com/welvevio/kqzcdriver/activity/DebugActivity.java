/*
 * Provides a developer settings screen that overrides the server, socket, city and location values
 * through CacheManager. It then restarts the process so the new values take effect. reload fills
 * the inputs from the cache and attaches long-press and tap handlers. onViewClicked routes the
 * four bound buttons to saving, clearing, opening an H5 page or logging a sample signed header.
 * Saving and clearing both end in restartApp, which schedules StartActivity through AlarmManager
 * and kills the current process; the H5 test values are written to the cache just before
 * HtmlActivity opens and are removed again in onResume.
 */
package com.welvevio.kqzcdriver.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.manage.CacheManager;
import com.welvevio.kqzcdriver.manage.LogManager;
import com.welvevio.kqzcdriver.utils.LogUtils;
import com.welvevio.kqzcdriver.utils.MD5Utils;
import com.welvevio.kqzcdriver.utils.NativeUtils;
import com.welvevio.kqzcdriver.utils.TDevice;
import com.welvevio.kqzcdriver.utils.TTSController;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DebugActivity extends BaseActivity {

    /**
     * Each bound field is assigned by DebugActivity_ViewBinding from the inflated layout and set
     * back to null on unbind, so it is only usable between binding and unbinding.
     */
    @BindView(R.id.cityCode)
    EditText cityCode;
    @BindView(R.id.ServerAddress)
    EditText serverAddress;
    @BindView(R.id.ServerAddress1)
    EditText serverAddress1;
    @BindView(R.id.buildTime)
    TextView buildTime;
    @BindView(R.id.socketAddress)
    EditText socketAddress;
    @BindView(R.id.lon)
    EditText lon;
    @BindView(R.id.lat)
    EditText lat;
    @BindView(R.id.h5_baseUrl)
    EditText h5BaseUrl;
    @BindView(R.id.h5_token)
    EditText h5Token;
    @BindView(R.id.h5_cityCode)
    EditText h5CityCode;
    @BindView(R.id.h5_address)
    EditText h5Address;
    @BindView(R.id.headerVersion)
    EditText headverVersion;
    /**
     * Holds the verification code that saveSettings checks before enabling simulated navigation;
     * reload shows the cached custom_navi_mode value in it.
     */
    @BindView(R.id.emulator)
    EditText emulator;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_debug;
    }

    @Override
    protected void initTitle() {
        setTitleText("开发设置");
        // Text of the complete button; tapping it calls complete, which opens SignTestActivity.
        setCompleteText("SignTest");
        showBackButton();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Shows a fixed build-time string rather than a value read at runtime.
        buildTime.setText("2018-11-30 13:11:23");
    }

    @Override
    protected void reload() {
        // Missing keys fall back to an empty string, so each field starts blank when nothing was
        // saved; the cast assumes the cache holds a String under each of these keys.
        cityCode.setText((String) CacheManager.getInstance().get("custom_cityCode", ""));
        serverAddress.setText((String) CacheManager.getInstance().get("custom_ServerAddress", ""));
        serverAddress1.setText((String) CacheManager.getInstance().get("custom_ServerAddress1", ""));
        socketAddress.setText((String) CacheManager.getInstance().get("custom_SocketAddress", ""));
        serverAddress.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-pressing with exactly this code typed in blanks the field and triggers a
                // log upload, so a later submit does not store the code as a server address; any
                // other text only shows a toast.
                if (serverAddress.getText().toString().trim().equals("159357")) {
                    serverAddress.setText("");
                    LogManager.getInstance().uploadLogs();
                } else {
                    showShortToast("请输入验证码");
                }
                // Returning true consumes the long press, so the EditText's default long-press
                // handling does not also run.
                return true;
            }
        });
        socketAddress.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Same check as the server field, but this one exports the logs instead of
                // uploading them.
                if (socketAddress.getText().toString().trim().equals("159357")) {
                    socketAddress.setText("");
                    LogManager.getInstance().exportLogs();
                } else {
                    showShortToast("请输入验证码");
                }
                return true;
            }
        });
        serverAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on an empty field fills in a default address; a field holding any text is
                // left unchanged.
                if (serverAddress.length() == 0) {
                    serverAddress.setText("http://192.168.137.253/kq-api/");
                }
            }
        });
        socketAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (socketAddress.length() == 0) {
                    socketAddress.setText("192.168.137.253");
                }
            }
        });
        lat.setText((String) CacheManager.getInstance().get("custom_Lat", ""));
        lon.setText((String) CacheManager.getInstance().get("custom_Lon", ""));
        emulator.setText((String) CacheManager.getInstance().get("custom_navi_mode", ""));
        emulator.setHint("验证码(非必要不用模拟导航)");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing the H5 override keys on every resume means the values written by the start-test
        // button only last while HtmlActivity is in front; returning here clears them.
        CacheManager.getInstance().remove("custom_h5BaseUrl",
                "custom_h5Token",
                "custom_h5CityCode",
                "custom_h5HeadverVersion");
    }

    @Override
    public void complete(View v) {
        super.complete(v);
        startActivity(new Intent(this, SignTestActivity.class));
    }

    @OnClick({R.id.submit, R.id.clear, R.id.startTest, R.id.testSign})
    public void onViewClicked(View view) {
        // The soft keyboard is hidden for every bound button before the click is dispatched.
        TDevice.hideSoftKeyboard(getWindow().getDecorView());
        switch (view.getId()) {
            case R.id.submit:
                saveSettings();
                break;
            case R.id.clear:
                resetSettings();
                break;
            case R.id.startTest:
                Map<String, String> datas = new HashMap<>();
                datas.put("custom_h5BaseUrl", h5BaseUrl.getText().toString().trim());
                datas.put("custom_h5Token", h5Token.getText().toString().trim());
                datas.put("custom_h5CityCode", h5CityCode.getText().toString().trim());
                datas.put("custom_h5HeadverVersion", headverVersion.getText().toString().trim());
                // The H5 values are stored even when the address check below fails, and are
                // removed again at the next onResume.
                CacheManager.getInstance().putAll(datas);
                String h5address = h5Address.getText().toString().trim();
                if (TextUtils.isEmpty(h5address)) {
                    showShortToast("请输入H5地址");
                } else {
                    startActivity(new Intent(this, HtmlActivity.class).putExtra("url", h5address));
                }
                break;
            case R.id.testSign:
                // The returned JSON is discarded here; the useful output is the log line written
                // inside buildSignInfo.
                buildSignInfo();
                break;
        }
    }

    private void saveSettings() {
        Map<String, String> datas = new HashMap<>();
        datas.put("custom_cityCode", cityCode.getText().toString().trim());
        datas.put("custom_ServerAddress", serverAddress.getText().toString().trim());
        datas.put("custom_ServerAddress1", serverAddress1.getText().toString().trim());
        datas.put("custom_SocketAddress", socketAddress.getText().toString().trim());
        datas.put("custom_Lat", lat.getText().toString().trim());
        datas.put("custom_Lon", lon.getText().toString().trim());
        // An empty code leaves navigation mode out of the saved map. A non-empty code must match
        // either the time-based code or the fixed alternative, otherwise nothing is saved and no
        // restart happens.
        if (!TextUtils.isEmpty(emulator.getText().toString().trim())) {
            Calendar calendar = Calendar.getInstance();
            // The seed joins year, month (Calendar months are zero-based, hence +1), day, hour and
            // the minute divided by five, with no padding. The code therefore changes every five
            // minutes: minute 37 contributes 7, and minutes 35 to 39 all give the same seed.
            String from = "" + calendar.get(Calendar.YEAR) + (calendar.get(Calendar.MONTH) + 1) + calendar.get(Calendar.DATE) +
                    calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 5;
            from = MD5Utils.md5Hex(from);
            // The code is the first three and the last three characters of the 32-character hex
            // digest, six characters in all.
            String serial = from.substring(0, 3) + from.substring(29, 32);
            // The computed code is compared with the trimmed input, while the fixed alternative is
            // compared with the raw text.
            if (!emulator.getText().toString().trim().equals(serial) && !emulator.getText().toString().equals("110120")) {
                showLongToast("请正确输入验证码");
                return;
            } else {
                // Only a valid code adds custom_navi_mode, always with the value "1".
                datas.put("custom_navi_mode", "1");
            }
        }
        // The dialog cannot be dismissed because the process is about to be killed.
        showWaitDialog("保存设置,正在重启").setCancelable(false);
        try {
            // The spoken notice is wrapped so that a TTS failure cannot stop the save and restart.
            TTSController.getInstance(MyApplication.getAppContext()).speak("保存设置,正在重启");
        } catch (Exception e) {
        }
        // Values are stored before restartApp is called, so they are in the cache before the
        // process is killed.
        CacheManager.getInstance().putAll(datas);
        restartApp();
    }

    private void resetSettings() {
        showWaitDialog("清除设置,正在重启").setCancelable(false);
        try {
            TTSController.getInstance(MyApplication.getAppContext()).speak("清除设置,正在重启");
        } catch (Exception e) {
        }
        // The fields are blanked and the same seven keys that saveSettings can write are removed;
        // then the process restarts.
        cityCode.setText("");
        serverAddress.setText("");
        serverAddress1.setText("");
        socketAddress.setText("");
        emulator.setText("");
        CacheManager.getInstance().remove("custom_cityCode",
                "custom_ServerAddress",
                "custom_ServerAddress1",
                "custom_SocketAddress",
                "custom_Lat",
                "custom_Lon",
                "custom_navi_mode");
        restartApp();
    }

    /**
     * 重启应用程序,杀死进程
     */
    private void restartApp() {
        // The intent is built from the application context. FLAG_ACTIVITY_NEW_TASK is needed to
        // launch an activity from outside an activity context. FLAG_CANCEL_CURRENT replaces any
        // earlier pending intent with request code 0 for the same intent.
        Intent intent = new Intent(MyApplication.getAppContext(), StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getAppContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The wait runs on a background thread so the UI thread stays free while the wait dialog
        // shows. StartActivity appears about twelve seconds after the call: six seconds of sleep,
        // then an alarm six seconds later.
        final AlarmManager manager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        //6秒后结束当前进程
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The process is killed even if the sleep is interrupted. The alarm, set just
                    // before the kill for 6 s later, then starts StartActivity in a new process.
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //发送定时程序6秒后
                manager.set(AlarmManager.RTC, System.currentTimeMillis() + 6000, pendingIntent);
                //干掉系统里当前运行的本应用的进程
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).start();
    }

    /**
     * Builds a JSON header sample from fixed test values, logs it at error level under the
     * SignInfo tag and returns it.
     */
    public String buildSignInfo() {
        String token = "";
        String userID = "YOUR_TOKEN_HERE";
        String cityCode = "0371";
        long nonce = 92563L;
        String time = "1523499623028";
        String client = "iphone,11.2.6,2.2.6";
        String userType = "android_driver";
        int driverID = 20071;

        // The Sign entry is the value returned by NativeUtils.s2, called with the nonce and driver
        // ID converted to strings.
        String sign = NativeUtils.s2(token, userID, cityCode, nonce + "", time, client, userType, driverID + "", "sign", 0);

        // The JSON is built by hand: string entries are quoted while Nonce and Time are appended
        // bare as numbers, and no value is escaped, so none may contain a quote.
        StringBuilder buffer = new StringBuilder();
        buffer.append("{\"Token\":").append("\"").append(userID).append("\",");
        buffer.append("\"Area\":").append("\"").append(cityCode).append("\",");
        buffer.append("\"Client\":").append("\"").append(client).append("\",");
        buffer.append("\"Sign\":").append("\"").append(sign).append("\",");
        buffer.append("\"Nonce\":").append(nonce).append(",");
        buffer.append("\"Time\":").append(time).append("}");
        LogUtils.logError("SignInfo", buffer.toString());
        return buffer.toString();
    }
}
