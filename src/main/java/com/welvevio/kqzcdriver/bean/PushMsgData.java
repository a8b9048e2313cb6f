/*
 * Holds a pushed message's text fields, money and time, and parcels them. PushMessageBean writes
 * and reads it as its data field.
 */
package com.welvevio.kqzcdriver.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMsgData implements Parcelable{
    public String img;
    public String url;
    public String msg;
    public String title;
    public float money;
    public long time;

    public PushMsgData() {

    }

    /**
     * Reads four strings, then money as a float and time as a long, matching writeToParcel. Both
     * must change together when a field is added, or the later values shift.
     */
    protected PushMsgData(Parcel in) {
        img = in.readString();
        url = in.readString();
        msg = in.readString();
        title = in.readString();
        money = in.readFloat();
        time = in.readLong();
    }

    public static final Creator<PushMsgData> CREATOR = new Creator<PushMsgData>() {
        @Override
        public PushMsgData createFromParcel(Parcel in) {
            return new PushMsgData(in);
        }

        @Override
        public PushMsgData[] newArray(int size) {
            return new PushMsgData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(img);
        dest.writeString(url);
        dest.writeString(msg);
        dest.writeString(title);
        dest.writeFloat(money);
        dest.writeLong(time);
    }
}
