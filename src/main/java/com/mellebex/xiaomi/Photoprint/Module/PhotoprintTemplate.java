/*
 * Parses one stored template object into its name, size, default flag and image boxes. Each box is
 * built by ImageBox from its own element of imageBoxList. After the constructor the fields are
 * only read through the getters.
 */
package com.mellebex.xiaomi.Photoprint.Module;

import com.mellebex.xiaomi.BaseWidget.ImageBox;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 冲印模板：由数据库中保存的 templateData（templateName、width、height、isDefault、imageBoxList）构建。
 */
public class PhotoprintTemplate {
    private String templateName;
    private float width;
    private float height;
    private boolean isDefault;
    private ArrayList<ImageBox> imageBoxList = new ArrayList<>();

    public PhotoprintTemplate(JSONObject templateData) throws JSONException {
        // Name, width, height and imageBoxList are required; a missing one makes the constructor
        // throw JSONException.
        templateName = templateData.getString("templateName");
        width = (float) templateData.getDouble("width");
        height = (float) templateData.getDouble("height");
        // 与 Template 相同：整数 1 表示默认模板；未给出时按默认模板（Template.isDefault 的初值）
        isDefault = templateData.optInt("isDefault", 1) == 1;
        JSONArray boxes = templateData.getJSONArray("imageBoxList");
        for (int i = 0; i < boxes.length(); i++) {
            // Boxes keep the order of the array.
            imageBoxList.add(new ImageBox(boxes.getJSONObject(i)));
        }
    }

    public String getTemplateName() {
        return templateName;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean getDefault() {
        return isDefault;
    }

    public ArrayList<ImageBox> getImageBoxList() {
        // Returns the stored list itself, so a caller's changes also change this template.
        return imageBoxList;
    }
}
