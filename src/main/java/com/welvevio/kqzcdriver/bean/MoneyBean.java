/*
 * A fee line with item, description and amount that can be parcelled and cloned. The only
 * constructor takes a Parcel, so code outside the package and its subclasses gets instances only
 * through CREATOR, clone or reflection.
 */
package com.welvevio.kqzcdriver.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MoneyBean implements Parcelable, Cloneable {

    public String item;  //费用类型

    public String desc;

    public float amount;//费用

    /**
     * Reads item, desc and amount in the order writeToParcel writes them.
     */
    protected MoneyBean(Parcel in) {
        item = in.readString();
        desc = in.readString();
        amount = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(item);
        dest.writeString(desc);
        dest.writeFloat(amount);
    }

    public static final Creator<MoneyBean> CREATOR = new Creator<MoneyBean>() {
        @Override
        public MoneyBean createFromParcel(Parcel in) {
            return new MoneyBean(in);
        }

        @Override
        public MoneyBean[] newArray(int size) {
            return new MoneyBean[size];
        }
    };

    @Override
    public MoneyBean clone() throws CloneNotSupportedException {
        return (MoneyBean) super.clone();
    }
}
