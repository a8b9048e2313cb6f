package com.welvevio.kqzcdriver.model;

/**
 * The driver's service settings (KQDriverApplication.settings: car type, service features,
 * in-car things) and, in the same shape, one published timer-car trip (carId, date, time, from,
 * end, passLine, price, comment); the trip chosen in the history is kept in
 * KQDriverApplication.settings for its detail screen. Text fields start as "" so the screens can
 * test them directly.
 */
public class Settings {

    /**
     * Car type names by carTypeIndex. They must read as the resource array carTypeNameArray that
     * MyServiceSetCarTypeActivity lists.
     */
    static final String[] CAR_TYPE_NAMES = {"经济型", "舒适型", "商务型", "豪华型", "七座车", "新能源车"};

    /** Selected car type, an index into the car type names. */
    public int carTypeIndex;
    /** How many car types beyond the first three the driver may choose from. */
    public int carTypeCount;
    /** Chosen service features, their names joined in one text. */
    public String serviceFeatures = "";
    /** Chosen in-car things, their names joined in one text. */
    public String inCarThings = "";

    public String carId = "";
    /** Departure day, "yyyy-MM-dd". */
    public String date = "";
    /** Departure time, "HH:mm". */
    public String time = "";
    public String from = "";
    public String end = "";
    public String passLine = "";
    /** Price in whole yuan. */
    public int price;
    public String comment = "";

    /** Name of the selected car type, "" when the index is outside the known names. */
    public String getCarType() {
        if (carTypeIndex >= 0 && carTypeIndex < CAR_TYPE_NAMES.length) {
            return CAR_TYPE_NAMES[carTypeIndex];
        }
        return "";
    }
}
