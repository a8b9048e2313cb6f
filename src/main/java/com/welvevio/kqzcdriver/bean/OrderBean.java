/*
 * Holds one order's values as public fields and moves them between Android components through a
 * Parcel. writeToParcel writes every field in a fixed sequence, and the protected constructor,
 * reached through CREATOR, reads them back in that same sequence. clone gives a field-by-field
 * copy, which OrderDetails relies on for its own copy.
 */
package com.welvevio.kqzcdriver.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单信息
 */
public class OrderBean implements Parcelable,Cloneable {
    public float estimated_amount;     //预估费用
    public String type;             //订单类型
    public String state;            //订单状态
    public String no;               //订单编号
    public String id;               //订单id
    public String source;           //出发地址
    public String target;           //目的地址
    public String name;             //乘客名
    public String mobile;           //联系电话
    public long create_time;          //订单时间
    public long start_time;           //开始时间
    public long end_time;             //结束时间
    public float mileage;            //行驶里程
    public float total_amount;       //总金额
    public float pay_amount;         //实际支付
    public String source_lat;       //出发地址纬度
    public String source_lng;       //出发地址经度
    public String target_lat;       //目的地址纬度
    public String target_lng;       //目的地址经度
    public String map_track;        //线路坐标
    public long accept_time;          //接单时间
    public long arrive_time;          //到达起点时间
    public float in_amount;          //应收金额
    public float pre_amount;         //预付金额
    public long  pre_time;            //预约时间
    public int dist;                //接单距离
    public int restore;             //是否为还原订单
    public float award_amount;       //补贴金额
    public float arrearage_amount;   //欠款金额

    /**
     * Reads the fields in exactly the order and types that writeToParcel writes them, because a
     * Parcel carries no field names. A new field needs its read and its write at the same
     * position; otherwise every later value is read from the wrong offset. This is the class's
     * only constructor, so code outside the package and subclasses gets instances from CREATOR.
     */
    protected OrderBean(Parcel in) {
        estimated_amount = in.readFloat();
        type = in.readString();
        state = in.readString();
        no = in.readString();
        id = in.readString();
        source = in.readString();
        target = in.readString();
        name = in.readString();
        mobile = in.readString();
        create_time = in.readLong();
        start_time = in.readLong();
        end_time = in.readLong();
        mileage = in.readFloat();
        total_amount = in.readFloat();
        pay_amount = in.readFloat();
        source_lat = in.readString();
        source_lng = in.readString();
        target_lat = in.readString();
        target_lng = in.readString();
        map_track = in.readString();
        accept_time = in.readLong();
        arrive_time = in.readLong();
        in_amount = in.readFloat();
        pre_amount = in.readFloat();
        pre_time = in.readLong();
        dist = in.readInt();
        restore = in.readInt();
        award_amount = in.readFloat();
        arrearage_amount = in.readFloat();
    }

    /**
     * Parcel uses this to rebuild instances, for example when OrderDetails reads its order field
     * with readParcelable. newArray only allocates an array of the given size, filled with nulls.
     */
    public static final Creator<OrderBean> CREATOR = new Creator<OrderBean>() {
        @Override
        public OrderBean createFromParcel(Parcel in) {
            return new OrderBean(in);
        }

        @Override
        public OrderBean[] newArray(int size) {
            return new OrderBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same sequence the Parcel constructor reads. The flags are not used, since
        // every field is a primitive or a String.
        dest.writeFloat(estimated_amount);
        dest.writeString(type);
        dest.writeString(state);
        dest.writeString(no);
        dest.writeString(id);
        dest.writeString(source);
        dest.writeString(target);
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeLong(create_time);
        dest.writeLong(start_time);
        dest.writeLong(end_time);
        dest.writeFloat(mileage);
        dest.writeFloat(total_amount);
        dest.writeFloat(pay_amount);
        dest.writeString(source_lat);
        dest.writeString(source_lng);
        dest.writeString(target_lat);
        dest.writeString(target_lng);
        dest.writeString(map_track);
        dest.writeLong(accept_time);
        dest.writeLong(arrive_time);
        dest.writeFloat(in_amount);
        dest.writeFloat(pre_amount);
        dest.writeLong(pre_time);
        dest.writeInt(dist);
        dest.writeInt(restore);
        dest.writeFloat(award_amount);
        dest.writeFloat(arrearage_amount);
    }

    /**
     * Object.clone copies every field. All fields are primitives or immutable Strings, so the copy
     * and the original share nothing that can change. This works only because the class implements
     * Cloneable; without that, super.clone throws CloneNotSupportedException.
     */
    @Override
    public OrderBean clone() throws CloneNotSupportedException {
        return (OrderBean) super.clone();
    }
}
