/*
 * Mutable, serializable record for one order line, holding product, layout, pricing and photo
 * details in public fields that callers read and write directly. The constructor sets the id and
 * three defaults, and every other field keeps its Java default of 0, false or null until assigned.
 * toString joins a subset of the fields into one string.
 */
package com.mellebex.xiaomi.common.bean;

import com.mellebex.xiaomi.entity.Paper;

import java.io.Serializable;
import java.util.List;

/**
 * 包含订单的大部分细节信息。
 */

public class OrderItem implements Serializable {
    public int mr_type;
    public String print_photo_count;
    public Paper paper;


    /**
     * CropPrint,单张图片保存id
     */
    public int mPrintWorkid;


    /**
     * CropPrint列表图片
     */
    public String mPhotoList;

    public String mXmlText;

    public int mId;

    /**
     * 是否优化打印
     */
    public int mIsOptimize;

    /**
     * 数据库中的订单Id
     */
    public int mWorkid;

    /**
     * 订单名
     */
    public String mName;

    /**
     * 订单缩略图地址
     */
    public String mThumbnail;

    /**
     * 旋转后分片图片
     */
    public String mPhotoPath;
    /**
     * 照片列表。
     */
    public String mAllPhotoList;

    /**
     * 商品类型。
     */
    public int mType;

    /**
     * 纸张数目。
     */
    public int mPage;

    /**
     * 装订方式。
     */
    public int mBinding;

    /**
     * 封面类型。
     */
    public int mCover;

    /**
     * 印刷纸张类型。
     */
    public int mPaperType;

    /**
     * 订单中商品的个数.
     */
    public int mCount;

    /**
     * 商品的颜色
     */
    public int mColor;
    /**
     * 商品的价格。
     */
    public double mPrice;
    /**
     * 商品原价、商品类型与尺寸编号（上传作品时使用）。
     */
    public double mOriginalPrice;
    /**
     * Both strings fall under the comment on mOriginalPrice and stay null until assigned.
     */
    public String mProductType;
    public String mSizeID;
    /**
     * 作品的全部照片路径。
     */
    public List<String> allPhoto;
    /**
     * 成品数量。
     */
    public int photoBooks_count;
    /**
     * 是否为赠品。
     */
    public boolean gift;


    /**
     * Sets mCount to 1, mColor to 6 and mIsOptimize to 0. mIsOptimize is already 0 by default, so
     * that line only makes the value explicit.
     */
    public OrderItem(int id) {
        mId = id;
        mCount = 1;
        mColor = 6;
        mIsOptimize = 0;
    }

    /**
     * 获取实例的字符串表示
     *
     * 覆盖{@code Object.toString}方法以打印出订单的详细信息
     *
     * @return 实例字符串表示
     */
    @Override
    public String toString() {
        // Leaves out mr_type, print_photo_count, paper, mPrintWorkid, mOriginalPrice,
        // mProductType, mSizeID, allPhoto, photoBooks_count and gift, and prints unset strings as
        // null.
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
