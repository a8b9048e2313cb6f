/*
 * A served city with name, id and code that can be passed between Android components as a
 * Parcelable; writeToParcel and the Parcel constructor handle the three strings in the same order.
 */
package com.welvevio.kqzcdriver.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务城市实体类
 *
 */
public class OpenCity implements Parcelable {

    public String name;
    public String id;
    public String code;


    protected OpenCity(Parcel in) {
        name = in.readString();
        id = in.readString();
        code = in.readString();
    }

    /**
     * Lets callers create an empty city and set its fields directly.
     */
    public OpenCity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(code);
    }

    /**
     * Android finds this static field by name to rebuild OpenCity objects; newArray backs
     * typed-array unparcelling.
     */
    public static final Creator<OpenCity> CREATOR = new Creator<OpenCity>() {
        @Override
        public OpenCity createFromParcel(Parcel in) {
            return new OpenCity(in);
        }

        @Override
        public OpenCity[] newArray(int size) {
            return new OpenCity[size];
        }
    };

    @Override
    public String toString() {
        // This text also appears inside DriverRegiInfo.toString for its city field.
        return "OpenCity{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
