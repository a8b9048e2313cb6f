/*
 * Holds a city's name, id and code and lets Android pass it between components as a Parcelable;
 * writeToParcel writes the three strings in the order the Parcel constructor reads them back.
 */
package com.welvevio.kqzcdriver.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenCityBean implements Parcelable {
    public String name;//城市名称
    public String id;//城市id
    public String code;//城市code

    /**
     * Reading order must match writeToParcel exactly, or values land in the wrong fields.
     */
    protected OpenCityBean(Parcel in) {
        name = in.readString();
        id = in.readString();
        code = in.readString();
    }

    public static final Creator<OpenCityBean> CREATOR = new Creator<OpenCityBean>() {
        @Override
        public OpenCityBean createFromParcel(Parcel in) {
            return new OpenCityBean(in);
        }

        @Override
        public OpenCityBean[] newArray(int size) {
            return new OpenCityBean[size];
        }
    };

    public OpenCityBean() {

    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(code);
    }
}
