/*
 * Holds the driver's profile as nine text fields and makes it Parcelable so it can be handed
 * between Android components. Parcel strings are read back by position, so writeToParcel and the
 * Parcel constructor must list the fields in the same order. A new field goes at the same place in
 * both.
 */
package com.welvevio.kqzcdriver.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 司机用户信息
 *
 */
public class UserInfo implements Parcelable {

    public String name;
    public String gender;
    public String birthday;
    public String avatar;
    public String level;
    public String no;
    public String qr;
    public String industry;
    public String invite_code;

    public UserInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a field written as null
     * comes back as null.
     */
    protected UserInfo(Parcel in) {
        name = in.readString();
        gender = in.readString();
        birthday = in.readString();
        avatar = in.readString();
        level = in.readString();
        no = in.readString();
        qr = in.readString();
        industry = in.readString();
        invite_code = in.readString();
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(gender);
        dest.writeString(birthday);
        dest.writeString(avatar);
        dest.writeString(level);
        dest.writeString(no);
        dest.writeString(qr);
        dest.writeString(industry);
        dest.writeString(invite_code);
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
