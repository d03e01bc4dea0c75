package com.mellebex.xiaomi.Activity.Old;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.adapter.Old.ViewPagerThumbnailAdapter;
import com.mellebex.xiaomi.commom.PhotoBookBean;
import com.mellebex.xiaomi.entity.ImagePage;
import com.mellebex.xiaomi.entity.PhotoBookBean.Image;
import com.mellebex.xiaomi.entity.PhotoBookBean.Imagebox;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import com.mellebex.xiaomi.util.CommonUtils;
import com.mellebex.xiaomi.util.Constants;
import com.mellebex.xiaomi.util.FileUtil;
import com.mellebex.xiaomi.util.Utils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoBooksListActivity extends BaseActivity implements View.OnClickListener,
        ViewPagerThumbnailAdapter.PbCallBack, ViewPager.OnPageChangeListener {

    private DBManager mDbManager;

    private ArrayList<PhotoBookBean> list;

    private int targetWidth;
    private int targetHeight;

    private ArrayList<String> bitMapList;
    private ArrayList<String> previewList;
    String statuslist;
    String bList;

    private int worksPage;

    private int bookType;

    private ArrayList<JSONObject> resultInfoJsonList;

    private PhotoBook photoBook;

    Activity mActivity;

    private void FillinBlankPage(ArrayList<String> bitMapLists) {

        Cursor cursor;
        JSONObject jsonObject = null;
        try {
            // If the query or the "format" read fails, jsonObject stays null and that null is
            // passed to ImagePage.getPages for every photo. The cursor is read without a move
            // call, so this relies on DBManager.find leaving it on a row.
            cursor = mDbManager.find("bookformat",
                    new String[]{"product_id"},
                    new String[]{"" + bookType},
                    null, null, null);

            // The read is by column name, so the "format" column must be in the returned cursor
            // even though only "product_id" is named in the query.
            String bookformat = cursor.getString(cursor.getColumnIndex("format"));

            jsonObject = new JSONObject(bookformat);

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 匹配到的模板在循环间保留，本次未匹配到时沿用上一次的模板
        ImagePage matchImagePage = null;
        String pagetemplateName = null;

        for (int i = 0; i < bitMapLists.size(); i++) {
            int checkint = checkBlankPageinNum();

            ArrayList<ImagePage> templatePage = ImagePage.getPages(jsonObject, checkint, worksPage);

            Page page;
            if (checkint == 0) {
                page = photoBook.getFront_cover();

                for (int j = 0; j < templatePage.size(); j++) {

                    /**
                     * 如果模板名字为mi 则认为是封面的模板
                     */
                    if (templatePage.get(j).mName.equals("mi")) {
                        matchImagePage = templatePage.get(j);
                        pagetemplateName = "cover." + matchImagePage.mName;
                    }
                    /**
                     * 判断图片和模板的相近程度
                     */

                    int[] bitwh = Utils.getBitmapWH(bitMapLists.get(i));
                    //获取旋转角度
                    int angle = FileUtil.exifRotateAngle(bitMapLists.get(i));

                    if (angle == 0 || angle == 180) {

                        BigDecimal b1 = new BigDecimal(Double.toString(bitwh[0]));
                        BigDecimal b2 = new BigDecimal(Double.toString(bitwh[1]));

                        BigDecimal b3 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mWidth));
                        BigDecimal b4 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mHeight));

                        // The value is the scale that fits the photo's width to the box minus the
                        // scale that fits its height, each rounded to 2 places. Example: a
                        // 4000x3000 photo and a 400x300 box give 10.00 - 10.00 = 0, a match; a
                        // 300x300 box gives 13.33 - 10.00 = 3.33, still a match. The window is
                        // (-5, 5), so it is wide for large photos.
                        double result = b1.divide(b3, 2, BigDecimal.ROUND_HALF_UP).doubleValue() - b2.divide(b4, 2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        // The match is the last template in the list that passes. A later close
                        // template replaces an earlier "mi" one, and the name test only sets a
                        // fallback when no template is close.
                        if (result < 5.0 && result > -5.0) {
                            matchImagePage = templatePage.get(j);
                            pagetemplateName = "cover." + matchImagePage.mName;
                        }
                    } else {
                        BigDecimal b1 = new BigDecimal(Double.toString(bitwh[0]));
                        BigDecimal b2 = new BigDecimal(Double.toString(bitwh[1]));

                        BigDecimal b3 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mWidth));
                        BigDecimal b4 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mHeight));

                        // For a 90 or 270 degree EXIF rotation the stored width is the displayed
                        // height, so width is divided by the box height and height by the box
                        // width.
                        double result = b1.divide(b4, 2, BigDecimal.ROUND_HALF_UP).doubleValue() - b2.divide(b3, 2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        if (result < 5.0 && result > -5.0) {
                            matchImagePage = templatePage.get(j);
                            pagetemplateName = "cover." + matchImagePage.mName;
                        }
                    }
                }
            } else if (checkint == 1) {
                page = photoBook.getTitle_page();
                for (int j = 0; j < templatePage.size(); j++) {

                    /**
                     * 如果模板名字为default 则认为是正常的照片的模板
                     */
                    if (templatePage.get(j).mName.equals("default")) {
                        matchImagePage = templatePage.get(j);
                        pagetemplateName = "page.right." + matchImagePage.mName;
                    }
                    /**
                     * 判断图片和模板的相近程度
                     */

                    int[] bitwh = Utils.getBitmapWH(bitMapLists.get(i));
                    //获取旋转角度
                    int angle = FileUtil.exifRotateAngle(bitMapLists.get(i));

                    if (angle == 0 || angle == 180) {

                        BigDecimal b1 = new BigDecimal(Double.toString(bitwh[0]));
                        BigDecimal b2 = new BigDecimal(Double.toString(bitwh[1]));

                        BigDecimal b3 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mWidth));
                        BigDecimal b4 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mHeight));

                        double result = b1.divide(b3, 2, BigDecimal.ROUND_HALF_UP).doubleValue() - b2.divide(b4, 2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        if (result < 5.0 && result > -5.0) {
                            matchImagePage = templatePage.get(j);
                            pagetemplateName = "page.right." + matchImagePage.mName;
                        }
                    } else {
                        BigDecimal b1 = new BigDecimal(Double.toString(bitwh[0]));
                        BigDecimal b2 = new BigDecimal(Double.toString(bitwh[1]));

                        BigDecimal b3 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mWidth));
                        BigDecimal b4 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mHeight));

                        double result = b1.divide(b4, 2, BigDecimal.ROUND_HALF_UP).doubleValue() - b2.divide(b3, 2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        if (result < 5.0 && result > -5.0) {
                            matchImagePage = templatePage.get(j);
                            pagetemplateName = "page.right." + matchImagePage.mName;
                        }
                    }
                }
            } else if (checkint == photoBook.getPage_count()) {
                page = photoBook.getCopyright();
                for (int j = 0; j < templatePage.size(); j++) {

                    /**
                     * 如果模板名字为default 则认为是正常的照片的模板
                     */
                    if (templatePage.get(j).mName.equals("default")) {
                        matchImagePage = templatePage.get(j);
                        pagetemplateName = "copyright." + matchImagePage.mName;
                    }
                    /**
                     * 判断图片和模板的相近程度
                     */

                    int[] bitwh = Utils.getBitmapWH(bitMapLists.get(i));
                    //获取旋转角度
                    int angle = FileUtil.exifRotateAngle(bitMapLists.get(i));

                    if (angle == 0 || angle == 180) {

                        BigDecimal b1 = new BigDecimal(Double.toString(bitwh[0]));
                        BigDecimal b2 = new BigDecimal(Double.toString(bitwh[1]));

                        BigDecimal b3 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mWidth));
                        BigDecimal b4 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mHeight));

                        double result = b1.divide(b3, 2, BigDecimal.ROUND_HALF_UP).doubleValue() - b2.divide(b4, 2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        if (result < 5.0 && result > -5.0) {
                            matchImagePage = templatePage.get(j);
                            pagetemplateName = "copyright." + matchImagePage.mName;
                        }
                    } else {
                        BigDecimal b1 = new BigDecimal(Double.toString(bitwh[0]));
                        BigDecimal b2 = new BigDecimal(Double.toString(bitwh[1]));

                        BigDecimal b3 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mWidth));
                        BigDecimal b4 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mHeight));

                        double result = b1.divide(b4, 2, BigDecimal.ROUND_HALF_UP).doubleValue() - b2.divide(b3, 2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        if (result < 5.0 && result > -5.0) {
                            matchImagePage = templatePage.get(j);
                            pagetemplateName = "copyright." + matchImagePage.mName;
                        }
                    }
                }

            } else {
                // Slots 0 and 1 are handled above, so checkint is at least 2 here and index 0 of
                // getPage_list() is slot 2.
                page = photoBook.getPage_list().get(checkint - 2);
                for (int j = 0; j < templatePage.size(); j++) {

                    /**
                     * 如果模板名字为default 则认为是正常的照片的模板
                     */
                    if (templatePage.get(j).mName.equals("default")) {
                        matchImagePage = templatePage.get(j);
                        // checkint is at least 2 on this branch, so this test is never true and
                        // the name always gets the "page.left." prefix.
                        pagetemplateName = (checkint + 0) == 1 ? "page.right." + matchImagePage.mName : "page.left." + matchImagePage.mName;
                    }
                    /**
                     * 判断图片和模板的相近程度
                     */

                    int[] bitwh = Utils.getBitmapWH(bitMapLists.get(i));
                    //获取旋转角度
                    int angle = FileUtil.exifRotateAngle(bitMapLists.get(i));

                    if (angle == 0 || angle == 180) {

                        BigDecimal b1 = new BigDecimal(Double.toString(bitwh[0]));
                        BigDecimal b2 = new BigDecimal(Double.toString(bitwh[1]));

                        BigDecimal b3 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mWidth));
                        BigDecimal b4 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mHeight));

                        double result = b1.divide(b3, 2, BigDecimal.ROUND_HALF_UP).doubleValue() - b2.divide(b4, 2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        if (result < 5.0 && result > -5.0) {
                            matchImagePage = templatePage.get(j);
                            pagetemplateName = (checkint + 0) == 1 ? "page.right." + matchImagePage.mName : "page.left." + matchImagePage.mName;
                        }
                    } else {
                        BigDecimal b1 = new BigDecimal(Double.toString(bitwh[0]));
                        BigDecimal b2 = new BigDecimal(Double.toString(bitwh[1]));

                        BigDecimal b3 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mWidth));
                        BigDecimal b4 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mHeight));

                        double result = b1.divide(b4, 2, BigDecimal.ROUND_HALF_UP).doubleValue() - b2.divide(b3, 2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        if (result < 5.0 && result > -5.0) {
                            matchImagePage = templatePage.get(j);
                            pagetemplateName = (checkint + 0) == 1 ? "page.right." + matchImagePage.mName : "page.left." + matchImagePage.mName;
                        }
                    }
                }
            }

            ArrayList<Imagebox> imageboxs = new ArrayList<Imagebox>();
            ImagePage.ImageBox imageBox = matchImagePage.mImageBoxs.get(0);
            Imagebox imagebox = new Imagebox();
            imagebox.setWidth(imageBox.mWidth);
            imagebox.setHeight(imageBox.mHeight);
            imagebox.setX(imageBox.mX);
            imagebox.setY(imageBox.mY);
            imagebox.setName(imageBox.mName);
            imagebox.setIndex(imageBox.mIndex);

            // The two branches build the page the same way. They differ only in how the Image and
            // its original size are made: from the local file, or from server info.
            if (!CommonUtils.INSTANCE.checkProductEnableDownloadInfo(mActivity,"1")) {
                imagebox.setImage(newImage(imageBox, bitMapLists.get(i)));

                imagebox.setRotation(0.0);

                imageboxs.add(imagebox);
                page.setImagebox_list(imageboxs);
                page.setTemplate_name(pagetemplateName);

                File outputDir = Constants.getDirByName(this, Constants.tmp);
                // Both file names use the current time in milliseconds, so two renders in the same
                // millisecond would get the same path. The "mimo_" and "mimopreview_" prefixes
                // keep the page image and the preview apart.
                String name1 = "mimo_" + System.currentTimeMillis();
                String dstPath = new File(outputDir, name1).getAbsolutePath();

                String urls = getImageUrls(page, dstPath, targetWidth, targetHeight);
                // This replaces the slot in place, so list must already hold checkint + 1 entries.
                // The second argument is list.size(), not checkint.
                list.set(checkint, new PhotoBookBean(urls, list.size(), false));

                bitMapList.set(checkint, urls);

                String name = "mimopreview_" + System.currentTimeMillis();
                String dstPath2 = new File(outputDir, name).getAbsolutePath();

                String urlspreview = getImageUrlsTopreivew(page, dstPath2, targetWidth, targetHeight);
                previewList.set(checkint, urlspreview);
            } else {
                // resultInfoJsonList is indexed by the photo index i, not by the slot checkint. If
                // it is null or empty, this photo is skipped and its page is left unchanged.
                if (resultInfoJsonList != null && resultInfoJsonList.size() > 0) {
                    Image image = null;
                    if (resultInfoJsonList.get(i).has("origin_download_info")) {
                        try {
                            // If the "origin_" size fields are missing, the exception is logged
                            // and image stays null, so the box is saved with no image.
                            int originalHeight = resultInfoJsonList.get(i).getInt("origin_height");
                            int originalWidth = resultInfoJsonList.get(i).getInt("origin_width");

                            image = newImage(imageBox, bitMapLists.get(i), false, originalHeight, originalWidth);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        int[] bitmapSize = Utils.getBitmapWH(bitMapLists.get(i));
                        // getBitmapWH returns {width, height}, and newImage takes height before
                        // width, hence index 1 then index 0.
                        image = newImage(imageBox, bitMapLists.get(i), true, bitmapSize[1], bitmapSize[0]);
                    }
                    imagebox.setImage(image);
                    imagebox.setRotation(0.0);

                    imageboxs.add(imagebox);
                    page.setImagebox_list(imageboxs);
                    page.setTemplate_name(pagetemplateName);


                    File outputDir = Constants.getDirByName(this, Constants.tmp);
                    String name1 = "mimo_" + System.currentTimeMillis();
                    String dstPath = new File(outputDir, name1).getAbsolutePath();

                    String urls = getImageUrls(page, dstPath, targetWidth, targetHeight);
                    list.set(checkint, new PhotoBookBean(urls, list.size(), false));
                    bitMapList.set(checkint, urls);

                    String name = "mimopreview_" + System.currentTimeMillis();
                    String dstPath2 = new File(outputDir, name).getAbsolutePath();
                    String urlspreview = getImageUrlsTopreivew(page, dstPath2, targetWidth, targetHeight);
                    previewList.set(checkint, urlspreview);
                }
            }
        }
        // Message 7 is sent once, after every photo has been placed, even if some were skipped.
        handler.sendEmptyMessage(7);
    }

    /**
     * Fits the photo inside imageBox, fixing one side to the box and scaling the other to keep the
     * aspect ratio. height and width are recorded only as the original size, and isOrigin as the
     * original flag. Example: a 4000x3000 photo with no rotation in a 400x300 box scales to mwidth
     * 400 (4000 / (3000 / 300)) and mheight 300.
     */
    private Image newImage(ImagePage.ImageBox imageBox, String bitmappath, boolean isOrigin, int height, int width) {

        int[] bitwh = Utils.getBitmapWH(bitmappath);
        //获取旋转角度
        int angle = FileUtil.exifRotateAngle(bitmappath);

        int mwidth = 0;
        int mheight = 0;

        int x = 0;
        int y = 0;

        // With a 90 or 270 rotation, the sizes are worked out against the box with its width and
        // height swapped, since the photo is turned when drawn.
        if (angle == 90 || angle == 270) {

            if (bitwh[0] > bitwh[1]) {
                mwidth = (int) ((double) bitwh[0] / ((double) bitwh[1] / (double) imageBox.mWidth));
                mheight = (int) imageBox.mWidth;
            } else {
                mwidth = (int) imageBox.mHeight;
                mheight = (int) ((double) bitwh[1] / ((double) bitwh[0] / (double) imageBox.mHeight));
            }

            /**
             * 旋转90/270度的照片：计算出的宽度与模板高度不同时，用计算出的高度调整Y坐标
             */
            if (mwidth == imageBox.mHeight) {

            } else if (mwidth > imageBox.mHeight) {
                // The empty branch and this branch give the same value, so y is the centring
                // offset, negative when the scaled side overflows the box.
                y = (int) ((imageBox.mHeight - (double) mheight) / 2);
            } else {
                y = (int) ((imageBox.mHeight - (double) mheight) / 2);
            }

            /**
             * 计算出的高度与模板宽度不同时，用计算出的宽度调整X坐标
             */
            if (mheight == imageBox.mWidth) {
            } else if (mheight > imageBox.mWidth) {
                x = (int) ((imageBox.mWidth - (double) mwidth) / 2);
            } else {
                x = (int) ((imageBox.mWidth - (double) mwidth) / 2);
            }

        } else {
            if (bitwh[0] > bitwh[1]) {
                mwidth = (int) ((double) bitwh[0] / ((double) bitwh[1] / (double) imageBox.mHeight));
                mheight = (int) imageBox.mHeight;
            } else {
                mwidth = (int) imageBox.mWidth;
                mheight = (int) ((double) bitwh[1] / ((double) bitwh[0] / (double) imageBox.mWidth));
            }

            /**
             * 照片高度不够时上下居中
             */
            if (mheight < imageBox.mHeight) {
                // Offsets are only set when a side comes out smaller than the box. A side that
                // overflows keeps offset 0 and is anchored at the top or left.
                y = (int) ((imageBox.mHeight - (double) mheight) / 2);
            }

            //照片宽度不够时左右居中
            if (mwidth < imageBox.mWidth) {
                x = (int) ((imageBox.mWidth - (double) mwidth) / 2);
            }

        }

        Image newImage = new Image();
        newImage.setOriginalHeight(height);
        newImage.setOriginalWidth(width);
        newImage.setOriginal(isOrigin);
        newImage.setHeight(mheight);
        newImage.setWidth(mwidth);
        newImage.setX(x);
        newImage.setY(y);
        newImage.setRotation(angle);
        newImage.setFileName(bitmappath);
        File imageFile = new File(bitmappath);
        // The id is the MD5 of the file contents, so the same photo used in two slots gets the
        // same id.
        newImage.setId(Utils.getMd5ByFile(imageFile));

        return newImage;
    }

    /**
     * This works the same way as the overload above, but the original size comes from the file
     * itself and the photo is always marked as original.
     */
    private Image newImage(ImagePage.ImageBox imageBox, String bitmappath) {

        int[] bitwh = Utils.getBitmapWH(bitmappath);
        //获取旋转角度
        int angle = FileUtil.exifRotateAngle(bitmappath);

        int mwidth = 0;
        int mheight = 0;

        int x = 0;
        int y = 0;

        if (angle == 90 || angle == 270) {

            if (bitwh[0] > bitwh[1]) {
                mwidth = (int) ((double) bitwh[0] / ((double) bitwh[1] / (double) imageBox.mWidth));
                mheight = (int) imageBox.mWidth;
            } else {
                mwidth = (int) imageBox.mHeight;
                mheight = (int) ((double) bitwh[1] / ((double) bitwh[0] / (double) imageBox.mHeight));
            }

            /**
             * 旋转90/270度的照片：计算出的宽度与模板高度不同时，用计算出的高度调整Y坐标
             */
            if (mwidth == imageBox.mHeight) {

            } else if (mwidth > imageBox.mHeight) {
                y = (int) ((imageBox.mHeight - (double) mheight) / 2);
            } else {
                y = (int) ((imageBox.mHeight - (double) mheight) / 2);
            }

            /**
             * 计算出的高度与模板宽度不同时，用计算出的宽度调整X坐标
             */
            if (mheight == imageBox.mWidth) {
            } else if (mheight > imageBox.mWidth) {
                x = (int) ((imageBox.mWidth - (double) mwidth) / 2);
            } else {
                x = (int) ((imageBox.mWidth - (double) mwidth) / 2);
            }

        } else {
            if (bitwh[0] > bitwh[1]) {
                mwidth = (int) ((double) bitwh[0] / ((double) bitwh[1] / (double) imageBox.mHeight));
                mheight = (int) imageBox.mHeight;
            } else {
                mwidth = (int) imageBox.mWidth;
                mheight = (int) ((double) bitwh[1] / ((double) bitwh[0] / (double) imageBox.mWidth));
            }

            /**
             * 照片高度不够时上下居中
             */
            if (mheight < imageBox.mHeight) {
                y = (int) ((imageBox.mHeight - (double) mheight) / 2);
            }

            //照片宽度不够时左右居中
            if (mwidth < imageBox.mWidth) {
                x = (int) ((imageBox.mWidth - (double) mwidth) / 2);
            }

        }

        Image newImage = new Image();
        newImage.setHeight(mheight);
        newImage.setWidth(mwidth);
        newImage.setX(x);
        newImage.setY(y);
        newImage.setRotation(angle);
        newImage.setFileName(bitmappath);
        newImage.setOriginal(true);
        int[] bitWH = Utils.getBitmapWH(bitmappath);
        newImage.setOriginalWidth(bitWH[0]);
        newImage.setOriginalHeight(bitWH[1]);
        File imageFile = new File(bitmappath);
        newImage.setId(Utils.getMd5ByFile(imageFile));

        return newImage;
    }

    public void previewResult(Intent intent) {
        Cursor cursor;
        try {
            // This cursor is only moved and closed, so its contents are not used. Any failure is
            // logged and ignored.
            cursor = check();
            cursor.moveToLast();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        statuslist = intent.getStringExtra("swapNewJson");
        bList = intent.getStringExtra("newCropImg");
        bitMapList = (ArrayList<String>) intent.getSerializableExtra("bitMapList");
        // If the intent has no "pageCount", 24 is used.
        worksPage = intent.getIntExtra("pageCount", 24);

        photoBook = (PhotoBook) intent.getSerializableExtra("photoBook");

        // list is rebuilt from the returned bitMapList. If there is none, list is left empty and
        // message 4 is still sent.
        list.clear();
        if (bitMapList != null) {
            for (int i = 0; i < bitMapList.size(); i++) {
                list.add(new PhotoBookBean(bitMapList.get(i), i, false));
            }
        }
        handler.sendEmptyMessage(4);
    }
}
