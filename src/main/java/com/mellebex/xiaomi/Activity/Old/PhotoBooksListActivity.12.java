package com.mellebex.xiaomi.Activity.Old;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.adapter.Old.ViewPagerThumbnailAdapter;
import com.mellebex.xiaomi.commom.PhotoBookBean;
import com.mellebex.xiaomi.entity.ImagePage;
import com.mellebex.xiaomi.entity.PhotoBookBean.Color;
import com.mellebex.xiaomi.entity.PhotoBookBean.Decoration;
import com.mellebex.xiaomi.entity.PhotoBookBean.Imagebox;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import com.mellebex.xiaomi.entity.PhotoBookBean.Shading;
import com.mellebex.xiaomi.entity.PhotoBookBean.Textbox;
import com.mellebex.xiaomi.util.Constants;

import java.io.File;
import java.util.ArrayList;
import org.json.JSONObject;

public class PhotoBooksListActivity extends BaseActivity
        implements View.OnClickListener, ViewPagerThumbnailAdapter.PbCallBack, ViewPager.OnPageChangeListener {

    private ArrayList<PhotoBookBean> list;
    private ArrayList<String> bitMapList;
    private ArrayList<String> previewList;
    private int bookType;
    private int worksPage;
    private int targetWidth;
    private int targetHeight;
    private DBManager mDbManager;
    private PhotoBook photoBook;

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //获取template页
    public Page newBlankPage() {
        getTarget_WH();
        mDbManager = DBManager.getInstance(PhotoBooksListActivity.this);
        mDbManager.open();
        JSONObject targetJO = null;
        try {
            String mtd = "product_id";
            String mtdv = "" + bookType;
            // A failed lookup or bad JSON is only logged, leaving targetJO null; that null is
            // still passed to ImagePage.getPages below.
            Cursor cursor = mDbManager.find("bookformat", new String[]{mtd}, new String[]{mtdv}, null, null, null);
            // Reads the cursor without moving it first, so the value comes from wherever find
            // leaves the cursor positioned.
            String format = cursor.getString(cursor.getColumnIndex("format"));
            targetJO = new JSONObject(format);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<ImagePage> objects = ImagePage.getPages(targetJO, worksPage, worksPage);
        ImagePage imagePage = null;
        // No break, so when several templates are named "default" the last one wins. If none is,
        // imagePage stays null and the next use throws.
        for (int i = 0; i < objects.size(); i++) {
            ImagePage o = objects.get(i);
            if (o.mName.equals("default")) {
                imagePage = o;
            }
        }

        ArrayList<Imagebox> imageboxList = new ArrayList<Imagebox>();
        // Only the template's first image box is copied; any others are dropped, and a template
        // with none throws here.
        ImagePage.ImageBox iiBox = imagePage.mImageBoxs.get(0);
        Imagebox imagebox = new Imagebox();
        imagebox.setWidth(iiBox.mWidth);
        imagebox.setHeight(iiBox.mHeight);
        imagebox.setX(iiBox.mX);
        imagebox.setY(iiBox.mY);
        imagebox.setName(iiBox.mName);
        imagebox.setIndex(iiBox.mIndex);
        imagebox.setRotation(0.0);
        imageboxList.add(imagebox);

        ArrayList<Textbox> textboxList = new ArrayList<Textbox>();
        ArrayList<Decoration> decorationList = new ArrayList<Decoration>();
        ArrayList<Color> colorList = new ArrayList<Color>();
        ArrayList<Shading> shadingList = new ArrayList<Shading>();

        Page page = new Page();
        // The blank page takes its size from the book's first page, so it matches the existing
        // pages.
        page.setHeight(((Page) photoBook.getPage_list().get(0)).getHeight());
        page.setWidth(((Page) photoBook.getPage_list().get(0)).getWidth());
        page.setImagebox_list(imageboxList);
        page.setTextbox_list(textboxList);
        page.setDecoration_list(decorationList);
        page.setColorbox_list(colorList);
        page.setShadingbox_list(shadingList);
        page.setTemplate_name("copyright.default");
        page.setNum("copyright");

        page.setBackground_color("#fff");
        page.setType(8);

        File absolutePath = Constants.getDirByName(PhotoBooksListActivity.this, Constants.tmp);
        // Millisecond timestamps name the temp files; two calls within the same millisecond would
        // produce the same path.
        String path = "mimo_" + System.currentTimeMillis();
        String url = new File(absolutePath, path).getAbsolutePath();
        String firstImageUrl = getImageUrls(page, url, targetWidth, targetHeight);
        // The index is list.size() read before the add, so a list of 3 gives the new entry index
        // 3.
        list.add(new PhotoBookBean(firstImageUrl, list.size(), false));
        bitMapList.add(firstImageUrl);
        String path1 = "mimopreview_" + System.currentTimeMillis();
        String purl = new File(absolutePath, path1).getAbsolutePath();
        String pfirstImageUrl = getImageUrlsTopreivew(page, purl, targetWidth, targetHeight);
        previewList.add(pfirstImageUrl);
        return page;
    }

}
