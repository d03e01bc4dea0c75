package com.mellebex.xiaomi.Activity.Old;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.adapter.Old.ViewPagerThumbnailAdapter;
import com.mellebex.xiaomi.commom.PhotoBookBean;
import com.mellebex.xiaomi.entity.PhotoBookBean.Image;
import com.mellebex.xiaomi.entity.PhotoBookBean.Imagebox;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import com.mellebex.xiaomi.entity.PhotoBookBean.Textbox;
import com.mellebex.xiaomi.util.Constants;
import com.mellebex.xiaomi.util.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class PhotoBooksListActivity extends BaseActivity implements View.OnClickListener, ViewPagerThumbnailAdapter.PbCallBack, ViewPager.OnPageChangeListener {
    private DBManager mDbManager;
    private PhotoBook photoBook;
    private int bookType;
    int ID;
    private int worksPage;
    private int targetWidth;
    private int targetHeight;
    ArrayList<Page> page_list;
    ArrayList<Page> page;
    private ArrayList<PhotoBookBean> list;
    private ArrayList<String> bitMapList;
    String newCropImg;
    String price_six;
    private int mPaperType;
    private int mBinding;
    private Gson gson;


    public void getTarget_WH() {
        if (bookType == 1000) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_height);
        } else if (bookType == 1001 || bookType == 1004 || bookType == 3102) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_height);
        } else if (bookType == 1005 || bookType == 1100) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_height);
        } else if (bookType == 1009) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_height);
        } else if (bookType == 3100) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_height);
        } else if (bookType == 3200) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_height);
        } else if (bookType == 3201) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_height);
        } else if (bookType == 3202) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_height);
        } else if (bookType == 3204) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_height);
        } else if (bookType == 3205) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_height);
        } else if (bookType == 3600) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_height);
        } else if (bookType == 3601) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_height);
        } else if (bookType == 3602) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_height);
        }
    }


    private void pageChange(int worksPage) {
        getTarget_WH();
        page_list = photoBook.getPage_list();
        this.worksPage = worksPage;
        // Only a target smaller than the current page count trims the book; an equal or larger
        // target leaves everything untouched and skips the save and price update.
        if (!(photoBook.getPage_count() <= this.worksPage)) {
            try {
                int page_index = photoBook.getPage_count();
                // Removes pages from the end until one more than the target remains. page_list,
                // list and bitMapList are trimmed in lockstep, so they must hold the same number
                // of entries in the same order, or the wrong items go or an index error is thrown.
                while (page_index > this.worksPage + 1) {
                    photoBook.getPage_list().remove(photoBook.getPage_list().size() - 1);
                    list.remove(list.size() - 1);
                    bitMapList.remove(bitMapList.size() - 1);
                    page_index--;
                }
                Page page = (Page) photoBook.getPage_list().get(photoBook.getPage_list().size() - 1).deepCopy();
                page.setNum("copyright");
                page.setType(8);
                photoBook.setCopyright(page);
                photoBook.getPage_list().remove(photoBook.getPage_list().size() - 1);
                list.remove(list.size() - 1);
                bitMapList.remove(bitMapList.size() - 1);
                photoBook.setPage_count(this.worksPage);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The saved state is the serialized book together with the crop-image list, updated by
            // matching _workid against ID in the cardstate table.
            JSONArray jsonArray = new JSONArray(bitMapList);
            newCropImg = jsonArray.toString();
            String photoBookJson = gson.toJson(photoBook);
            ContentValues cv = new ContentValues();
            cv.put("_statuslist", photoBookJson);
            cv.put("_cropimg", newCropImg);
            try {
                mDbManager.update("cardstate", new String[]{"_workid"}, new String[]{ID + ""}, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The price is recalculated for the new page count before handler message 2 is sent,
            // so whatever handles that message sees the updated price.
            price_six = getPrice(bookType, mPaperType, mBinding, this.worksPage, 6);
            handler.sendEmptyMessage(2);
        }
    }

    public String getImageUrls(Page page, String path, int iconWidth, int iconHeight) {
        ArrayList<Imagebox> imagebox_list = page.getImagebox_list();
        Matrix matrix = new Matrix();
        Paint textPaint = new TextPaint();
        Paint paint = new Paint();
        int w = 0;
        int h = 0;
        Bitmap b = null;
        Bitmap temp = null;
        Bitmap icon;
        // Scale factors map page units to pixels; the smaller one is kept so the whole page fits
        // inside iconWidth x iconHeight with its aspect ratio kept. Example: page 200x100, icon
        // 400x400 gives 2.0 and 4.0, so 2.0 is used and the bitmap is 400x200.
        float final_scale = iconWidth / ((float) page.getWidth());
        float y_scale = iconHeight / ((float) page.getHeight());

        // Whichever axis has the smaller scale fills its icon dimension fully, and the other is
        // shrunk by the ratio of the two scales. After this branch final_scale always holds the
        // smaller scale, and every later coordinate is multiplied by it.
        if (final_scale < y_scale) {
            w = iconWidth;
            h = (int) (iconHeight * (final_scale / y_scale));
        } else {
            w = (int) (iconWidth * (y_scale / final_scale));
            h = iconHeight;
            final_scale = y_scale;
        }

        final int pw = w;
        final int ph = h;

        // RGB_565 has no alpha, so the background must be filled. A null colour or "#fff" both
        // give white.
        b = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(b);
        if (page.getBackground_color() == null) {
            canvas.drawColor(android.graphics.Color.WHITE);
        } else {
            if (page.getBackground_color().equals("#fff")) {
                canvas.drawColor(android.graphics.Color.WHITE);
            } else {
                canvas.drawColor(android.graphics.Color.parseColor(page.getBackground_color()));
            }
        }
        //四周灰色边框
        canvas.save();
        //右侧
        textPaint.setColor(getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        // The border strips are 0.1 page units thick along each edge, scaled by final_scale, and
        // are drawn before the images so that images can cover them.
        canvas.drawRect((float) ((page.getWidth() - 0.1) * final_scale), 0,
                final_scale * page.getWidth(), final_scale * page.getHeight(), textPaint);
        canvas.restore();
        canvas.save();
        //左侧
        textPaint.setColor(getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, (float) (final_scale * 0.1), final_scale * page.getHeight(), textPaint);
        canvas.restore();
        canvas.save();
        //上侧
        textPaint.setColor(getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, final_scale * page.getWidth(), (float) (final_scale * 0.1), textPaint);
        canvas.restore();
        canvas.save();
        //下侧
        textPaint.setColor(getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, (float) (page.getHeight() - 0.1) * final_scale, final_scale * page.getWidth(), final_scale * page.getHeight(), textPaint);
        canvas.restore();

        for (int j = 0; j < imagebox_list.size(); j++) {
            Imagebox imagebox = imagebox_list.get(j);
            float box_x = (float) imagebox.getX() * final_scale;
            float x1 = (float) (imagebox.getX() + imagebox.getWidth()) * final_scale;
            float box_y = (float) imagebox.getY() * final_scale;
            float y1 = (float) (imagebox.getY() + imagebox.getHeight()) * final_scale;


            if (imagebox.getImage() != null) {
                if (!TextUtils.isEmpty(imagebox.getImage().getFileName())) {
                    Image image = imagebox.getImage();

                    temp = Utils.decodeFile(image.getFileName(), iconWidth, iconHeight);
                    if (temp != null) {

                        // Scales the decoded bitmap so its width matches the image width in page
                        // units times final_scale. Utils.decodeFile may return a downsampled
                        // bitmap, so its pixel width is used here instead of the width in the
                        // file.
                        float final_scale1 = image.getWidth() * final_scale / temp.getWidth();
                        matrix.reset();
                        matrix.postScale(final_scale1, final_scale1);
                        matrix.postTranslate(image.getX() * final_scale, image.getY() * final_scale);
                        if (image.getRotation() != 0) {
                            // Rotation pivots on the centre of the scaled image, measured in the
                            // same coordinates as the translate, so it stays in place while it
                            // turns.
                            matrix.postRotate(image.getRotation(),
                                    (int) (image.getX() * final_scale + temp.getWidth() * final_scale1 / 2),
                                    (int) (image.getY() * final_scale + temp.getHeight() * final_scale1 / 2));
                        }
                        canvas.save();
                        // The image is drawn relative to the box origin and clipped to the box
                        // size, so any part of the photo outside its imagebox is hidden.
                        canvas.translate(box_x, box_y);
                        canvas.clipRect(0, 0, x1 - box_x, y1 - box_y);
                        canvas.drawBitmap(temp, matrix, paint);
                        canvas.restore();

                        double user_image_width_m = image.getWidth();
                        double user_image_height_m = image.getHeight();
                        int[] imgWH = Utils.getBitmapWH(image.getFileName());
                        float image_width_px = Utils.pxTomm(imgWH[0]);
                        float image_height_px = Utils.pxTomm(imgWH[1]);

                        // These are ratios of the source size in mm to the size the photo is shown
                        // at. A stored original size replaces the file-measured size when the
                        // image is not original, or when it is original and both stored dimensions
                        // are positive.
                        double bitmap_width_m = image_width_px / user_image_width_m;
                        double bitmap_height_m = image_height_px / user_image_height_m;
                        if (!image.isOriginal()) {
                            bitmap_width_m = Utils.pxTomm(image.getOriginalWidth()) / user_image_width_m;
                            bitmap_height_m = Utils.pxTomm(image.getOriginalHeight()) / user_image_height_m;
                        } else {
                            if (image.getOriginalWidth() > 0 && image.getOriginalHeight() > 0) {
                                bitmap_width_m = Utils.pxTomm(image.getOriginalWidth()) / user_image_width_m;
                                bitmap_height_m = Utils.pxTomm(image.getOriginalHeight()) / user_image_height_m;
                            }
                        }
                        // Below 0.9 on either axis the photo counts as too low in resolution. A
                        // grey mask covering the whole thumbnail (pw x ph, not just the box) plus
                        // an icon and text are drawn.
                        if (bitmap_width_m < 0.9 || bitmap_height_m < 0.9) {
                            //灰色遮罩
                            canvas.save();
                            Paint greyPaint = new Paint();
                            greyPaint.setColor(android.graphics.Color.parseColor("#66000000"));
                            greyPaint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(0, 0, pw, ph, greyPaint);
                            canvas.restore();
                            //提示Icon
                            canvas.save();
                            int promptX = getResources().getDimensionPixelOffset(R.dimen.kk_edit_image_act_accuracy_hints_icon_len);
                            // 距左上角的偏移
                            int zuoshang
                                    = getResources().getDimensionPixelOffset(
                                    R.dimen.zuoshangjiaojuli);
                            Bitmap promptSrc = BitmapFactory.decodeResource(getResources(), R.drawable.ic_prompt);
                            icon = Bitmap.createScaledBitmap(promptSrc, promptX, promptX, false);
                            canvas.drawBitmap(icon, box_x + zuoshang, box_y + zuoshang, paint);
                            canvas.restore();

                            //绘制文字
                            canvas.save();
                            Paint txtPaint = new Paint();
                            txtPaint.setTextSize(50F);
                            txtPaint.setColor(android.graphics.Color.parseColor("#ffffff"));
                            canvas.drawText("图片模糊", box_x + promptX + zuoshang
                                            + getResources().getDimensionPixelOffset(R.dimen.wenziicon),
                                    box_y + zuoshang + 50F, txtPaint);
                            canvas.restore();
                            // The prompt bitmaps are used only for this drawing, so they are
                            // recycled right away.
                            if (!icon.isRecycled()) {
                                icon.recycle();
                                promptSrc.recycle();
                                System.gc();
                            }
                        }
                        // temp is recycled after every use, because a new bitmap is decoded for
                        // each box.
                        temp.recycle();
                    }
                } else {
                    //绘制添加图片icon
                    int emptyImageLen = getResources().getDimensionPixelOffset(R.dimen.kk_edit_image_act_add_image_icon_len);
                    Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.click_icon5);
                    Bitmap icon2 = Bitmap.createScaledBitmap(src, emptyImageLen, emptyImageLen, false);
                    paint.setColor(getResources().getColor(R.color.empty_image_bg));
                    canvas.drawRect(box_x, box_y, x1, y1, paint);
                    // The icon is centred in the box, then raised by a further 5 px, half of the
                    // 10F added to its length.
                    canvas.drawBitmap(icon2, box_x + (x1 - box_x) / 2 - emptyImageLen / 2, box_y + (y1 - box_y) / 2 - (emptyImageLen + 10F) / 2, paint);
                }
            } else {
                //绘制添加图片提示文字
                canvas.save();
                Paint txtPaint = new Paint();
                txtPaint.setTextSize(50F);
                txtPaint.setColor(android.graphics.Color.parseColor("#608d8d8d"));
                float txtTanWidth = txtPaint.measureText("点击添加图片");
                Paint.FontMetrics fontMetrics = txtPaint.getFontMetrics();
                int txtTanHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
                // The vertical position is half the thumbnail height, not the box centre, so this
                // text is centred across the whole page height.
                canvas.drawText("点击添加图片", box_x + ((x1 - box_x) / 2) - txtTanWidth / 2, h / 2, txtPaint);
                canvas.restore();
            }


        }


        for (int j = 0; j < page.getTextbox_list().size(); j++) {
            Textbox textbox = page.getTextbox_list().get(j);
            if (textbox == null) {
                continue;
            }
            if (TextUtils.isEmpty(textbox.getContent())) {
                continue;
            }
            // Point size is converted to mm and then scaled to pixels, which keeps text in
            // proportion to the thumbnail.
            textPaint.setTextSize(Math.round(Utils.pt2mm((textbox.getPt()).intValue()) * final_scale));
            textPaint.setColor(android.graphics.Color.parseColor(textbox.getColor()));
            float text_x = (float) (textbox.getX() * final_scale);
            float text_y = (float) (textbox.getY() * final_scale);
            float text_w = (float) (textbox.getWidth() * final_scale);
            String align = textbox.getAlign();
            // For center and right alignment, x moves to the box centre or right edge to match the
            // paint's text alignment. Any other value keeps the current alignment and x.
            switch (align) {
                case "left":
                    textPaint.setTextAlign(android.graphics.Paint.Align.LEFT);
                    break;

                case "center":
                    textPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
                    text_x = text_x + text_w / 2;
                    break;

                case "right":
                    textPaint.setTextAlign(android.graphics.Paint.Align.RIGHT);
                    text_x = text_x + text_w;
                    break;

            }
            canvas.save();
            // The StaticLayout wraps text to the box width. It is cast to TextPaint because
            // textPaint was created as one.
            StaticLayout staticLayout = new StaticLayout(textbox.getContent(),
                    (TextPaint) textPaint, (int) text_w, Layout.Alignment.ALIGN_NORMAL,
                    1.0F, 0.0F, true);
            canvas.translate(text_x, text_y);
            staticLayout.draw(canvas);
            canvas.restore();
        }

        // A null or empty path gets a time-stamped file in the temp directory. The path actually
        // used is returned so the caller can find the file.
        if (path == null || path.equals("")) {
            File dir = Constants.getDirByName(this, Constants.tmp);
            String filename = "mimo_" + System.currentTimeMillis();
            path = new File(dir, filename).getAbsolutePath();
        }

        // The bitmap is saved before it is recycled. It must not be used after this point.
        Utils.saveBmp(this, b, path);
        b.recycle();
        return path;
    }

}
