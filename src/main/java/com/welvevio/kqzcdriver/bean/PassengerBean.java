/*
 * Holds a passenger's avatar string, parcels that one field, and supports clone for the copy made
 * in OrderDetails.
 */
package com.welvevio.kqzcdriver.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 乘客信息
 */
public class PassengerBean implements Parcelable,Cloneable {
    public String avatar;   //乘客头像

    /**
     * This is the only constructor and it reads from a Parcel, so instances come from CREATOR or
     * from code in the package or subclasses.
     */
    protected PassengerBean(Parcel in) {
        avatar = in.readString();
    }

    public static final Creator<PassengerBean> CREATOR = new Creator<PassengerBean>() {
        @Override
        public PassengerBean createFromParcel(Parcel in) {
            return new PassengerBean(in);
        }

        @Override
        public PassengerBean[] newArray(int size) {
            return new PassengerBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avatar);
    }

    /**
     * Object.clone copies the single String field, which is immutable, so the copy is independent.
     */
    @Override
    public PassengerBean clone() throws CloneNotSupportedException {
        return (PassengerBean) super.clone();
    }
}
