/*
 * Keeps one persistent device id for the app, mirrored in a private SharedPreferences entry and in
 * a hidden file on external storage so that either copy can restore the other. init loads the id
 * from preferences (rewriting the file copy if it is missing) or else from the file (copying it
 * into preferences). getDeviceId serves the cached value or falls back to the two stores. While
 * phone state is in use, only init (with the permission granted) or an explicit resolveDeviceId
 * call creates a new id. A new id is the lowercase MD5 hex of the telephony device id, else of the
 * eth1/wlan0 MAC, else of a random UUID.
 */
package com.welvevio.kqzcdriver.manage;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceIdManager {
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private static volatile DeviceIdManager _instance;
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private final static String folderName = "tencent";
    private final static String deviceIdFileName = ".deviceid";
    private final static String prefsName = "device_id_sp";
    private String mDeviceId;
    /**
     * When true, getDeviceId never generates an id and may return null until resolveDeviceId runs.
     */
    private boolean mUsePhoneState;

    public static DeviceIdManager getInstance() {
        if (_instance == null) {
            synchronized (DeviceIdManager.class) {
                if (_instance == null) {
                    _instance = new DeviceIdManager();
                }
            }
        }
        return _instance;
    }

    private DeviceIdManager() {

    }

    /**
     * Must run before getDeviceId or resolveDeviceId, which throw IllegalStateException while the
     * context is null. A new id is generated here only when phone state is not wanted or
     * READ_PHONE_STATE is already granted.
     */
    public void init(Context context, boolean usePhoneState) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        mUsePhoneState = usePhoneState;
        // Preferences win over the file when both hold a value.
        String id = getIdFromPrefs();
        if (!TextUtils.isEmpty(id)) {
            mDeviceId = id;
            // Restores the file copy from preferences, for example after external storage was
            // wiped.
            String str = readIdFromFile();
            if (TextUtils.isEmpty(str)) {
                writeIdToFile(id);
            }
        }
        // Reached with an empty id only when preferences held nothing.
        if (TextUtils.isEmpty(mDeviceId)) {
            String str = readIdFromFile();
            if (!TextUtils.isEmpty(str)) {
                mDeviceId = str;
                saveIdToPrefs(mDeviceId);
            }
        }
        // With usePhoneState true and the permission missing, the id stays unresolved so a later
        // resolveDeviceId can still use the telephony id.
        if (!usePhoneState || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            resolveDeviceId();
        }
    }

    public String getDeviceId() {
        // The cached id is returned first, then preferences, then the file; unlike init, a value
        // found in the file is not copied back into preferences here.
        if (mContext == null) throw new IllegalStateException("需要先初始化init()");
        if (!TextUtils.isEmpty(mDeviceId)) {
            return mDeviceId;
        }
        String str = getIdFromPrefs();
        if (!TextUtils.isEmpty(str)) {
            mDeviceId = str;
        }
        if (TextUtils.isEmpty(mDeviceId)) {
            String idFromFile = readIdFromFile();
            if (!TextUtils.isEmpty(idFromFile)) {
                mDeviceId = idFromFile;
            }
        }
        // When phone state is in use, generation is left to an explicit resolveDeviceId call.
        if (!mUsePhoneState) {
            resolveDeviceId();
        }
        return mDeviceId;
    }

    public void resolveDeviceId() {
        if (mContext == null) throw new IllegalStateException("需要先初始化init()");
        // No-op once any id is known, so an existing id is never replaced.
        if (!TextUtils.isEmpty(mDeviceId)) return;
        // A value found in the file is already hashed and is kept as is; only freshly gathered
        // sources pass through saveDeviceId.
        String str = readIdFromFile();
        if (!TextUtils.isEmpty(str)) {
            mDeviceId = str;
            saveIdToPrefs(mDeviceId);
        } else {
            String id = getPhoneDeviceId();
            if (TextUtils.isEmpty(id)) {
                id = null;
            }
            if (TextUtils.isEmpty(id)) {
                String mac = getMacAddress();
                if (!TextUtils.isEmpty(mac)) {
                    id = mac;
                }
            }
            // saveDeviceId hashes the chosen source and writes it to both stores; the UUID is used
            // only when both the telephony id and the MAC are empty.
            mDeviceId = saveDeviceId(TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id);
        }
    }

    private String getPhoneDeviceId() {
        String deviceId = null;
        // Without READ_PHONE_STATE this returns null, so resolveDeviceId falls through to the MAC
        // address.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        }
        return deviceId;
    }

    private String getMacAddress() {
        String macSerial = null;
        StringBuffer sb = new StringBuffer();
        try {
            // eth1 is tried first and wlan0 only when eth1 does not exist.
            NetworkInterface iF = NetworkInterface.getByName("eth1");
            if (iF == null) {
                iF = NetworkInterface.getByName("wlan0");
            }
            if (iF != null) {
                byte[] addr = iF.getHardwareAddress();
                if (addr != null) {
                    for (byte b : addr) {
                        // Each byte becomes two uppercase hex digits and a colon; for example,
                        // bytes 0x0A and 0xFF give "0A:FF:" before the trim.
                        sb.append(String.format("%02X:", b));
                    }
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                // With no address bytes the result is an empty string, which resolveDeviceId
                // treats as missing.
                macSerial = sb.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return macSerial;
    }

    private String saveDeviceId(String str) {
        String id = null;
        if (!TextUtils.isEmpty(str)) {
            id = md5Hex(str);
            saveIdToPrefs(id);
            writeIdToFile(id);
        }
        return id;
    }

    private void saveIdToPrefs(String str) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("id", str);
        // commit writes synchronously, so the id is on disk before the caller continues.
        editor.commit();
    }

    private String getIdFromPrefs() {
        // An empty stored value is normalised to null so callers test only one case.
        String str = mSharedPreferences.getString("id", "");
        if (TextUtils.isEmpty(str)) str = null;
        return str;
    }

    private void writeIdToFile(String str) {
        // Without WRITE_EXTERNAL_STORAGE the write is skipped silently and only preferences keep
        // the id.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File file = getIdFile();
            if (file == null) {
                return;
            }
            FileOutputStream outputStream = null;
            OutputStreamWriter writer = null;
            try {
                // Opens in overwrite mode, so the file always holds exactly one id.
                outputStream = new FileOutputStream(file);
                writer = new OutputStreamWriter(outputStream, "UTF-8");
                writer.write(str);
                writer.flush();
            } catch (Exception e) {
            } finally {
                try {
                    if (writer != null) {
                        writer.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when storage is not mounted, READ_EXTERNAL_STORAGE is missing, or the file is
     * empty or unreadable.
     */
    private String readIdFromFile() {
        String str = null;
        File file = getIdFile();
        if (file == null) return str;
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            StringBuffer result = new StringBuffer();
            FileInputStream fis = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            try {
                fis = new FileInputStream(file);
                isr = new InputStreamReader(fis, "UTF-8");
                br = new BufferedReader(isr);
                String line = null;
                // Lines are joined without separators, so a trailing newline never becomes part of
                // the id.
                while ((line = br.readLine()) != null) {
                    result.append(line);
                }
            } catch (Exception e) {
            } finally {
                try {
                    if (br != null) br.close();
                    if (isr != null) isr.close();
                    if (fis != null) fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (result.length() != 0) str = result.toString();
        }
        return str;
    }

    private File getIdFile() {
        File dir = null;
        // Any caller that reaches this while external storage is mounted creates the folder, reads
        // included.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory();
            File tencent = new File(dir, folderName);
            if (!tencent.exists()) {
                tencent.mkdir();
            }
            return new File(tencent, deviceIdFileName);
        } else {
            return null;
        }
    }

    private String md5Hex(String str) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(str.getBytes());

            byte[] md = mdTemp.digest();
            // A 16-byte MD5 digest yields 32 hex characters.
            char tmp[] = new char[md.length * 2];
            int k = 0;
            for (byte byte0 : md) {
                // The byte is sign-extended to int, and masking with 0xf keeps only its nibble;
                // for example, byte -1 (0xFF) gives 'f' and 'f'.
                tmp[k++] = hexDigits[byte0 >>> 4 & 0xf];
                tmp[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(tmp);
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

}
