/*
 * Bundles an order, its passenger and its bill lines. Parceling is delegated to each part's own
 * Parcelable code, and clone gives a copy with its own order, passenger and bill entries.
 */
package com.welvevio.kqzcdriver.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 */
public class OrderDetails implements Parcelable ,Cloneable{

    public OrderDetails(){

    }
    public OrderBean order;
    public PassengerBean passenger;
    public List<MoneyBean> bill;


    /**
     * Reads order, then passenger, then the bill list, matching writeToParcel. A null list written
     * by writeTypedList reads back as null.
     */
    protected OrderDetails(Parcel in) {
        order = in.readParcelable(OrderBean.class.getClassLoader());
        passenger = in.readParcelable(PassengerBean.class.getClassLoader());
        bill = in.createTypedArrayList(MoneyBean.CREATOR);
    }

    public static final Creator<OrderDetails> CREATOR = new Creator<OrderDetails>() {
        @Override
        public OrderDetails createFromParcel(Parcel in) {
            return new OrderDetails(in);
        }

        @Override
        public OrderDetails[] newArray(int size) {
            return new OrderDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(order, flags);
        dest.writeParcelable(passenger, flags);
        dest.writeTypedList(bill);
    }

    @Override
    public OrderDetails clone() throws CloneNotSupportedException {
        // Starts from a shallow copy, then replaces order and passenger with their own clones.
        // Both must be non-null here, unlike bill, which is checked.
        OrderDetails order = (OrderDetails) super.clone();
        order.order = this.order.clone();
        order.passenger = this.passenger.clone();

        // Clones each bill entry into a new list, so changing the copy's items leaves the original
        // list untouched. A null bill stays null.
        if (this.bill!=null) {
            order.bill = new ArrayList<>();
            for (int i = 0; i < this.bill.size(); i++) {
                order.bill.add(this.bill.get(i).clone());
            }
        }else {
            order.bill = null;
        }
        return order;
    }
}
