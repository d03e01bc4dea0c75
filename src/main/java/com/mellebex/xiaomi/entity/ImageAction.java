/*
 * Models one editable page entry: nine image slots, a list of pendants placed by resource id, a
 * text caption, and the front and back page numbers it sits on. The list constructors fill all
 * nine slots, padding with empty-url Image objects so later code can read mImageList[i].mUrl
 * without null checks. initImageLayout fits each image into the matching box of an ImagePage using
 * its EXIF rotation. initThumbs then draws slot 0 with those stored positions onto a white bitmap,
 * saves it in the app's tmp directory and returns the file path. Image, Pendant and Input are
 * serializable nested value types; the copy constructor deep-copies images and pendants but shares
 * the Input.
 */
package com.mellebex.xiaomi.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.util.Constants;
import com.mellebex.xiaomi.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class ImageAction implements Serializable {
    /**
     * Holds exactly nine entries when built by either list constructor; the no-arg constructor
     * leaves it null, and the copy constructor gives it the source's length.
     */
    public Image[] mImageList;
    public ArrayList<Pendant> mPendantList;
    public Input mInput;
    public int mPageFront;       //在第几页的正面
    public int mPageBack;        //在第几页的背面
    public int mIndex;           //索引
    /**
     * Not carried over by the copy constructor, so a copied entry has no page until setImagePage
     * is called.
     */
    private ImagePage mCurPage;    //图片页的引用
    private DBManager mDbManager;

    public ImageAction() {
    }

    /**
     * Slots past list.length, and null or "" entries, become Image(""), so all nine slots are
     * non-null; entries past index 8 are ignored. Each non-empty url is opened by Image(String) to
     * read its pixel size.
     */
    public ImageAction(int index, String[] list, int pageFront, int pageBack, ImagePage imagePage) {

        mImageList = new Image[9];
        for (int i = 0; i < mImageList.length; i++) {
            if (i < list.length){
                if (list[i] != null && !list[i].equals("")){
                    mImageList[i] = new Image(list[i]);
                }else {
                    mImageList[i] = new Image("");
                }

            }else {
                mImageList[i] = new Image("");
            }

        }
        String textArr[] = {"回忆锦盒", "幸福时光的罐头", "回忆时光机", "谨瑟年华", "不流逝的年华", "最美的痕迹叫做回忆"};
        mPendantList = new ArrayList<Pendant>();
        // Math.random() is in [0,1), so multiplying by 6 and truncating gives an index from 0 to
        // 5, always within the six fixed captions.
        String text = textArr[(int) (Math.random() * textArr.length)];
        mInput = new Input(text);
        mPageFront = pageFront;
        mPageBack = pageBack;
        mIndex = index;
        mCurPage = imagePage;
    }

    /**
     * Unlike the String[] constructor, this stores the caller's Image objects themselves, so later
     * layout changes also show in the caller's list, and a null element stays null. For example, a
     * list of three images fills slots 0 to 2 and pads slots 3 to 8 with Image("").
     */
    public ImageAction(int index, ArrayList<Image> list, int pageFront, int pageBack, ImagePage imagePage) {

        mImageList = new Image[9];
        for (int i = 0; i < mImageList.length; i++) {
            if (i < list.size())
                mImageList[i] = list.get(i);
            else {
                mImageList[i] = new Image("");
            }
        }
        String textArr[] = {"回忆锦盒", "幸福时光的罐头", "回忆时光机", "谨瑟年华", "不流逝的年华", "最美的痕迹叫做回忆"};
        mPendantList = new ArrayList<Pendant>();
        String text = textArr[(int) (Math.random() * textArr.length)];
        mInput = new Input(text);
        mPageFront = pageFront;
        mPageBack = pageBack;
        mIndex = index;
        mCurPage = imagePage;
    }

    /**
     * Images and pendants get fresh copies, but mInput is the same object, so editing the caption
     * text of one entry changes the other. A null image array or pendant list in the source throws
     * NullPointerException in copyList.
     */
    public ImageAction(ImageAction that) {
        mImageList = Image.copyList(that.mImageList);
        mPendantList = Pendant.copyList(that.mPendantList);
        mInput = that.mInput;
        mPageFront = that.mPageFront;
        mPageBack = that.mPageBack;
        mIndex = that.mIndex;
    }

    public void setImagePage(ImagePage imagePage) {
        // Stores a new ImagePage built from the argument rather than the argument itself, unlike
        // the two list constructors, which keep the caller's reference.
        mCurPage = new ImagePage(imagePage);
    }

    public ImagePage getImagePage() {
        return mCurPage;
    }

    /**
     * 初始化图片用的布局信息
     */
    public void initImageLayout(ImagePage imagePage) {
        // When slot 0 has no url, nothing is laid out, even if later slots have urls.
        if (!TextUtils.isEmpty(mImageList[0].mUrl)) {
            // Box i is paired with image slot i, so a page with more than nine boxes runs past the
            // array and throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < imagePage.mImageBoxs.size(); i++) {
                ImagePage.ImageBox imageBox = imagePage.mImageBoxs.get(i);
                if (!TextUtils.isEmpty(mImageList[i].mUrl)) {
                    int[] wh = Utils.getBitmapWH(mImageList[i].mUrl);
                    int angle = exifRotateAngle(mImageList[i].mUrl);
                    // An image whose size cannot be read keeps its earlier position, size and
                    // angle, because mAngle is only assigned inside this branch.
                    if (wh[0] != 0 && wh[1] != 0) { //宽高无效的图片跳过
                        double boxWidth = imageBox.mWidth;
                        double boxHeight = imageBox.mHeight;
                        double boxRatio = boxWidth / boxHeight;
                        double drawWidth, drawHeight;

                        mImageList[i].mAngle = angle;
                        // Both branches scale the image to cover the box, not fit inside it. With
                        // no rotation, box 300x200 (ratio 1.5) and picture 400x200 (ratio 2), the
                        // height is matched: 200 by 400. For 90 or 270 degrees the stored size is
                        // pre-rotation: picture 200x400 in the same box gives drawWidth 200 and
                        // drawHeight 400.
                        if (angle == 90 || angle == 270) {
                            double picRatio = (double) wh[1] / (double) wh[0]; // 图片高宽比

                            // 旋转后宽高互换
                            if (picRatio > boxRatio) {
                                drawWidth = boxHeight;
                                drawHeight = boxHeight / wh[0] * wh[1];
                            } else {
                                drawHeight = boxWidth;
                                drawWidth = wh[0] * (boxWidth / wh[1]);
                            }
                        } else {
                            double picRatio = (double) wh[0] / (double) wh[1]; // 图片宽高比
                            if (picRatio > boxRatio) {
                                drawHeight = boxHeight;
                                drawWidth = boxHeight / wh[1] * wh[0];
                            } else {
                                drawWidth = boxWidth;
                                drawHeight = boxWidth / wh[0] * wh[1];
                            }
                        }

                        // 居中显示
                        double tmpX = (boxWidth - drawWidth) / 2;
                        // Offsets go negative when the drawn size exceeds the box. For the 400x200
                        // picture in a 300x200 box, tmpX is -50 and tmpY is 0. The int cast
                        // truncates toward zero.
                        double tmpY = (boxHeight - drawHeight) / 2;
                        mImageList[i].mX = (int) tmpX;
                        mImageList[i].mY = (int) tmpY;
                        mImageList[i].mWidth = (int) drawWidth;
                        mImageList[i].mHeight = (int) drawHeight;
                    }
                }
            }
        }
    }

    /**
     * Only the three plain rotation orientations map to a non-zero angle. Normal, mirrored and
     * transposed orientations, and a missing tag, return 0. A file that cannot be read logs the
     * IOException and also returns 0.
     */
    public int exifRotateAngle(String mUrl) {
        int angle = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(mUrl);
            int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (tag) {
                case ExifInterface.ORIENTATION_ROTATE_90:

                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:

                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:

                    angle = 270;
                    break;

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return angle;
    }

    /**
     * index picks the page from the shared MyApplication.mCurImagePages list. Returns "" when
     * every slot has an empty url; otherwise returns the absolute path of the saved thumbnail.
     * Only slot 0 is drawn.
     */
    public String initThumbs(Context context, int index, int width_px, int height_px) {
        ImagePage imagePage = MyApplication.mCurImagePages.get(index);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();

        boolean isImageNull = true;
        for (int i = 0; i < mImageList.length; i++) {
            if (!TextUtils.isEmpty(mImageList[i].mUrl)) {
                isImageNull = false;
                break;
            }
        }
        if (isImageNull) {
            return "";
        }
        int canvasHeight, canvasWidth;
        // Each ratio maps page units to pixels along one axis, doubled. Example: width_px 200,
        // height_px 200, page 400x200 gives ratioHeight 1 and ratioWidth 2. The first branch is
        // taken, so the canvas is 200x100, keeping the page's 2:1 shape.
        float ratioHeight = width_px * 2.0F / imagePage.mWidth;
        float ratioWidth = 2.0F * height_px / imagePage.mHeight;
        if (ratioHeight < ratioWidth) {
            canvasHeight = (int) (height_px * (ratioHeight / ratioWidth));
            canvasWidth = width_px;
        } else {
            canvasWidth = (int) (width_px * (ratioWidth / ratioHeight));
            canvasHeight = height_px;
            // Leaves ratioHeight holding the smaller of the two ratios, whichever branch ran,
            // because drawing uses it as the single scale.
            ratioHeight = ratioWidth;
        }

        // createBitmap throws IllegalArgumentException if the truncated width or height comes out
        // as 0, for instance when the page is far wider than the requested area.
        Bitmap bp = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bp);
        canvas.drawColor(Color.WHITE);    //白色背景，不然是黑色

        //画图
        if (!TextUtils.isEmpty(mImageList[0].mUrl)) {
            Image image = mImageList[0];
            Utils.getBitmapWH(image.mUrl);
            // Decoding is bounded by the requested size, but drawImage rescales to ratioHeight *
            // image.mWidth, so the decoded size does not change the drawn size. The bitmap is
            // recycled once its pixels are on the canvas.
            Bitmap bitmap = Utils.decodeFile(image.mUrl, width_px, height_px);
            drawImage(ratioHeight * image.mWidth, canvas, matrix, paint, bitmap, image, ratioHeight);
            bitmap.recycle();
        }

        //生成路径并保存
        File dir = Constants.getDirByName(context, Constants.tmp);
        // The name is the current time in milliseconds with no extension, so two thumbnails made
        // in the same millisecond share a file and the second overwrites the first.
        String tmpImageName = "mimo_" + System.currentTimeMillis();
        File file = new File(dir, tmpImageName);
        String path = file.getAbsolutePath();
        Utils.saveBmp(context, bp, path);
        // Recycled only after saveBmp returns, since saving still needs the pixels.
        bp.recycle();

        return path;
    }

    /**
     * The scale is uniform, so the aspect ratio is kept. A 600 px wide bitmap with a target of 150
     * gets 0.25 on both axes. The translate comes after the scale, so the offset is in canvas
     * pixels and is not scaled again. reset clears the shared matrix between calls. mAngle is not
     * applied here.
     */
    private void drawImage(float width, Canvas canvas, Matrix matrix, Paint paint, Bitmap bitmap, Image image, float ratioHeight) {
        float ratio = width / bitmap.getWidth();
        matrix.reset();
        matrix.postScale(ratio, ratio);
        matrix.postTranslate(image.mX * ratioHeight, image.mY * ratioHeight);// 图片显示的位置
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    public Image[] getmImageList() {
        return mImageList;
    }

    public void setmImageList(Image[] mImageList) {
        this.mImageList = mImageList;
    }

    public ArrayList<Pendant> getmPendantList() {
        return mPendantList;
    }

    public void setmPendantList(ArrayList<Pendant> mPendantList) {
        this.mPendantList = mPendantList;
    }

    public Input getmInput() {
        return mInput;
    }

    public void setmInput(Input mInput) {
        this.mInput = mInput;
    }

    public int getmPageFront() {
        return mPageFront;
    }

    public void setmPageFront(int mPageFront) {
        this.mPageFront = mPageFront;
    }

    public int getmPageBack() {
        return mPageBack;
    }

    public void setmPageBack(int mPageBack) {
        this.mPageBack = mPageBack;
    }

    /**
     * mX and mY are the image's offset inside its box and may be negative; mWidth and mHeight are
     * its display size; mAngle is in degrees. The original flag and sizes are set only by the
     * four-argument constructor and the copy constructor.
     */
    public static class Image implements Serializable{
        public int mAngle;
        public int mHeight;
        public int mWidth;
        public int mX;
        public int mY;
        public String mUrl;
        public int mOriginalWidth;
        public int mOriginalHeight;

        public boolean original = true;

        @Override
        public String toString() {
            return "Image{" +
                    "mUrl='" + mUrl + '\'' +
                    ", mX=" + mX +
                    ", mY=" + mY +
                    ", mWidth=" + mWidth +
                    ", mHeight=" + mHeight +
                    ", mAngle=" + mAngle +
                    '}';
        }

        public Image() {
        }

        // 用默认参数构造图片
        public Image(String url) {
            mUrl = url;
            mX = 0;
            mY = 0;
            mWidth = 151;
            mHeight = 111;
            mAngle = 0;
            if (!TextUtils.isEmpty(mUrl)) {
                int[] wh = Utils.getBitmapWH(mUrl);
                if (wh[0] != 0 && wh[1] != 0) {
                    float newScale1 = (float) mWidth / (float) wh[0];
                    float newScale2 = (float) mHeight / (float) wh[1];

                    // Fits inside 151x111 by taking the smaller scale. Picture 302x111: newScale1
                    // is 0.5 and newScale2 is 1, so the result is 151 wide and 55 tall. An
                    // unreadable size keeps 151x111.
                    if (newScale1 < newScale2) {
                        mWidth = 151;
                        mHeight = (int) (wh[1] * newScale1);
                    } else {
                        mWidth = (int) (wh[0] * newScale2);
                        mHeight = 111;
                    }
                }
            }
        }

        // 适应图片用基准线构造图片
        public Image(String url, double height, double width) {
            float curRatio;
            mUrl = url;
            mX = 0;
            mY = 0;
            mWidth = (int) width;
            mHeight = (int) height;
            mAngle = 0;
            int[] imageWH;
            if (!TextUtils.isEmpty(mUrl)) {
                int angle = Utils.getBitmapDegree(mUrl);

                // An angle of 0 leads to a cover fit; any other value from getBitmapDegree takes
                // the default branch. Passing 0 for both height and width keeps the size at 0x0
                // and the offset at 0,0.
                switch (angle) {
                    case 0:
                        if (height == 0 && width == 0)
                            break;    // 不需要设置大小时保留默认值
                        imageWH = Utils.getBitmapWH(mUrl);
                        if (imageWH[0] != 0 && imageWH[1] != 0) {
                            // Takes the larger scale, so the picture covers the box. Box 100x100
                            // and picture 200x100: newScale1 0.5 is not greater than newScale2 1,
                            // so the size becomes 200x100.
                            float newScale1 = (float) mWidth / (float) imageWH[0];
                            float newScale2 = (float) mHeight / (float) imageWH[1];
                            if (newScale1 > newScale2) {
                                mWidth = (int) width;
                                mHeight = (int) (imageWH[1] * newScale1);
                            } else {
                                mWidth = (int) (imageWH[0] * newScale2);
                                mHeight = (int) height;
                            }
                            // Every branch of both chains gives the same centering offsets. For
                            // the 200x100 picture in a 100x100 box, mX is -50 and mY is 0.
                            if (mHeight == height) {
                                mY = (int) ((height - mHeight) / 2.0);
                                mX = (int) ((width - mWidth) / 2.0);
                            } else if (mHeight > height) {
                                mY = (int) ((height - mHeight) / 2.0);
                                mX = (int) ((width - mWidth) / 2.0);
                            } else {
                                mY = (int) ((height - mHeight) / 2.0);
                                mX = (int) ((width - mWidth) / 2.0);
                            }
                            if (mWidth == width) {
                                mY = (int) ((height - mHeight) / 2.0);
                                mX = (int) ((width - mWidth) / 2.0);
                            } else if (mWidth > width) {
                                mY = (int) ((height - mHeight) / 2.0);
                                mX = (int) ((width - mWidth) / 2.0);
                            } else {
                                mX = (int) ((width - mWidth) / 2.0);
                                mY = (int) ((height - mHeight) / 2.0);
                            }
                        }
                        break;
                    default:
                        if (height == 0 && width == 0)
                            break;
                        imageWH = Utils.getBitmapWH(mUrl);
                        if (imageWH[0] != 0 && imageWH[1] != 0) {
                            // Uses integer division, so a width or height below 1 (but not both 0)
                            // divides by zero and throws ArithmeticException. Box 100x100, picture
                            // 400x200: 4 - 2 = 2 takes the first branch, with curRatio 2, giving
                            // size 202x102, mX -24 and mY -25. Picture 200x400 takes the second
                            // branch: size 100x200, mX -24, mY -50. If neither branch matches, the
                            // box size and 0,0 are kept.
                            if ((imageWH[0] / mWidth) - (imageWH[1] / mHeight) >= 1) {
                                curRatio = (float) imageWH[1] / mHeight;        //高度几倍就缩小几倍

                                mWidth = (int) (imageWH[0] / curRatio) + 2;
                                mHeight = (int) (imageWH[1] / curRatio) + 2;
                                mX = mX - (int) (width / 4) + 1;
                                mY = mY - mHeight / 4;
                            } else if ((imageWH[1] / mHeight) - (imageWH[0] / mWidth) >= 2) {
                                curRatio = (float) imageWH[0] / mWidth;        //宽度几倍就缩小几倍

                                mWidth = (int) (imageWH[0] / curRatio);
                                mHeight = (int) (imageWH[1] / curRatio);
                                mX = mX - (int) (width / 4) + 1;
                                mY = mY - mHeight / 4;
                            }
                        }

                        break;
                }
            }

        }

        public int getOriginalWidth() {
            return mOriginalWidth;
        }

        public void setOriginalWidth(int mOriginalWidth) {
            this.mOriginalWidth = mOriginalWidth;
        }

        public int getOriginalHeight() {
            return mOriginalHeight;
        }

        public void setOriginalHeight(int mOriginalHeight) {
            this.mOriginalHeight = mOriginalHeight;
        }

        public boolean isOriginal() {
            return original;
        }

        public void setOriginal(boolean original) {
            this.original = original;
        }

        /**
         * Fits inside 151x111 the same way as Image(String). The original flag and sizes are
         * stored as given and are not read from the file.
         */
        public Image(String url, boolean original, int originalWidth, int originalHeight) {
            mUrl = url;
            mX = 0;
            mY = 0;
            mWidth = 151;
            mHeight = 111;
            mAngle = 0;
            this.original = original;
            mOriginalWidth = originalWidth;
            mOriginalHeight = originalHeight;
            if (!TextUtils.isEmpty(mUrl)) {
                int[] wh = Utils.getBitmapWH(mUrl);
                if (wh[0] != 0 && wh[1] != 0) {
                    float newScale1 = (float) mWidth / (float) wh[0];
                    float newScale2 = (float) mHeight / (float) wh[1];

                    if (newScale1 < newScale2) {
                        mWidth = 151;
                        mHeight = (int) (wh[1] * newScale1);
                    } else {
                        mWidth = (int) (wh[0] * newScale2);
                        mHeight = 111;
                    }
                }
            }
        }


        /**
         * Copies every field, including the original flag and sizes, so copyList keeps full state;
         * the url String is shared.
         */
        public Image(Image that) {
            mUrl = that.mUrl;
            this.mX = that.mX;
            this.mY = that.mY;
            this.mAngle = that.mAngle;
            this.mWidth = that.mWidth;
            this.mHeight = that.mHeight;
            this.mOriginalWidth = that.mOriginalWidth;
            this.mOriginalHeight = that.mOriginalHeight;
            this.original = that.original;
        }

        /**
         * @param angle 旋转的角度，结果保持在0到359之间。
         */
        public void changeAngle(int angle) {
            // Applies a single wrap step, so the result is 0..359 when mAngle + angle is at least
            // -360. For example, 0 + (-90) gives 270, and 270 + 180 gives 90.
            mAngle += angle;
            if (mAngle < 0) {
                mAngle += 360;
            } else if (mAngle >= 360) {
                mAngle = mAngle % 360;
            }

        }

        /**
         * Returns an array of the same length with a new Image per slot; a null slot throws
         * NullPointerException.
         */
        public static Image[] copyList(Image[] imageList) {
            Image copy[] = new Image[imageList.length];

            for (int i = 0; i < copy.length; i++) {
                copy[i] = new Image(imageList[i]);
            }
            return copy;
        }

        public String getmUrl() {
            return mUrl;
        }

        public void setmUrl(String mUrl) {
            this.mUrl = mUrl;
        }

        public int getmX() {
            return mX;
        }

        public void setmX(int mX) {
            this.mX = mX;
        }

        public int getmY() {
            return mY;
        }

        public void setmY(int mY) {
            this.mY = mY;
        }

        public int getmWidth() {
            return mWidth;
        }

        public void setmWidth(int mWidth) {
            this.mWidth = mWidth;
        }

        public int getmHeight() {
            return mHeight;
        }

        public void setmHeight(int mHeight) {
            this.mHeight = mHeight;
        }

        public int getmAngle() {
            return mAngle;
        }

        public void setmAngle(int mAngle) {
            this.mAngle = mAngle;
        }
    }

    /**
     * mId is a drawable resource id, read through Utils.res to get the pendant's pixel size.
     */
    public static class Pendant implements Serializable {
        public int mId;
        public int mWidth;
        public int mHeight;
        public int mX;
        public int mY;
        public int mAngle;

        public Pendant() {
        }

        public Pendant(int id) {
            mId = id;
            mX = 0;
            mY = 0;
            mWidth = 151;
            mHeight = 111;
            mAngle = 0;
            // Ids of 0 or below keep the 151x111 default; otherwise the pendant fits inside 50x37.
            // A 100x37 drawable gives newScale1 0.5 and newScale2 1, so it becomes 50 wide and 18
            // tall.
            if (mId > 0) {
                int[] wh = Utils.getBitmapWH(Utils.res, mId);
                if (wh[0] != 0 && wh[1] != 0) {
                    float newScale1 = 50 / (float) wh[0];
                    float newScale2 = 37 / (float) wh[1];

                    if (newScale1 < newScale2) {
                        mWidth = 50;
                        mHeight = (int) (wh[1] * newScale1);
                    } else {
                        mWidth = (int) (wh[0] * newScale2);
                        mHeight = 37;
                    }
                }
            }
        }

        /**
         * Keeps the order and makes a new Pendant per element, so moving a copy does not move the
         * source.
         */
        public static ArrayList<Pendant> copyList(ArrayList<Pendant> pendantList) {
            ArrayList<Pendant> copy = new ArrayList<Pendant>();
            for (int i = 0; i < pendantList.size(); i++) {
                copy.add(new Pendant(pendantList.get(i)));
            }

            return copy;
        }

        public Pendant(Pendant that) {
            mId = that.mId;
            mX = that.mX;
            mY = that.mY;
            mAngle = that.mAngle;
            mWidth = that.mWidth;
            mHeight = that.mHeight;
        }

        public int getmId() {
            return mId;
        }

        public void setmId(int mId) {
            this.mId = mId;
        }

        public int getmX() {
            return mX;
        }

        public void setmX(int mX) {
            this.mX = mX;
        }

        public int getmY() {
            return mY;
        }

        public void setmY(int mY) {
            this.mY = mY;
        }

        public int getmWidth() {
            return mWidth;
        }

        public void setmWidth(int mWidth) {
            this.mWidth = mWidth;
        }

        public int getmHeight() {
            return mHeight;
        }

        public void setmHeight(int mHeight) {
            this.mHeight = mHeight;
        }

        public int getmAngle() {
            return mAngle;
        }

        public void setmAngle(int mAngle) {
            this.mAngle = mAngle;
        }

    }

    /**
     * mWidth and mHeight are not set by either constructor and stay 0.0 until assigned.
     */
    public static class Input implements Serializable {
        public String mText;
        public String mTypeFace;
        public int mAlign;
        public double mHeight;
        public String mColor;
        public double mWidth;

        public Input(String text) {
            mText = text;
            mColor = "#000000";
            mTypeFace = "font/XinSong.ttf";
            mAlign = 2; // 0居左 1居右 2居中
        }

        public Input() {
        }

        /**
         * 0 maps to "left" and 1 to "right"; any other value, including the default 2, gives
         * "center".
         */
        public String getAlign() {
            if (mAlign == 0) {
                return "left";
            } else if (mAlign == 1) {
                return "right";
            } else {
                return "center";
            }
        }

        public String getmTypeFace() {
            return mTypeFace;
        }

        public void setmTypeFace(String mTypeFace) {
            this.mTypeFace = mTypeFace;
        }

        public double getmHeight() {
            return mHeight;
        }

        public void setmHeight(double mHeight) {
            this.mHeight = mHeight;
        }

        public String getmText() {
            return mText;
        }

        public void setmText(String mText) {
            this.mText = mText;
        }

        public String getmColor() {
            return mColor;
        }

        public void setmColor(String mColor) {
            this.mColor = mColor;
        }

        public int getmAlign() {
            return mAlign;
        }

        public void setmAlign(int mAlign) {
            this.mAlign = mAlign;
        }
    }
}
