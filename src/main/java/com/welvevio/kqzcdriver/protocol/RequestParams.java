package com.welvevio.kqzcdriver.protocol;

import com.welvevio.kqzcdriver.bean.FeedbackRequest;
import com.welvevio.kqzcdriver.bean.GiftRequest;
import com.welvevio.kqzcdriver.entity.ReceiveOrderSettings;
import com.welvevio.kqzcdriver.model.FeeItem;
import com.welvevio.kqzcdriver.model.Order;
import com.welvevio.kqzcdriver.model.Passenger;
import com.welvevio.kqzcdriver.model.RegisterForm;
import com.welvevio.kqzcdriver.model.Settings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The form fields of the older screens' requests (com.lyuzhuo HttpRequest posts them). Calls made
 * for the signed-in driver carry its id as "userId" and its session as "token"; lists are asked for
 * by "page" (from 0) and "size". Lists of names go as one text, joined with ",".
 */
public class RequestParams {

    private RequestParams() {
    }

    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> driver(RegisterForm driver, Object... more) {
        Map<String, Object> map = params("userId", driver.id, "token", driver.token);
        map.putAll(params(more));
        return map;
    }

    private static String join(ArrayList<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(name);
        }
        return sb.toString();
    }

    // ---- the driver and the app

    public static Map<String, Object> driverInfoParams(RegisterForm driver) {
        return driver(driver);
    }

    public static Map<String, Object> bannerParams() {
        return params();
    }

    public static Map<String, Object> appInfoParams() {
        return params();
    }

    public static Map<String, Object> activityInfo(String activityId) {
        return params("activityId", activityId);
    }

    /** The phone a verification code is sent to. */
    public static Map<String, Object> buildSendCode(RegisterForm form) {
        return params("phone", form.phone);
    }

    /** The phone and the verification code it received. */
    public static Map<String, Object> buildRegister(RegisterForm form) {
        return params("phone", form.phone, "code", form.code);
    }

    public static Map<String, Object> pointAccountParams(RegisterForm driver) {
        return driver(driver);
    }

    public static Map<String, Object> userMoneyInfo(RegisterForm driver) {
        return driver(driver);
    }

    public static Map<String, Object> wealthPointHistory(RegisterForm driver, int page, int size) {
        return driver(driver, "page", page, "size", size);
    }

    public static Map<String, Object> wealthPointToMoney(RegisterForm driver, int amount) {
        return driver(driver, "amount", amount);
    }

    public static Map<String, Object> withdrawHistory(RegisterForm driver, int page, int size) {
        return driver(driver, "page", page, "size", size);
    }

    public static Map<String, Object> helpPointsParams(RegisterForm driver, int page, int size) {
        return driver(driver, "page", page, "size", size);
    }

    public static Map<String, Object> giftParams(RegisterForm driver, GiftRequest gift) {
        return driver(driver, "money", gift.money, "phone", gift.phone, "sendSms", gift.sendSms);
    }

    public static Map<String, Object> feedbackParams(FeedbackRequest feedback) {
        return params("content", feedback.content, "contact", feedback.contact);
    }

    public static Map<String, Object> workNoListParams(RegisterForm driver) {
        return driver(driver);
    }

    /** Links the work number picked to the driver's user number, with an optional referrer. */
    public static Map<String, Object> relationParams(RegisterForm relation) {
        return params("userNo", relation.userNo, "recommendNo", relation.recommendNo, "workNo", relation.workNo);
    }

    public static Map<String, Object> groupParams(String membersId) {
        return params("membersId", membersId);
    }

    public static Map<String, Object> memberDetailParams(String membersId, int sizeNum) {
        return params("membersId", membersId, "sizeNum", sizeNum);
    }

    // ---- order taking

    public static Map<String, Object> acceptOrderParams(RegisterForm driver, ReceiveOrderSettings settings) {
        return driver(driver, "receiveOrderDistance", settings.receiveOrderDistance,
                "inServiceNoReceiveOrder", settings.inServiceNoReceiveOrder,
                "immediateOrderAutoReceive", settings.immediateOrderAutoReceive);
    }

    /** type 0 normal, 1 special line, 2 intercity line; lineId names the line for 1 and 2. */
    public static Map<String, Object> acceptOrderType(RegisterForm driver, int type, String lineId) {
        return driver(driver, "type", type, "lineId", lineId);
    }

    public static Map<String, Object> acceptOrderRecord(RegisterForm driver, int page, int loadedPages, int size) {
        return driver(driver, "page", page, "loadedPages", loadedPages, "size", size);
    }

    public static Map<String, Object> lineListParams(String lineQueryId, int page, int size) {
        return params("lineQueryId", lineQueryId, "page", page, "size", size);
    }

    public static Map<String, Object> cityLineParams(String cityLineParam, int page, int size) {
        return params("cityLineParam", cityLineParam, "page", page, "size", size);
    }

    // ---- one order

    public static Map<String, Object> orderDetailParams(RegisterForm driver, Order order) {
        return driver(driver, "orderId", order.id);
    }

    public static Map<String, Object> orderDetail(RegisterForm driver, Order order) {
        return orderDetailParams(driver, order);
    }

    public static Map<String, Object> acceptParams(RegisterForm driver, Order order) {
        return driver(driver, "orderId", order.id);
    }

    public static Map<String, Object> refuseParams(RegisterForm driver, Order order) {
        return driver(driver, "orderId", order.id);
    }

    /** status 2 on the way to the pickup, 3 arrived there, 4 passenger on board. */
    public static Map<String, Object> updateOrderStatus(RegisterForm driver, Order order, int status) {
        return driver(driver, "orderId", order.id, "status", status);
    }

    public static Map<String, Object> applyChangeOrder(RegisterForm driver, Order order) {
        return driver(driver, "orderId", order.id);
    }

    /**
     * The bill of a finished trip: the metered figures, the fees and the total. The extra charges go
     * as "name:amount" pairs joined with ";".
     */
    public static Map<String, Object> submitOrder(RegisterForm driver, Order order) {
        StringBuilder fees = new StringBuilder();
        for (FeeItem item : order.feeItems) {
            if (fees.length() > 0) {
                fees.append(';');
            }
            fees.append(item.name).append(':').append(item.amount);
        }
        return driver(driver, "orderId", order.id, "mileage", order.mileage, "minutes", order.minutes,
                "startFee", order.startFee, "overTimeFee", order.overTimeFee, "overDistanceFee", order.overDistanceFee,
                "meterFee", order.meterFee, "feeItems", fees.toString(), "remark", order.remark,
                "totalFee", order.totalFee);
    }

    // ---- passengers

    public static Map<String, Object> defriendUser(RegisterForm driver, Passenger passenger) {
        return driver(driver, "passengerId", passenger.id);
    }

    public static Map<String, Object> buildDetailParams(RegisterForm driver, Passenger passenger) {
        return driver(driver, "passengerId", passenger.id);
    }

    public static Map<String, Object> buildBlockParams(RegisterForm driver, Passenger passenger) {
        return driver(driver, "passengerId", passenger.id);
    }

    public static Map<String, Object> buildUnblockParams(RegisterForm driver, Passenger passenger) {
        return driver(driver, "passengerId", passenger.id);
    }

    public static Map<String, Object> defriendUserList(RegisterForm driver, int page, int size) {
        return driver(driver, "page", page, "size", size);
    }

    public static Map<String, Object> collectMeList(RegisterForm driver, int page, int size) {
        return driver(driver, "page", page, "size", size);
    }

    public static Map<String, Object> sendFriend(RegisterForm driver, String phone) {
        return driver(driver, "phone", phone);
    }

    // ---- the driver's service settings and timer-car trips

    public static Map<String, Object> carTypeParams(Settings settings, int carTypeIndex) {
        return params("carType", carTypeIndex);
    }

    public static Map<String, Object> featureParams(Settings settings, ArrayList<String> features) {
        return params("features", join(features));
    }

    public static Map<String, Object> carThingsParams(Settings settings, ArrayList<String> things) {
        return params("things", join(things));
    }

    public static Map<String, Object> friendListParams(Settings settings) {
        return params();
    }

    public static Map<String, Object> buildTimerCarParams(RegisterForm driver, Settings trip) {
        return driver(driver, "date", trip.date, "time", trip.time, "from", trip.from, "end", trip.end,
                "passLine", trip.passLine, "price", trip.price, "comment", trip.comment);
    }

    public static Map<String, Object> pageParams(Settings settings, int page, int size) {
        return params("page", page, "size", size);
    }

    public static Map<String, Object> deleteTimerCarParams(Settings settings, String carId) {
        return params("carId", carId);
    }
}
