/*
 * Turns the JSON answers of the older screens' requests into result objects, one static parse
 * method per answer. A parser creates an empty result and calls head, which parses the text once
 * and fills success and message. The parsers that read a payload take it through data for an
 * object or list for an array. A failed answer therefore comes back with its payload fields as the
 * result was created. Orders and passengers are read by the shared readOrder, readPlace and
 * readPassenger, so every answer that holds them gets the same field names and defaults.
 */
package com.welvevio.kqzcdriver.protocol;

import com.welvevio.kqzcdriver.b.AppInfoResult;
import com.welvevio.kqzcdriver.b.DriverInfoResponse;
import com.welvevio.kqzcdriver.b.GroupResult;
import com.welvevio.kqzcdriver.b.LineListResult;
import com.welvevio.kqzcdriver.b.MemberDetail;
import com.welvevio.kqzcdriver.b.PointAccount;
import com.welvevio.kqzcdriver.bean.HelpPointItem;
import com.welvevio.kqzcdriver.bean.OpenCity;
import com.welvevio.kqzcdriver.bean.PassengerDetail;
import com.welvevio.kqzcdriver.c.GroupMember;
import com.welvevio.kqzcdriver.entity.WealthPointRecord;
import com.welvevio.kqzcdriver.entity.WithdrawRecord;
import com.welvevio.kqzcdriver.model.CityLineItem;
import com.welvevio.kqzcdriver.model.DriverLocation;
import com.welvevio.kqzcdriver.model.GeoPoint;
import com.welvevio.kqzcdriver.model.Order;
import com.welvevio.kqzcdriver.model.Passenger;
import com.welvevio.kqzcdriver.model.RegisterForm;
import com.welvevio.kqzcdriver.model.Settings;
import com.welvevio.kqzcdriver.response.ActivityResponse;
import com.welvevio.kqzcdriver.response.BannerResponse;
import com.welvevio.kqzcdriver.response.BlockedListResult;
import com.welvevio.kqzcdriver.response.CityLineListResult;
import com.welvevio.kqzcdriver.response.CollectMeListResult;
import com.welvevio.kqzcdriver.response.HelpPointsResult;
import com.welvevio.kqzcdriver.response.OrderCancelResult;
import com.welvevio.kqzcdriver.response.OrderDetailResponse;
import com.welvevio.kqzcdriver.response.RecommendInfoResult;
import com.welvevio.kqzcdriver.response.RegisterResponse;
import com.welvevio.kqzcdriver.response.SendCodeResponse;
import com.welvevio.kqzcdriver.response.SimpleResult;
import com.welvevio.kqzcdriver.response.WorkNoListResult;
import com.welvevio.kqzcdriver.result.PassengerCountResult;
import com.welvevio.kqzcdriver.result.ReceiveOrderRecordResponse;
import com.welvevio.kqzcdriver.result.TimerCarListResult;
import com.welvevio.kqzcdriver.result.UserMoneyResponse;
import com.welvevio.kqzcdriver.result.WealthPointHistoryResponse;
import com.welvevio.kqzcdriver.result.WithdrawRecordResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the answers of the older screens' requests. Every answer is one JSON object:
 * {"success": true|false, "message": text, "data": payload}; the payload is an object, or an
 * array for lists, and is read only when success is true. A text that is not such an object
 * throws JSONException, which the callers catch.
 */
public class ResponseParser {

    /**
     * Private: the class holds only static parsers.
     */
    private ResponseParser() {
    }

    /** Fills success and message, and gives the whole answer. */
    private static JSONObject head(String text, SimpleResult result) throws JSONException {
        // new JSONObject throws JSONException when the text is not a JSON object, before result is
        // touched. A caller therefore gets either the exception or a result with success and
        // message set. A missing success reads as false, so such an answer counts as failed and
        // its payload is skipped, and a missing message reads as "". The parsed object is returned
        // so the caller reads data from it without parsing again.
        JSONObject json = new JSONObject(text);
        result.success = json.optBoolean("success", false);
        result.message = json.optString("message", "");
        return json;
    }

    private static JSONObject data(JSONObject json) {
        // A missing data, or one that is not an object (an array, a text, null), gives an empty
        // object. The parsers' opt reads then return their defaults instead of failing: a
        // successful answer without data yields "" for texts, 0 for numbers and false for flags.
        JSONObject data = json.optJSONObject("data");
        return data != null ? data : new JSONObject();
    }

    private static JSONArray list(JSONObject json) {
        // Likewise, a missing or non-array data gives an empty array, so a list parser loops zero
        // times and returns no rows instead of throwing.
        JSONArray list = json.optJSONArray("data");
        return list != null ? list : new JSONArray();
    }

    // ---- plain answers

    public static SimpleResult parseSimpleResult(String text) throws JSONException {
        SimpleResult result = new SimpleResult();
        head(text, result);
        return result;
    }

    public static SimpleResult parseSimple(String text) throws JSONException {
        // Same as parseSimpleResult, as is parseSendFriend below, so all three give identical
        // results for the same text.
        return parseSimpleResult(text);
    }

    public static SimpleResult parseSendFriend(String text) throws JSONException {
        return parseSimpleResult(text);
    }

    public static SendCodeResponse parseSendCode(String text) throws JSONException {
        // Only success and message are read; any data in the answer is ignored.
        SendCodeResponse result = new SendCodeResponse();
        head(text, result);
        return result;
    }

    public static OrderCancelResult parseOrderStatusResult(String text) throws JSONException {
        // Reads only the head, as parseSendCode does, into an OrderCancelResult.
        OrderCancelResult result = new OrderCancelResult();
        head(text, result);
        return result;
    }

    // ---- the driver and the app

    /** data: the driver's fields under their RegisterForm names (id, phone, driverName, ...). */
    public static DriverInfoResponse parseDriverInfo(String text) throws JSONException {
        DriverInfoResponse result = new DriverInfoResponse();
        JSONObject json = head(text, result);
        // On success the data object is turned back into text and handed to the RegisterForm
        // constructor, which reads the fields; a missing data passes "{}".
        if (result.success) {
            result.userInfo = new RegisterForm(data(json).toString());
        }
        return result;
    }

    /** data: {driverNo, citys: [{id, name, code}]}. */
    public static RegisterResponse parseRegister(String text) throws JSONException {
        RegisterResponse result = new RegisterResponse();
        JSONObject json = head(text, result);
        if (result.success) {
            JSONObject data = data(json);
            // driverNo defaults to "" when absent.
            result.data.driverNo = data.optString("driverNo", "");
            JSONArray citys = data.optJSONArray("citys");
            // The null check sits in the loop condition, so a missing or non-array citys adds no
            // cities. Each city row must be an object, or getJSONObject throws and the whole parse
            // fails. Cities are appended to result.data.citys in the server's order.
            for (int i = 0; citys != null && i < citys.length(); i++) {
                JSONObject c = citys.getJSONObject(i);
                OpenCity city = new OpenCity();
                city.id = c.optString("id", "");
                city.name = c.optString("name", "");
                city.code = c.optString("code", "");
                result.data.citys.add(city);
            }
        }
        return result;
    }

    /** data: {imageUrl, linkUrl}. */
    public static BannerResponse parseBanner(String text) throws JSONException {
        BannerResponse result = new BannerResponse();
        JSONObject json = head(text, result);
        if (result.success) {
            JSONObject data = data(json);
            // Both addresses default to "" when absent, so the caller gets empty text rather than
            // null.
            result.imageUrl = data.optString("imageUrl", "");
            result.linkUrl = data.optString("linkUrl", "");
        }
        return result;
    }

    /** data: {url}. */
    public static ActivityResponse parseActivityInfo(String text) throws JSONException {
        ActivityResponse result = new ActivityResponse();
        JSONObject json = head(text, result);
        if (result.success) {
            result.url = data(json).optString("url", "");
        }
        return result;
    }

    /** data: {downloadUrl}. */
    public static AppInfoResult parseAppInfo(String text) throws JSONException {
        AppInfoResult result = new AppInfoResult();
        JSONObject json = head(text, result);
        if (result.success) {
            result.downloadUrl = data(json).optString("downloadUrl", "");
        }
        return result;
    }

    /** data: {wealthPoints, inOuting, totalOuting, helpPoints}. */
    public static PointAccount parsePointAccount(String text) throws JSONException {
        PointAccount result = new PointAccount();
        JSONObject json = head(text, result);
        if (result.success) {
            JSONObject data = data(json);
            // Each count is read with optInt, so a missing one is 0.
            result.wealthPoints = data.optInt("wealthPoints");
            result.inOuting = data.optInt("inOuting");
            result.totalOuting = data.optInt("totalOuting");
            result.helpPoints = data.optInt("helpPoints");
        }
        return result;
    }

    /** data: {currentWealth, weekWealth, recommendedMembers}. */
    public static UserMoneyResponse parseUserMoneyInfo(String text) throws JSONException {
        UserMoneyResponse result = new UserMoneyResponse();
        JSONObject json = head(text, result);
        if (result.success) {
            JSONObject data = data(json);
            result.currentWealth = data.optInt("currentWealth");
            result.weekWealth = data.optInt("weekWealth");
            result.recommendedMembers = data.optInt("recommendedMembers");
        }
        return result;
    }

    /** data: [work number, ...]. */
    public static WorkNoListResult parseWorkNoList(String text) throws JSONException {
        WorkNoListResult result = new WorkNoListResult();
        JSONObject json = head(text, result);
        if (result.success) {
            JSONArray list = list(json);
            // The array is sized from the list first, so a successful answer with an empty or
            // missing list yields a zero-length workNos. On failure workNos stays as the result
            // was created.
            result.workNos = new String[list.length()];
            for (int i = 0; i < list.length(); i++) {
                result.workNos[i] = list.getString(i);
            }
        }
        return result;
    }

    /** data: {recommendId}. */
    public static RecommendInfoResult parseRecommendInfo(String text) throws JSONException {
        RecommendInfoResult result = new RecommendInfoResult();
        JSONObject json = head(text, result);
        if (result.success) {
            result.recommendId = data(json).optString("recommendId", "");
        }
        return result;
    }

    /** data: {leader: {headerUrl, name, memberCount}, members: [{membersId, name, number}]}. */
    public static GroupResult parseGroup(String text) throws JSONException {
        GroupResult result = new GroupResult();
        JSONObject json = head(text, result);
        if (result.success) {
            JSONObject data = data(json);
            JSONObject leader = data.optJSONObject("leader");
            // leader is optional: without it, result.leader keeps what the result was created
            // with. memberCount is read as text, not as a number.
            if (leader != null) {
                result.leader.headerUrl = leader.optString("headerUrl", "");
                result.leader.name = leader.optString("name", "");
                result.leader.memberCount = leader.optString("memberCount", "");
            }
            JSONArray members = data.optJSONArray("members");
            // Each member row is fetched three times by index, and a row that is not an object
            // throws JSONException.
            for (int i = 0; members != null && i < members.length(); i++) {
                GroupMember member = new GroupMember();
                member.membersId = members.getJSONObject(i).optString("membersId", "");
                member.name = members.getJSONObject(i).optString("name", "");
                member.number = members.getJSONObject(i).optString("number", "");
                result.members.add(member);
            }
        }
        return result;
    }

    /** data: {portraitUrl, name, number, busterCount, travelCount, membersCount}. */
    public static MemberDetail parseMemberDetail(String text) throws JSONException {
        MemberDetail result = new MemberDetail();
        JSONObject json = head(text, result);
        if (result.success) {
            JSONObject data = data(json);
            result.portraitUrl = data.optString("portraitUrl", "");
            result.name = data.optString("name", "");
            result.number = data.optString("number", "");
            // The three counts default to 0 when absent, the texts to "".
            result.busterCount = data.optInt("busterCount");
            result.travelCount = data.optInt("travelCount");
            result.membersCount = data.optInt("membersCount");
        }
        return result;
    }

    /** data: [{time, content, points}]. */
    public static HelpPointsResult parseHelpPoints(String text) throws JSONException {
        HelpPointsResult result = new HelpPointsResult();
        JSONObject json = head(text, result);
        if (result.success) {
            JSONArray list = list(json);
            // Rows are read in the server's order; time and content default to "" and points to 0.
            for (int i = 0; i < list.length(); i++) {
                JSONObject row = list.getJSONObject(i);
                HelpPointItem item = new HelpPointItem();
                item.time = row.optString("time", "");
                item.content = row.optString("content", "");
                item.points = row.optInt("points");
                result.items.add(item);
            }
        }
        return result;
    }

    /** data: [{time, content, points}]. */
    public static WealthPointHistoryResponse parseWealthPointHistory(String text) throws JSONException {
        WealthPointHistoryResponse result = new WealthPointHistoryResponse();
        JSONObject json = head(text, result);
        if (result.success) {
            JSONArray list = list(json);
            for (int i = 0; i < list.length(); i++) {
                JSONObject row = list.getJSONObject(i);
                WealthPointRecord record = new WealthPointRecord();
                record.time = row.optString("time", "");
                record.content = row.optString("content", "");
                record.points = row.optInt("points");
                result.list.add(record);
            }
        }
        return result;
    }

    /** data: [{time, amount, status}]. */
    public static WithdrawRecordResponse parseWithdrawHistory(String text) throws JSONException {
        WithdrawRecordResponse result = new WithdrawRecordResponse();
        JSONObject json = head(text, result);
        if (result.success) {
            JSONArray list = list(json);
            for (int i = 0; i < list.length(); i++) {
                JSONObject row = list.getJSONObject(i);
                WithdrawRecord record = new WithdrawRecord();
                record.time = row.optString("time", "");
                // amount is read as an int and status is kept as text, both with the usual
                // defaults of 0 and "".
                record.amount = row.optInt("amount");
                record.status = row.optString("status", "");
                result.list.add(record);
            }
        }
        return result;
    }

    // ---- lines

    /** data: [{id, name}]. */
    public static LineListResult parseLineList(String text) throws JSONException {
        LineListResult result = new LineListResult();
        JSONObject json = head(text, result);
        if (result.success) {
            JSONArray list = list(json);
            for (int i = 0; i < list.length(); i++) {
                // Each line row is stored as a DriverLocation with only id and name filled.
                DriverLocation line = new DriverLocation();
                line.id = list.getJSONObject(i).optString("id", "");
                line.name = list.getJSONObject(i).optString("name", "");
                result.lines.add(line);
            }
        }
        return result;
    }

    /** data: [{id, name}]. */
    public static CityLineListResult parseCityLineList(String text) throws JSONException {
        CityLineListResult result = new CityLineListResult();
        JSONObject json = head(text, result);
        if (result.success) {
            JSONArray list = list(json);
            for (int i = 0; i < list.length(); i++) {
                CityLineItem line = new CityLineItem();
                line.id = list.getJSONObject(i).optString("id", "");
                line.name = list.getJSONObject(i).optString("name", "");
                result.items.add(line);
            }
        }
        return result;
    }

    // ---- orders

    /**
     * An order: {id, orderNo, orderTime, serviceType, type, fareKey, status, price,
     * from: {name, lat, lng}, to: {...}, passenger: {id, name, phone, headerUrl}}. The new-order
     * screen reads the places as from/to and the in-service screens as fromPlace/toPlace; both are
     * filled from the same fields.
     */
    static Order readOrder(JSONObject json) {
        // Package-private, so other code in this package can read an order object too; here
        // parseOrderDetail and parseAcceptOrderRecord use it. Numbers default to 0 and texts to ""
        // when absent.
        Order order = new Order();
        order.id = json.optString("id", "");
        order.orderNo = json.optString("orderNo", "");
        order.orderTime = json.optString("orderTime", "");
        order.serviceType = json.optInt("serviceType");
        order.type = json.optInt("type");
        order.fareKey = json.optInt("fareKey");
        order.status = json.optInt("status");
        order.price = json.optInt("price");
        // Each place is written into two targets at once, Order.Place and GeoPoint, so both views
        // agree. A missing from or to leaves both targets as the new Order made them.
        readPlace(json.optJSONObject("from"), order.from, order.fromPlace);
        readPlace(json.optJSONObject("to"), order.to, order.toPlace);
        // A missing passenger leaves order.passenger as constructed instead of an empty Passenger.
        JSONObject passenger = json.optJSONObject("passenger");
        if (passenger != null) {
            order.passenger = readPassenger(passenger);
        }
        return order;
    }

    private static void readPlace(JSONObject json, Order.Place place, GeoPoint point) {
        // Returns before touching either target when the place object is missing or not an object.
        if (json == null) {
            return;
        }
        place.name = json.optString("name", "");
        // Missing coordinates default to 0, so an absent lat and lng put the point at 0,0. For
        // example, {name: "Station", lat: 30.25, lng: 120.16} gives place.name and point.address
        // "Station", latitude 30.25 and longitude 120.16.
        place.lat = json.optDouble("lat", 0);
        place.lng = json.optDouble("lng", 0);
        point.address = place.name;
        point.latitude = place.lat;
        point.longitude = place.lng;
    }

    private static Passenger readPassenger(JSONObject json) {
        Passenger passenger = new Passenger();
        passenger.id = json.optString("id", "");
        passenger.name = json.optString("name", "");
        passenger.phone = json.optString("phone", "");
        passenger.headerUrl = json.optString("headerUrl", "");
        // headUrl mirrors headerUrl, so code reading either field sees the same value.
        passenger.headUrl = passenger.headerUrl;
        // blocked defaults to false when the server omits it.
        passenger.blocked = json.optBoolean("blocked", false);
        return passenger;
    }

    /** data: an order (see readOrder). */
    public static OrderDetailResponse parseOrderDetail(String text) throws JSONException {
        OrderDetailResponse result = new OrderDetailResponse();
        JSONObject json = head(text, result);
        if (result.success) {
            // The order is read through data, so a successful answer without one yields an Order
            // of defaults rather than null.
            result.order = readOrder(data(json));
        }
        return result;
    }

    /** data: [order, ...]. */
    public static ReceiveOrderRecordResponse parseAcceptOrderRecord(String text) throws JSONException {
        ReceiveOrderRecordResponse result = new ReceiveOrderRecordResponse();
        JSONObject json = head(text, result);
        if (result.success) {
            JSONArray list = list(json);
            for (int i = 0; i < list.length(); i++) {
                // Orders are appended in the server's order. A row that is not an object throws
                // JSONException, and then no result is returned.
                result.list.add(readOrder(list.getJSONObject(i)));
            }
        }
        return result;
    }

    // ---- passengers

    /** data: [{id, name, phone, headerUrl, blocked}]. */
    public static BlockedListResult parseBlockedList(String text) throws JSONException {
        BlockedListResult result = new BlockedListResult();
        JSONObject json = head(text, result);
        if (result.success) {
            JSONArray list = list(json);
            for (int i = 0; i < list.length(); i++) {
                // Both passenger lists go through readPassenger, so their rows share the same
                // fields and defaults.
                result.passengers.add(readPassenger(list.getJSONObject(i)));
            }
        }
        return result;
    }

    /** data: [{id, name, phone, headerUrl, blocked}]. */
    public static CollectMeListResult parseCollectMeList(String text) throws JSONException {
        CollectMeListResult result = new CollectMeListResult();
        JSONObject json = head(text, result);
        if (result.success) {
            JSONArray list = list(json);
            for (int i = 0; i < list.length(); i++) {
                result.passengers.add(readPassenger(list.getJSONObject(i)));
            }
        }
        return result;
    }

    /** data: {collectMeCount, blockedCount}. */
    public static PassengerCountResult parsePassengerCount(String text) throws JSONException {
        PassengerCountResult result = new PassengerCountResult();
        JSONObject json = head(text, result);
        if (result.success) {
            JSONObject data = data(json);
            // Absent counts read as 0.
            result.collectMeCount = data.optInt("collectMeCount");
            result.blockedCount = data.optInt("blockedCount");
        }
        return result;
    }

    /**
     * data: {photo, name, phone, prefer, industry, career, blocked}. A text the server has no value
     * for is read as "null", as the screen expects.
     */
    public static PassengerDetail parsePassengerDetail(String text) throws JSONException {
        PassengerDetail result = new PassengerDetail();
        JSONObject json = head(text, result);
        if (result.success) {
            JSONObject data = data(json);
            result.info.photo = data.optString("photo");
            result.info.name = data.optString("name");
            result.info.phone = data.optString("phone");
            result.info.prefer = data.optString("prefer");
            result.info.industry = data.optString("industry");
            result.info.career = data.optString("career");
            // blocked falls back to false when missing.
            result.info.blocked = data.optBoolean("blocked", false);
        }
        return result;
    }

    // ---- timer-car trips

    /** data: [{carId, date, time, from, end, passLine, price, comment}]. */
    public static TimerCarListResult parseTimerCarList(String text) throws JSONException {
        TimerCarListResult result = new TimerCarListResult();
        JSONObject json = head(text, result);
        if (result.success) {
            JSONArray list = list(json);
            for (int i = 0; i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                Settings car = new Settings();
                // Each trip is read into a Settings, the same type that buildTimerCarParams sends
                // from, with carId added so the trip can later be passed to deleteTimerCarParams.
                // price is an int that defaults to 0.
                car.carId = c.optString("carId", "");
                car.date = c.optString("date", "");
                car.time = c.optString("time", "");
                car.from = c.optString("from", "");
                car.end = c.optString("end", "");
                car.passLine = c.optString("passLine", "");
                car.price = c.optInt("price");
                car.comment = c.optString("comment", "");
                result.cars.add(car);
            }
        }
        return result;
    }
}
