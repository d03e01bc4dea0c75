package com.mellebex.xiaomi.Activity.Old;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.adapter.Old.PageCountAdapter;
import com.mellebex.xiaomi.adapter.Old.ViewPagerThumbnailAdapter;
import com.mellebex.xiaomi.commom.PhotoBookBean;
import com.mellebex.xiaomi.entity.PhotoBookBean.Decoration;
import com.mellebex.xiaomi.entity.PhotoBookBean.Image;
import com.mellebex.xiaomi.entity.PhotoBookBean.Imagebox;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import com.mellebex.xiaomi.entity.PhotoBookBean.Shading;
import com.mellebex.xiaomi.entity.PhotoBookBean.Textbox;
import com.mellebex.xiaomi.util.Constants;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.FileUtil;
import com.mellebex.xiaomi.util.LogUtils;
import com.mellebex.xiaomi.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;

public class PhotoBooksListActivity extends BaseActivity implements View.OnClickListener,ViewPagerThumbnailAdapter.PbCallBack,ViewPager.OnPageChangeListener{

    private Gson gson;
    private DBManager mDbManager;// 数据库操作类
    private PhotoBook photoBook;
    private ProgressDialog progressDialog;
    private ArrayList<String> bitMapList;
    private ArrayList<String> decorationid;
    private ArrayList<String> shadingid;
    private int worksPage;

    public int getRealFontSize(int pt, float scale) {
        return Math.round(Utils.pt2mm(pt) * scale);
    }

    // 将页面绘制成图片并保存，返回图片路径
    public String generateImageUrls(Page page, String newcrops, int i, int j) {
        ArrayList<Imagebox> img = page.getImagebox_list();

        // 矩阵
        Matrix matrix = new Matrix();
        Paint paint = new TextPaint();
        Paint paint1 = new Paint();
        // a and b are pixels per page unit along each axis; the smaller one becomes the scale, so
        // the whole page fits inside i by j without distortion.
        float a = (float) i / page.getWidth();
        float b = (float) j / page.getHeight();
        float scale = 0;
        int width = 0;
        int height = 0;
        // Width is the limiting side: the width fills i and the height shrinks in proportion. For
        // example, a 200x100 page with i=j=400 gives a=2 and b=4, so scale=2, width=400 and
        // height=400*(2/4)=200.
        if (a < b) {
            scale = a;
            width = i;
            height = (int) (j * (scale / b));
        } else {
            scale = b;
            width = (int) (i * (scale / a));
            height = j;

        }

        // 创建画布
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A null background and "#fff" are both painted white. Any other value goes to
        // Color.parseColor, which throws on strings it cannot parse.
        if (page.getBackground_color() == null){
            canvas.drawColor(Color.WHITE);
        } else if(page.getBackground_color().equals("#fff")){
            canvas.drawColor(Color.WHITE);
        } else {
            // 设置画布背景色
            canvas.drawColor(Color.parseColor(page.getBackground_color()));
        }
        // 绘制图片-不留白右
        canvas.save();
        float endx = page.getWidth() * scale;
        float starty = page.getHeight() * scale;
        paint.setColor(getResources().getColor(R.color.gray_rbnull));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(((page.getWidth() - 1) * scale), 0, endx, starty, paint);
        canvas.restore();
        // 绘制图片-不留白左
        canvas.save();
        float enx = 1 * scale;
        float sty = page.getHeight() * scale;
        paint.setColor(getResources().getColor(R.color.gray_rbnull));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, enx, sty, paint);
        canvas.restore();
        // 绘制图片-不留白上
        canvas.save();
        float endk = page.getWidth() * scale;
        float startk = 1 * scale;
        paint.setColor(getResources().getColor(R.color.gray_rbnull));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, endk, startk, paint);
        canvas.restore();
        // 绘制图片-不留白下
        canvas.save();
        float skx = page.getWidth() * scale;
        float sky = page.getHeight() * scale;
        paint.setColor(getResources().getColor(R.color.gray_rbnull));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, ((page.getHeight() - 1) * scale), skx, sky, paint);
        canvas.restore();

        for (int shadingIndex = 0; shadingIndex < page.getShadingbox_list().size(); shadingIndex++) {
            Shading shading = page.getShadingbox_list().get(shadingIndex);
            canvas.save();
             // Shading images are read from local files named by id. They must already be
             // downloaded before the page is drawn, because the bitmap's size is used right away.
             Bitmap bm1 = Utils.decodeFile(Environment.getExternalStorageDirectory()
                     + File.separator + "myfile/shading" + shading.getId() + ".jpg",
                     800,
                     800);

            Matrix m = new Matrix();
            // Scales the bitmap so its drawn width equals the shading width in pixels, using the
            // same factor on both axes so the aspect ratio is kept.
            float scale1 = (float) shading.getWidth() * scale / bm1.getWidth();
            m.postScale(scale1, scale1);
            m.postTranslate((float) shading.getX() * scale, (float) shading.getY() * scale);
            // 存在旋转的时候
            if (shading.getRotation() != 0) {
                // The pivot is the centre of the scaled bitmap after it is translated, so it turns
                // in place rather than around the canvas origin.
                m.postRotate((float) shading.getRotation(), (int) (shading.getX() * scale
                                + (bm1.getWidth() * scale1) / 2),
                        (int) (shading.getY() * scale + (bm1.getHeight() * scale1) / 2));
            }
            canvas.drawBitmap(bm1, m, paint1);
            canvas.restore();
        }

        for (int imgIndex = 0; imgIndex < page.getImagebox_list().size(); imgIndex++) {
            Imagebox imagebox = page.getImagebox_list().get(imgIndex);
            float left = (float) imagebox.getX() * scale;
            float right = (float) (imagebox.getX() + imagebox.getWidth()) * scale;
            float top = (float) imagebox.getY() * scale;
            float bottom = (float) (imagebox.getY() + imagebox.getHeight()) * scale;
            // 照片的参数
            Image image = imagebox.getImage();
            // 空盒子不绘制
            if (imagebox.getImage() != null && !TextUtils.isEmpty(imagebox.getImage().getFileName())) {
                Bitmap bitmap1 = Utils.decodeFile( image.getFileName(), i, j);
                float scale1 = image.getWidth() * scale / bitmap1.getWidth();
                matrix.reset();
                // 平移和缩放
                matrix.postScale(scale1, scale1);
                // The photo's x/y is placed relative to the box. The canvas is moved to the box
                // corner below, so the matrix offsets count from there.
                matrix.postTranslate(image.getX() * scale, image.getY() * scale);
                // 旋转
                if (imagebox.getRotation() != 0) {
                    int dx0 = (int) (image.getX() * scale + (bitmap1.getWidth() * scale1) / 2);
                    int dy0 = (int) (image.getY() * scale + (bitmap1.getHeight() * scale1) / 2);
                    matrix.postRotate((float) imagebox.getRotation(), dx0, dy0);
                }
                // 实现裁剪
                canvas.save();// 先保存当前画布
                // Translating first and then clipping to the box size keeps any part of the photo
                // outside its box from being drawn.
                canvas.translate(left, top);// 相对原本位置的位移，此时原点坐标为left，top点
                canvas.clipRect(0, 0, right - left, bottom - top);// 裁剪
                canvas.drawBitmap(bitmap1, matrix, paint1);// 画图片
                canvas.restore();// 恢复画布
                // Each photo bitmap is freed as soon as it is drawn, so only one is held in memory
                // at a time while the page renders.
                bitmap1.recycle();
            }
        }


        for (int textIndex = 0; textIndex < page.getTextbox_list().size(); textIndex++) {
            Textbox textbox = page.getTextbox_list().get(textIndex);
            if (textbox != null && !TextUtils.isEmpty(textbox.getContent())) {
                // Handles colours written as "rgb(r,g,b)". For "rgb(12,34,56)", the text between
                // "(" and the first comma, between the two commas, and between the second comma
                // and ")" gives 12, 34 and 56. Any other form goes to Color.parseColor.
                if (textbox.getColor().indexOf("rgb(") != -1) {
                    int start1 = textbox.getColor().indexOf("(");
                    int end1 = textbox.getColor().indexOf(",");
                    int end2 = textbox.getColor().indexOf(",", end1 + 1);
                    int end3 = textbox.getColor().indexOf(")", end2);
                    String red = textbox.getColor().substring(start1 + 1, end1);
                    String green = textbox.getColor().substring(end1 + 1, end2);
                    String blue = textbox.getColor().substring(end2 + 1, end3);
                    paint.setColor(Color.rgb(Integer.parseInt(red), Integer.parseInt(green),
                            Integer.parseInt(blue)));
                } else {
                    paint.setColor(Color.parseColor(textbox.getColor()));
                }


                float tx = (float) (textbox.getX() * scale);
                float ty = (float) (textbox.getY() * scale);
                float tw = (float) (textbox.getWidth() * scale);
                // Font size in points is turned into millimetres and then multiplied by the same
                // scale, so text shrinks together with the rest of the page.
                int realFontSize = getRealFontSize(textbox.getPt(), scale);
                paint.setTextSize(realFontSize);
                // 水平对齐
                LogUtils.d("PhotoBookListActivity", "textbox.getAlign()=" + textbox.getAlign());
                // With centre or right alignment, the anchor x moves to the middle or the right
                // edge of the box, so the text is placed from that point. Other values leave the
                // paint alignment unchanged.
                switch (textbox.getAlign()) {
                    case "left":
                        paint.setTextAlign(Paint.Align.LEFT);
                        break;
                    case "center":
                        paint.setTextAlign(Paint.Align.CENTER);
                        tx = tx + tw / 2;
                        break;
                    case "right":
                        paint.setTextAlign(Paint.Align.RIGHT);
                        tx = tx + tw;
                        break;
                }
                // 处理文字换行
                canvas.save();
                // StaticLayout wraps the text at the box width. The canvas is then moved to the
                // box corner and rotated around that corner, not around the box centre.
                StaticLayout staticLayout = new StaticLayout(textbox.getContent(), (TextPaint) paint,
                        (int) tw, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
                canvas.translate(tx, ty);// 画的起点
                canvas.rotate((float) textbox.getRotation());
                staticLayout.draw(canvas);
                canvas.restore();// 恢复画布
            }
        }

        for (int i1 = 0; i1 < page.getDecoration_list().size(); i1++) {
            Decoration decoration = page.getDecoration_list().get(i1);
            // Decoration images are optional: a file that fails to decode is skipped instead of
            // stopping the page.
            Bitmap bitmap1 = Utils.decodeFile(Environment.
                    getExternalStorageDirectory() + File.separator + "myfile/decoration" + decoration.getDecoration_id() + ".jpg", 800, 800);
            if (bitmap1 != null) {
                matrix.reset();
                float scale1 = (float) decoration.getWidth() * scale / bitmap1.getWidth();
                matrix.postScale(scale1, scale1);
                matrix.postTranslate((float) decoration.getX() * scale, (float) decoration.getY() * scale);
                if (decoration.getRotation() != 0) {
                    matrix.postRotate((float) decoration.getRotation(), (int) (decoration.getX() * scale
                                    + bitmap1.getWidth() * scale1 / 2),
                            (int) (decoration.getY() * scale
                                    + bitmap1.getHeight() * scale1 / 2));
                }
                canvas.drawBitmap(bitmap1, matrix, paint1);
                bitmap1.recycle();
            }
        }
        String newPath;
        // When no target path is given, a new temp file named "mimo_" plus the current millis is
        // used.
        if (TextUtils.isEmpty(newcrops) || newcrops.equals("")) {
            // 文件保存的地址
            File tmpFile = Constants.getDirByName(this, Constants.tmp);
            // 文件保存的地址， 文件名字
            String fileName = "mimo_" + System.currentTimeMillis();
            File newFile = new File(tmpFile, fileName);// 也是新建文件
            newPath = newFile.getAbsolutePath();
        } else {
            newPath = newcrops;
        }
        Utils.saveBmp(this, bitmap, newPath);
        // 回收Bitmap
        bitmap.recycle();
        return newPath;
    }

    // 下载文件，进度通过 downloadhandler 通知：0 开始，1 下载中，2 完成，3 失败
    private void downloadFile(String url) {
        // Progress goes to downloadhandler: 0 when writing starts, 1 after each chunk, 2 when
        // finished, 3 on failure. A content length below 1, including the -1 for an unknown
        // length, is reported as 3 without writing anything.
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            fileSize = conn.getContentLength();
            if (fileSize >= 1 && is != null) {
                sendMessage(0);
                FileOutputStream fos = new FileOutputStream(getPath(url));
                byte[] buf = new byte[1024];
                while (true) {
                    int numread = is.read(buf);
                    if (numread == -1) {
                        break;
                    }
                    fos.write(buf, 0, numread);
                    // downloadSize and fileSize are fields shared with the other download method,
                    // so both must not run at the same time.
                    downloadSize += numread;
                    sendMessage(1);
                }
                sendMessage(2);
                is.close();
                fos.close();
                return;
            }
            sendMessage(3);
        } catch (Exception e) {
            sendMessage(3);
            e.printStackTrace();
        }
    }

    private String getPath(String url) throws IOException {
        // The file name is the text after the last "/" in the URL.
        return FileUtil.setMkdir(this) + File.separator + url.substring(url.lastIndexOf("/") + 1);
    }

    private void sendMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        downloadhandler.sendMessage(msg);
    }

    // 下载底纹或装饰图片，进度通过 downloadshadinganddecorationhandler 通知
    private void downloadshadinganddecoration(String url) {
        try {
            // URL-encodes the whole address, then puts back ":" and "/" and turns "+" into "%20".
            // Only the characters inside path segments stay escaped, such as spaces or non-ASCII
            // names.
            String encodedUrl = URLEncoder.encode(url, "utf-8").replaceAll("\\+", "%20").replaceAll("%3A", ":")
                    .replaceAll("%2F", "/");
            URLConnection conn = new URL(encodedUrl).openConnection();
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            fileSize = conn.getContentLength();
            if (fileSize >= 1 && is != null) {
                sendsdMessage(0);
                FileOutputStream fos = new FileOutputStream(getPath());
                byte[] buf = new byte[1024];
                while (true) {
                    int numread = is.read(buf);
                    if (numread == -1) {
                        break;
                    }
                    fos.write(buf, 0, numread);
                    downloadSize += numread;
                    sendsdMessage(1);
                }
                sendsdMessage(2);
                is.close();
                fos.close();
                return;
            }
            sendsdMessage(3);
        } catch (Exception e) {
            sendsdMessage(3);
            e.printStackTrace();
        }
    }

    /**
     * isdownloaddecoration selects whether the file is saved as decoration or shading. The current
     * downloaddecoration or downloadshading index chooses the id. These must be set before each
     * download starts.
     */
    private String getPath() throws IOException {
        return isdownloaddecoration
                ? FileUtil.setMkdir(this) + "/decoration" + decorationid.get(downloaddecoration) + ".jpg"
                : FileUtil.setMkdir(this) + "/shading" + shadingid.get(downloadshading) + ".jpg";
    }

    private void sendsdMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        downloadshadinganddecorationhandler.sendMessage(msg);
    }


    int ID;
    String newCropImg;
    String bList;
    int oldworkpage;
    /*
    * 生成缩略图
    * */
    public void shengchengsuoluetu()  {
        int width = 0;
        int height = 0;
        // bookType chooses the thumbnail size. A type not listed leaves width and height at 0.
        switch (bookType) {
            case 3100:
            case 3200:
            case 3601:
            case 3600:
            case 1000:
            case 3204:
                width = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_width);
                height = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_height);
                break;
            case 3201:
            case 3102:
            case 1001:
            case 1004:
            case 1009:
                width = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_width);
                height = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_height);
                break;
            case 3602:
            case 3202:
            case 1005:
            case 3205:
                width = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_width);
                height = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_height);
                break;
        }
        File tmpFile = Constants.getDirByName(this, Constants.tmp);
        String fileName = "mimo_" + System.currentTimeMillis();
        File newFile = new File(tmpFile, fileName);
        String newPath = newFile.getAbsolutePath();
        String bitMap = generateImageUrls(this.photoBook.getFront_cover(), newPath, width,
                height);
        this.bitMapList.add(bitMap);
        list.add(new PhotoBookBean(bitMap, 0, false));

        File tmpFile1 = Constants.getDirByName(this, Constants.tmp);
        String fileName1 = "mimo_" + System.currentTimeMillis();
        File newFile1 = new File(tmpFile1, fileName1);
        String newPath1 = newFile1.getAbsolutePath();
        String bitMap1 = generateImageUrls(this.photoBook.getTitle_page(), newPath1, width,
                height);
        this.bitMapList.add(bitMap1);
        list.add(new PhotoBookBean(bitMap1, 0, false));
        for (int i = 0; i < photoBook.getPage_list().size(); i++) {
            File tmpFile2 = Constants.getDirByName(this, Constants.tmp);
            String fileName2 = "mimo_" + System.currentTimeMillis();
            File newFile2 = new File(tmpFile2, fileName2);// 也是新建文件
            String newPath2 = newFile2.getAbsolutePath();
            String bitMap2 = generateImageUrls(photoBook.getPage_list().get(i), newPath2,
                    width, height);
            bitMapList.add(bitMap2);
            list.add(new PhotoBookBean(bitMap2, i + 2, false));
        }
        File tmpFile4 = Constants.getDirByName(this, Constants.tmp);
        String fileName4 = "mimo_" + System.currentTimeMillis();
        File newFile4 = new File(tmpFile4, fileName4);// 也是新建文件
        String newPath4 = newFile4.getAbsolutePath();
        String bitMap3 = generateImageUrls(this.photoBook.getCopyright(), newPath4,
                width, height);
        bitMapList.add(bitMap3);
        list.add(new PhotoBookBean(bitMap3, 0, false));
        // 内容页的页码为下标+2
        JSONArray jsonArray3 = new JSONArray(bitMapList);
        ContentValues cvs3 = new ContentValues();

        this.bList = jsonArray3.toString();
        cvs3.put("_cropimg", this.bList);
        try {
            mDbManager.update("cardstate", new String[]{"_workid"},
                    new String[]{ID + ""}, cvs3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Gson().toJson(this.photoBook);
        getSharedPreferences("data", MODE_PRIVATE);
        CustomProgress.disms();
        progressDialog.dismiss();
    }

    /**
     * Swaps two spreads of content pages and saves the new order. Spread position n maps to
     * page_list entries n*2-4 and n*2-3, so position 3 is pages 2 and 3. An index that falls
     * outside the range gives null, and that null is what gets written into the other spread.
     */
    public void changeStatusList(int start, int end, ArrayList<PhotoBookBean> list) {

        page_list = photoBook.getPage_list();
        Page startpage1;
        Page startpage2;
        Page endpage1;
        Page endpage2;
        if (start * 2 - 4 >= list.size() || start * 2 - 4 <= -1) {
            startpage1 = null;
        } else {
            startpage1 = page_list.get(start * 2 - 4);
        }
        if (start * 2 - 3 >= list.size() || start * 2 - 3 <= -1) {
            startpage2 = null;
        } else {
            startpage2 = page_list.get(start * 2 - 3);
        }
        if (end * 2 - 4 >= list.size() || end * 2 - 4 <= -1) {
            endpage1 = null;
        } else {
            endpage1 = page_list.get(end * 2 - 4);
        }
        if (end * 2 - 3 >= list.size() || end * 2 - 3 <= -1) {
            endpage2 = null;
        } else {
            endpage2 = page_list.get(end * 2 - 3);
        }


        page_list.set(end * 2 - 4, startpage1);
        page_list.set(start * 2 - 4, endpage1);
        page_list.set(end * 2 - 3, startpage2);
        page_list.set(start * 2 - 3, endpage2);

        // bitMapList is rebuilt from list position by position, so list must already be in the new
        // order and at least as long as bitMapList.
        for (int sec = 0; sec < list.size(); sec++) {
            bitMapList.set(sec, list.get(sec).getUrl());
        }
        LogUtils.d("PhotoBookListActivity","pageList=="+page_list);
        String wList = gson.toJson(this.photoBook);

        JSONArray jsonArray3 = new JSONArray(bitMapList);
        newCropImg = jsonArray3.toString();
        ContentValues values = new ContentValues();
        // Both the serialized book and the thumbnail list go into one update so the row's page
        // order and thumbnails stay in step.
        values.put("_statuslist", wList);
        values.put("_cropimg",newCropImg);

        try {
            int i = mDbManager.update(
                    "cardstate",
                    new String[] { "_workid" },
                    new String[] { ID+"" }, values);
            LogUtils.d("PhotoBookListActivity","update=="+i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    ArrayList<Page> page_list;
    /**
     * Shows the available page counts. Tapping one passes that count to selectPage.
     */
    private void changePage(int[] page) {
        View inflate = View.inflate(this, R.layout.pagecount_dialog, null);
        ListView pagecount = (ListView) inflate.findViewById(R.id.pagecount_lv);
        TextView message = (TextView) inflate.findViewById(R.id.message);
        message.setText("请选择书本页数");

        PageCountAdapter pageadapter = new PageCountAdapter(this, page,bookType,mBinding,mPaperType);
        pagecount.setAdapter(pageadapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inflate);
        alertDialog = builder.show();
        alertDialog.show();

        pagecount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                int worksPage = page[position];
                selectPage(worksPage);
            }
        });
    }
    private int bookType;
    private int mBinding;
    private int mPaperType;
    public int downloadshading;
    public int downloaddecoration;
    private ArrayList<PhotoBookBean> list;
    int fileSize;
    int downloadSize;
    ArrayList<Page> page;

    private boolean isdownloaddecoration;
    private Handler downloadhandler;
    private Handler downloadshadinganddecorationhandler;
    AlertDialog alertDialog;



    private void selectPage(int worksPage) {
        // Picking the current count only closes the chooser.
        if (PhotoBooksListActivity.this.worksPage == worksPage) {
            alertDialog.dismiss();
        } else {
            // The previous count is kept in oldworkpage before the field is overwritten.
            oldworkpage = PhotoBooksListActivity.this.worksPage;
            PhotoBooksListActivity.this.worksPage = worksPage;

            alertDialog.dismiss();
            page_list = photoBook.getPage_list();
            // When there are more pages than the chosen count, the user must confirm before any
            // pages are dropped. Confirm reads the field, which already holds the new count.
            if (page_list.size() - 1 > worksPage) {
                AlertDialog dialog = new AlertDialog.Builder(PhotoBooksListActivity.this).create();
                dialog.show();
                Window window = dialog.getWindow();
                //设置弹出框内容
                window.setContentView(R.layout.createdialog2);
                TextView tvmessage = (TextView) window.findViewById(R.id.message);
                TextView tvmessage2 = (TextView) window.findViewById(R.id.message2);
                LinearLayout cancel = (LinearLayout) window.findViewById(R.id.cancel);
                LinearLayout confirm = (LinearLayout) window.findViewById(R.id.confirm);
                tvmessage.setVisibility(View.GONE);
                tvmessage2.setText("所选页数比现有页数少,多出页面将被删除");
                confirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pageChange(PhotoBooksListActivity.this.worksPage);
                        dialog.dismiss();

                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            } else {
               pageChange(worksPage);
            }

        }
    }
}
