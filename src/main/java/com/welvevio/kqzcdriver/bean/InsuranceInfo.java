/*
 * One insurance record that can travel through a Parcel. writeToParcel writes id, name, money,
 * startTime and img in that order, and the Parcel constructor reads them back in the same order;
 * the nested UploadImage goes through its own Parcelable code.
 */
package com.welvevio.kqzcdriver.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class InsuranceInfo implements Parcelable {

    public String id;//身份证号
    public String name;//保险公司名称（姓名）
    public String money;//保险金额
    public String startTime;//保险开始时间,时间戳
    public UploadImage img;//保单图片

    public InsuranceInfo() {
    }


    /**
     * The read order must match writeToParcel, so a new field has to be added at the same position
     * in both.
     */
    protected InsuranceInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        money = in.readString();
        startTime = in.readString();
        // Uses UploadImage's class loader so the nested object can be rebuilt; a null img that was
        // written reads back as null.
        img = in.readParcelable(UploadImage.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(money);
        dest.writeString(startTime);
        dest.writeParcelable(img, flags);
    }

    /**
     * Required by the Parcelable contract; Android finds this static field by name to rebuild
     * instances and typed arrays.
     */
    public static final Creator<InsuranceInfo> CREATOR = new Creator<InsuranceInfo>() {
        @Override
        public InsuranceInfo createFromParcel(Parcel in) {
            return new InsuranceInfo(in);
        }

        @Override
        public InsuranceInfo[] newArray(int size) {
            return new InsuranceInfo[size];
        }
    };

    @Override
    public String toString() {
        return "InsuranceInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", money='" + money + '\'' +
                ", startTime='" + startTime + '\'' +
                ", img=" + img +
                '}';
    }
}
