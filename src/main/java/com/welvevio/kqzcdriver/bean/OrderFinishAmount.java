/*
 * Carries the fee breakdown of a finished order and passes it through a Parcel. writeToParcel and
 * the Parcel constructor list the same fields in the same order and types, because values are read
 * back by position. A public no-argument constructor lets callers build one and fill the fields
 * directly.
 */
package com.welvevio.kqzcdriver.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderFinishAmount implements Parcelable {
    public String id;
    public float amount;           // 订单总额
    public float init_fee;         // 起步价
    public float time_fee;         // 长时费
    public float mil_fee;          // 里程费
    public float toll_fee;         // 路桥费
    public float parking_fee;      // 停车费
    public float other_fee;        // 其他费用
    public float desc;             // 折扣权重
    public float plt_fee;          // 平台服务费
    public long orderCreateTime;
    public String from;
    public String end;
    public float distance_fee;     // 接驾距离费
    public float night_fee;        // 夜间服务费
    public float min_fee;          // 最低消费
    public float in_amount;        // 应收金额
    public float arrearage_amount; // 欠款金额

    public OrderFinishAmount(){

    }

    /**
     * Reads in writeToParcel's order: id, the amount and fee floats through plt_fee,
     * orderCreateTime as a long, from and end, then the remaining floats. A mismatch in order or
     * type shifts every later value.
     */
    protected OrderFinishAmount(Parcel in) {
        id = in.readString();
        amount = in.readFloat();
        init_fee = in.readFloat();
        time_fee = in.readFloat();
        mil_fee = in.readFloat();
        toll_fee = in.readFloat();
        parking_fee = in.readFloat();
        other_fee = in.readFloat();
        desc = in.readFloat();
        plt_fee = in.readFloat();
        orderCreateTime = in.readLong();
        from = in.readString();
        end = in.readString();
        distance_fee = in.readFloat();
        night_fee = in.readFloat();
        min_fee = in.readFloat();
        in_amount = in.readFloat();
        arrearage_amount = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeFloat(amount);
        dest.writeFloat(init_fee);
        dest.writeFloat(time_fee);
        dest.writeFloat(mil_fee);
        dest.writeFloat(toll_fee);
        dest.writeFloat(parking_fee);
        dest.writeFloat(other_fee);
        dest.writeFloat(desc);
        dest.writeFloat(plt_fee);
        dest.writeLong(orderCreateTime);
        dest.writeString(from);
        dest.writeString(end);
        dest.writeFloat(distance_fee);
        dest.writeFloat(night_fee);
        dest.writeFloat(min_fee);
        dest.writeFloat(in_amount);
        dest.writeFloat(arrearage_amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel looks this up when reading an OrderFinishAmount back. newArray returns an array of
     * nulls.
     */
    public static final Creator<OrderFinishAmount> CREATOR = new Creator<OrderFinishAmount>() {
        @Override
        public OrderFinishAmount createFromParcel(Parcel in) {
            return new OrderFinishAmount(in);
        }

        @Override
        public OrderFinishAmount[] newArray(int size) {
            return new OrderFinishAmount[size];
        }
    };
}
