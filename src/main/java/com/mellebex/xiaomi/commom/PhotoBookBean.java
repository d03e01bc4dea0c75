/*
 * Holds one photo-book item: a URL, an integer id and whether it is a double page. It can be
 * passed around either as Serializable or as a Parcel. writeToParcel and the Parcel constructor
 * must keep the same field order (url, id, flag).
 */
package com.mellebex.xiaomi.commom;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PhotoBookBean implements Serializable,Parcelable{

    private String url;
    private int id;
    private boolean isDoublePage;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isDoublePage() {
        return isDoublePage;
    }

    public void setDoublePage(boolean doublePage) {
        isDoublePage = doublePage;
    }

    public PhotoBookBean(String url, int id, boolean isDoublePage) {
        this.url = url;
        this.id = id;
        this.isDoublePage = isDoublePage;
    }

    @Override
    public String toString() {
        return "PhotoBookBean{" +
                "url='" + url + '\'' +
                ", id=" + id +
                ", isDoublePage=" + isDoublePage +
                '}';
    }

    /**
     * This no-argument constructor leaves url null, id 0 and the double-page flag false.
     */
    public PhotoBookBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeInt(this.id);
        // The boolean is written as one byte, 1 or 0. The reader treats any nonzero byte as true.
        dest.writeByte(this.isDoublePage ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side
     * scrambles the values.
     */
    protected PhotoBookBean(Parcel in) {
        this.url = in.readString();
        this.id = in.readInt();
        this.isDoublePage = in.readByte() != 0;
    }

    /**
     * The Parcelable contract needs this to rebuild instances from a Parcel and to create typed
     * arrays of them.
     */
    public static final Creator<PhotoBookBean> CREATOR = new Creator<PhotoBookBean>() {
        @Override
        public PhotoBookBean createFromParcel(Parcel source) {
            return new PhotoBookBean(source);
        }

        @Override
        public PhotoBookBean[] newArray(int size) {
            return new PhotoBookBean[size];
        }
    };
}
