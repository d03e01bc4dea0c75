/*
 * Models one page of a photo book: a background colour, page number, size, type, template file
 * name, and separate lists of image, text, decoration, colour and shading boxes. A page is built
 * either empty or with all eleven values at once, and the lists are shared by reference with
 * whoever passed them in. deepCopy produces a fully independent page by pushing the object through
 * Java serialization. That is why the class implements Serializable and carries a fixed
 * serialVersionUID.
 */
package com.mellebex.xiaomi.entity.PhotoBookBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Page implements Serializable {

    // 序列化版本号
    private static final long serialVersionUID = 4286925097862507511L;

    String background_color; // 整页背景
    String num;//第几页
    int width;//宽度
    int height;//长度
    int type;//页面类型
    String template_name;//模板使用的文件名称


    /**
     * Holds the image boxes placed on the page. Like every list field, it stays null after the
     * no-argument constructor until a setter fills it.
     */
    ArrayList<Imagebox> imagebox_list;

    ArrayList<Textbox> textbox_list; //文字集合

    ArrayList<Decoration> decoration_list;//装饰素材集合

    ArrayList<Color> colorbox_list;//色纸集合

    ArrayList<Shading> shadingbox_list;//阴影集合

    public Page() {
        super();
    }

    /**
     * Stores each argument directly, so the lists are not copied and later changes to them show up
     * in this page. Use deepCopy when an independent page is needed.
     */
    public Page(String background_color, String num, int width, int height, int type, String template_name, ArrayList<Imagebox> imagebox_list, ArrayList<Textbox> textbox_list, ArrayList<Decoration> decoration_list, ArrayList<Color> colorbox_list, ArrayList<Shading> shadingbox_list) {
        this.background_color = background_color;
        this.num = num;
        this.width = width;
        this.height = height;
        this.type = type;
        this.template_name = template_name;
        this.imagebox_list = imagebox_list;
        this.textbox_list = textbox_list;
        this.decoration_list = decoration_list;
        this.colorbox_list = colorbox_list;
        this.shadingbox_list = shadingbox_list;
    }

    public String getBackground_color() {
        return background_color;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTemplate_name() {
        return template_name;
    }

    public void setTemplate_name(String template_name) {
        this.template_name = template_name;
    }

    public ArrayList<Imagebox> getImagebox_list() {
        return imagebox_list;
    }

    public void setImagebox_list(ArrayList<Imagebox> imagebox_list) {
        this.imagebox_list = imagebox_list;
    }

    public ArrayList<Textbox> getTextbox_list() {
        return textbox_list;
    }

    public void setTextbox_list(ArrayList<Textbox> textbox_list) {
        this.textbox_list = textbox_list;
    }

    public ArrayList<Decoration> getDecoration_list() {
        return decoration_list;
    }

    public void setDecoration_list(ArrayList<Decoration> decoration_list) {
        this.decoration_list = decoration_list;
    }

    public ArrayList<Color> getColorbox_list() {
        return colorbox_list;
    }

    public void setColorbox_list(ArrayList<Color> colorbox_list) {
        this.colorbox_list = colorbox_list;
    }

    public ArrayList<Shading> getShadingbox_list() {
        return shadingbox_list;
    }

    public void setShadingbox_list(ArrayList<Shading> shadingbox_list) {
        this.shadingbox_list = shadingbox_list;
    }

    /**
     * Serializes this page into an in-memory byte array and reads it back, which rebuilds every
     * nested list and box as new objects. Each object reachable from the page must be
     * Serializable, or writeObject throws NotSerializableException. The result is typed Object, so
     * callers cast it to Page.
     */
    public Object deepCopy() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);//把对象写到流里
        oos.writeObject(this);

        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bis);//从流里读出来
        return (ois.readObject());
    }

}
