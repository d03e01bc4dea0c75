/*
 * Serializable order line that keeps a work's text, name, thumbnail, photo lists, print options,
 * count, price and work ids in public fields, plus a Paper object.
 */
package com.mellebex.xiaomi.commom.bean;

import com.mellebex.xiaomi.entity.Paper;

import java.io.Serializable;

public class OrderItem implements Serializable {
    public int mId;
    public String mXmlText;
    public String mName;
    public String mThumbnail;
    public String mPhotoList;
    public String mAllPhotoList;
    public int mType;
    public int mPage;
    public int mBinding;
    public int mCover;
    public int mPaperType;
    public int mCount;
    public int mIsOptimize;
    public int mColor;
    public double mPrice;
    public int mWorkid;
    public int mr_type;
    public int mPrintWorkid;
    public String mPhotoPath;
    public String print_photo_count;
    /**
     * Because OrderItem is Serializable, a non-null paper is written too, so Paper must itself be
     * Serializable or serialization throws NotSerializableException.
     */
    public Paper paper;

    /**
     * Only mId comes from the caller: mCount starts at 1, mColor at 6 and mIsOptimize at 0, and
     * the other fields keep Java defaults of 0 or null.
     */
    public OrderItem(int id) {
        mId = id;
        mCount = 1;
        mColor = 6;
        mIsOptimize=0;
    }

    /**
     * Omits mr_type, mPrintWorkid, print_photo_count and paper, so those never appear in this
     * text.
     */
    @Override
    public String toString() {
        return "OrderItem{" +
                "mId=" + mId +
                ", mXmlText='" + mXmlText + '\'' +
                ", mName='" + mName + '\'' +
                ", mThumbnail='" + mThumbnail + '\'' +
                ", mPhotoList='" + mPhotoList + '\'' +
                ", mAllPhotoList='" + mAllPhotoList + '\'' +
                ", mType=" + mType +
                ", mPage=" + mPage +
                ", mBinding=" + mBinding +
                ", mCover=" + mCover +
                ", mPaperType=" + mPaperType +
                ", mCount=" + mCount +
                ", mIsOptimize=" + mIsOptimize +
                ", mColor=" + mColor +
                ", mPrice=" + mPrice +
                ", mWorkid=" + mWorkid +
                ", mPhotoPath='" + mPhotoPath + '\'' +
                '}';
    }
}
