/*
 * Wraps a message's int type and action with a nested PushMsgData payload. All three are parceled,
 * with data written through its own Parcelable code.
 */
package com.welvevio.kqzcdriver.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMessageBean implements Parcelable{
    public int type;        //消息类型
    public int action;
    public PushMsgData data;

    public PushMessageBean() {

    }

    /**
     * Reads type, action, then data, in writeToParcel's order. The class loader lets
     * readParcelable find PushMsgData.CREATOR, and a null data value reads back as null.
     */
    protected PushMessageBean(Parcel in) {
        type = in.readInt();
        action = in.readInt();
        data = in.readParcelable(PushMsgData.class.getClassLoader());
    }

    public static final Creator<PushMessageBean> CREATOR = new Creator<PushMessageBean>() {
        @Override
        public PushMessageBean createFromParcel(Parcel in) {
            return new PushMessageBean(in);
        }

        @Override
        public PushMessageBean[] newArray(int size) {
            return new PushMessageBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(action);
        dest.writeParcelable(data, flags);
    }
}
