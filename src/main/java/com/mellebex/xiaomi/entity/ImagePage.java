/*
 * Parses a book's layout templates from its format JSON into ImagePage objects, each with its
 * image boxes and optional text boxes. createBookList flattens the four groups into one list and
 * records each group's size in static fields, so later code can find where each group starts.
 * getPages instead returns only the templates usable at one page index. The static sizes are
 * shared by every caller and overwritten by each createBookList call.
 */
package com.mellebex.xiaomi.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画册的版式页（模板），由产品的 format JSON（数据库表 bookformat）解析而来：
 * {"cover":[版式…], "copyright":[版式…], "page":{"left":[版式…], "right":[版式…]}}，
 * 版式 = {"name", "width", "height", "type", "imagebox_list":[{"name","index","x","y","width","height"}…],
 * "textbox_list":[{"name","x","y","width","height","pt","color","align"}…]}，尺寸单位为毫米。
 */
public class ImagePage implements Serializable {
    // createBookList 中各类版式的个数，顺序为 封面、版权页、左页、右页
    public static int coverSize;
    public static int copyrightSize;
    public static int leftSize;
    public static int rightSize;

    public String mName;
    public int mWidth;
    public int mHeight;
    public int mType;
    public List<ImageBox> mImageBoxs;
    // 版式中没有 textbox_list 时为 null
    public List<TextBox> mTextBox;
    public String thumbImageUrl;

    public ImagePage(JSONObject obj) throws JSONException {
        mName = obj.getString("name");
        mWidth = obj.getInt("width");
        mHeight = obj.getInt("height");
        // type is optional and defaults to 0, while a missing name, width, height or imagebox_list
        // throws JSONException.
        mType = obj.optInt("type");
        mImageBoxs = new ArrayList<ImageBox>();
        JSONArray imageBoxs = obj.getJSONArray("imagebox_list");
        for (int i = 0; i < imageBoxs.length(); i++) {
            mImageBoxs.add(new ImageBox(imageBoxs.getJSONObject(i)));
        }
        // An absent textbox_list leaves mTextBox null rather than empty, so users must test for
        // null.
        JSONArray textBoxs = obj.optJSONArray("textbox_list");
        if (textBoxs != null) {
            mTextBox = new ArrayList<TextBox>();
            for (int i = 0; i < textBoxs.length(); i++) {
                mTextBox.add(new TextBox(textBoxs.getJSONObject(i)));
            }
        }
    }

    /**
     * The lists are new, but the ImageBox and TextBox objects inside are shared with that, so
     * changing a box in the copy changes it in the original too.
     */
    public ImagePage(ImagePage that) {
        mName = that.mName;
        mWidth = that.mWidth;
        mHeight = that.mHeight;
        mType = that.mType;
        mImageBoxs = new ArrayList<ImageBox>(that.mImageBoxs);
        mTextBox = that.mTextBox == null ? null : new ArrayList<TextBox>(that.mTextBox);
        thumbImageUrl = that.thumbImageUrl;
    }

    public static ArrayList<ImagePage> create(JSONArray array) throws JSONException {
        ArrayList<ImagePage> pages = new ArrayList<ImagePage>();
        for (int i = 0; i < array.length(); i++) {
            pages.add(new ImagePage(array.getJSONObject(i)));
        }
        return pages;
    }

    /**
     * 全部版式：封面、版权页、左页、右页依次排列，并记下各类的个数。
     */
    public static ArrayList<ImagePage> createBookList(JSONObject format) throws JSONException {
        ArrayList<ImagePage> cover = create(format.getJSONArray("cover"));
        ArrayList<ImagePage> copyright = create(format.getJSONArray("copyright"));
        JSONObject page = format.getJSONObject("page");
        ArrayList<ImagePage> left = create(page.getJSONArray("left"));
        ArrayList<ImagePage> right = create(page.getJSONArray("right"));
        coverSize = cover.size();
        copyrightSize = copyright.size();
        leftSize = left.size();
        rightSize = right.size();
        ArrayList<ImagePage> all = new ArrayList<ImagePage>(cover);
        all.addAll(copyright);
        all.addAll(left);
        all.addAll(right);
        return all;
    }

    /**
     * 画册共 pageCount 页时可用于第 index 页的版式：0 为封面，pageCount 为版权页，
     * 其余偶数页为左页、奇数页（含扉页 1）为右页。format 为 null 或缺键时返回空表。
     */
    public static ArrayList<ImagePage> getPages(JSONObject format, int index, int pageCount) {
        try {
            if (index == 0) {
                return create(format.getJSONArray("cover"));
            } else if (index == pageCount) {
                return create(format.getJSONArray("copyright"));
            }
            return create(format.getJSONObject("page").getJSONArray(index % 2 == 0 ? "left" : "right"));
        } catch (Exception e) {
            // Any failure, including a null format or a missing key, is printed and yields an
            // empty list instead of being thrown.
            e.printStackTrace();
            return new ArrayList<ImagePage>();
        }
    }

    public static class ImageBox implements Serializable {
        public String mName;
        public int mIndex;
        public double mX;
        public double mY;
        public double mWidth;
        public double mHeight;

        public ImageBox(JSONObject obj) throws JSONException {
            mName = obj.getString("name");
            // index defaults to 0, while the coordinates and sizes are required.
            mIndex = obj.optInt("index");
            mX = obj.getDouble("x");
            mY = obj.getDouble("y");
            mWidth = obj.getDouble("width");
            mHeight = obj.getDouble("height");
        }
    }

    public static class TextBox implements Serializable {
        public String mName;
        public double mX;
        public double mY;
        public double mWidth;
        public double mHeight;
        public int mFontSize;
        public String mColor;
        public int mAlign; // 0居左 1居右 2居中

        public TextBox(JSONObject obj) throws JSONException {
            mName = obj.getString("name");
            mX = obj.getDouble("x");
            mY = obj.getDouble("y");
            mWidth = obj.getDouble("width");
            mHeight = obj.getDouble("height");
            mFontSize = obj.getInt("pt");
            // Colour defaults to black when absent.
            mColor = obj.optString("color", "#000000");
            String align = obj.optString("align");
            // Anything other than "left" or "right" becomes 2, centre, including a missing align,
            // for which optString gives "". getAlign maps back, so "middle" reads back as
            // "center".
            mAlign = align.equals("left") ? 0 : align.equals("right") ? 1 : 2;
        }

        public String getAlign() {
            if (mAlign == 0) {
                return "left";
            } else if (mAlign == 1) {
                return "right";
            } else {
                return "center";
            }
        }
    }
}
