package com.welvevio.kqzcdriver.model;

import com.welvevio.kqzcdriver.entity.ReceiveOrderSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in driver of the old screens (KQDriverApplication.userInfo): identity and session
 * (id, token), profile shown on "my info", numbers linked to the account, and the registration
 * form fields (phone, code). toSaveString() and the String constructor keep it across launches
 * under the preference "userInfo". Text fields start as "".
 */
public class RegisterForm {

    /** Description of this device, filled once at start-up. */
    public static String deviceInfo = "";

    public String id = "";
    public String token = "";
    public String phone = "";
    /** SMS verification code typed while registering; not saved. */
    public String code = "";

    public String driverName = "";
    public String headerUrl = "";
    public String carModel = "";
    public String carItems = "";
    public String serviceFeature = "";
    /** 1 when the driver is online. */
    public int onlineStatus;
    public int wealthPoints;

    public String memberNo = "";
    public String userNo = "";
    public String workNo = "";
    /** Referrer's number, sent when linking a work number; not saved. */
    public String recommendNo = "";

    /** Query value for the intercity line list. */
    public String cityLineParam = "";
    /** Query value for the special line list. */
    public String lineQueryId = "";

    /** The order-taking switches set on the order-taking screen, as the driver info hands them back; not saved. */
    public ReceiveOrderSettings receiveOrderSettings = new ReceiveOrderSettings();

    public RegisterForm() {
    }

    /**
     * Reads a driver saved by toSaveString(). Fields missing from the text keep their defaults.
     *
     * @throws IllegalArgumentException if the text is not one toSaveString() produced
     */
    public RegisterForm(String saved) {
        JSONObject json;
        try {
            json = new JSONObject(saved);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a saved driver: " + e.getMessage());
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("not a saved driver: null");
        }
        id = json.optString("id", id);
        token = json.optString("token", token);
        phone = json.optString("phone", phone);
        driverName = json.optString("driverName", driverName);
        headerUrl = json.optString("headerUrl", headerUrl);
        carModel = json.optString("carModel", carModel);
        carItems = json.optString("carItems", carItems);
        serviceFeature = json.optString("serviceFeature", serviceFeature);
        onlineStatus = json.optInt("onlineStatus", onlineStatus);
        wealthPoints = json.optInt("wealthPoints", wealthPoints);
        memberNo = json.optString("memberNo", memberNo);
        userNo = json.optString("userNo", userNo);
        workNo = json.optString("workNo", workNo);
        cityLineParam = json.optString("cityLineParam", cityLineParam);
        lineQueryId = json.optString("lineQueryId", lineQueryId);
        JSONObject settings = json.optJSONObject("receiveOrderSettings");
        if (settings != null) {
            receiveOrderSettings.receiveOrderDistance = settings.optBoolean("receiveOrderDistance");
            receiveOrderSettings.inServiceNoReceiveOrder = settings.optBoolean("inServiceNoReceiveOrder");
            receiveOrderSettings.immediateOrderAutoReceive = settings.optBoolean("immediateOrderAutoReceive");
        }
    }

    /** The driver as one line of JSON text, read back by the String constructor. */
    public String toSaveString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("token", token);
            json.put("phone", phone);
            json.put("driverName", driverName);
            json.put("headerUrl", headerUrl);
            json.put("carModel", carModel);
            json.put("carItems", carItems);
            json.put("serviceFeature", serviceFeature);
            json.put("onlineStatus", onlineStatus);
            json.put("wealthPoints", wealthPoints);
            json.put("memberNo", memberNo);
            json.put("userNo", userNo);
            json.put("workNo", workNo);
            json.put("cityLineParam", cityLineParam);
            json.put("lineQueryId", lineQueryId);
        } catch (JSONException e) {
            // put only fails for non-finite numbers, which these fields cannot hold.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** The driver's car model, "" when unknown. */
    public String getCarModel() {
        return carModel == null ? "" : carModel;
    }
}
