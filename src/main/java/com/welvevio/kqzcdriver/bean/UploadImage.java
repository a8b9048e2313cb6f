/*
 * Keeps the path, url and uri strings for one image, parcels them in that order, and prints them
 * in toString.
 */
package com.welvevio.kqzcdriver.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadImage implements Parcelable {
    public String path;
    public String url;
    public String uri;

    public UploadImage() {
    }

    /**
     * Reads path, url and uri in the same order writeToParcel writes them. A null string written
     * out reads back as null.
     */
    protected UploadImage(Parcel in) {
        path = in.readString();
        url = in.readString();
        uri = in.readString();
    }

    public static final Creator<UploadImage> CREATOR = new Creator<UploadImage>() {
        @Override
        public UploadImage createFromParcel(Parcel in) {
            return new UploadImage(in);
        }

        @Override
        public UploadImage[] newArray(int size) {
            return new UploadImage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(url);
        dest.writeString(uri);
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes, so a null field prints as 'null'.
        return "UploadImage{" +
                "path='" + path + '\'' +
                ", url='" + url + '\'' +
                ", uri='" + uri + '\'' +
                '}';
    }
}
