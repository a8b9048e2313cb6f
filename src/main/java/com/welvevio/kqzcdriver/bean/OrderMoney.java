/*
 * Carries an order's fee totals plus a list of Bill lines, and parcels both. The outer
 * writeToParcel writes its scalar fields, then the bills through writeTypedList, which calls each
 * Bill's writeToParcel. The Parcel constructor mirrors this with createTypedArrayList and
 * Bill.CREATOR. Read and write sequences must match field for field in both classes.
 */
package com.welvevio.kqzcdriver.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OrderMoney implements Parcelable {
    public String id;
    public float amount;
    public float init_fee;
    public float time_fee;
    public float mil_fee;
    public float plt_fee;
    public float distance_fee;
    public float night_fee;
    public float min_fee;
    public float in_amount;
    public float arrearage_amount;
    public String time;
    public float dis;
    public List<Bill> bills;

    /**
     * One named charge line. It parcels its four fields in a fixed order and is rebuilt through
     * its own CREATOR when the outer list is read.
     */
    public static class Bill implements Parcelable {
        public float amount;
        public String desc;
        public String name;
        public String type;

        public Bill() {

        }

        /**
         * Same order as Bill.writeToParcel: amount, desc, name, type.
         */
        protected Bill(Parcel in) {
            amount = in.readFloat();
            desc = in.readString();
            name = in.readString();
            type = in.readString();
        }

        public static final Creator<Bill> CREATOR = new Creator<Bill>() {
            @Override
            public Bill createFromParcel(Parcel in) {
                return new Bill(in);
            }

            @Override
            public Bill[] newArray(int size) {
                return new Bill[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(amount);
            dest.writeString(desc);
            dest.writeString(name);
            dest.writeString(type);
        }
    }

    public OrderMoney() {

    }

    /**
     * Fields come back in writeToParcel's order with the bills list last. A null list written out
     * returns as null, not as an empty list.
     */
    protected OrderMoney(Parcel in) {
        id = in.readString();
        amount = in.readFloat();
        init_fee = in.readFloat();
        time_fee = in.readFloat();
        mil_fee = in.readFloat();
        plt_fee = in.readFloat();
        distance_fee = in.readFloat();
        night_fee = in.readFloat();
        min_fee = in.readFloat();
        in_amount = in.readFloat();
        arrearage_amount = in.readFloat();
        time = in.readString();
        dis = in.readFloat();
        bills = in.createTypedArrayList(Bill.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeFloat(amount);
        dest.writeFloat(init_fee);
        dest.writeFloat(time_fee);
        dest.writeFloat(mil_fee);
        dest.writeFloat(plt_fee);
        dest.writeFloat(distance_fee);
        dest.writeFloat(night_fee);
        dest.writeFloat(min_fee);
        dest.writeFloat(in_amount);
        dest.writeFloat(arrearage_amount);
        dest.writeString(time);
        dest.writeFloat(dis);
        // writeTypedList writes the list size followed by each Bill. A null list writes a marker
        // that createTypedArrayList turns back into null.
        dest.writeTypedList(bills);
    }

    public static final Creator<OrderMoney> CREATOR = new Creator<OrderMoney>() {
        @Override
        public OrderMoney createFromParcel(Parcel in) {
            return new OrderMoney(in);
        }

        @Override
        public OrderMoney[] newArray(int size) {
            return new OrderMoney[size];
        }
    };
}
