package com.mellebex.xiaomi.entity.PhotoBookBean;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoBook implements Serializable {

     // 序列化版本号
    private static final long serialVersionUID = -5054966807349734592L;
    String name;//红蝴蝶相册01
    int page_count;  // 总页数
    String de_font_color;//"0xff000000",
    String de_background_color;//"0xffff0000",
    Page front_cover;//封面
    Page title_page;//扉页
    /**
     * Keeps the inner pages in order. The getter returns the live list, so edits made through it
     * change this book.
     */
    ArrayList<Page> page_list;//页面集合
    Front_flap front_flap;//前襟
    Spine spine;//版脊
    Page copyright;//版权页

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPage_count() {
        return page_count;
    }

    public void setPage_count(int page_count) {
        this.page_count = page_count;
    }

    public String getDe_font_color() {
        return de_font_color;
    }

    public void setDe_font_color(String de_font_color) {
        this.de_font_color = de_font_color;
    }

    public String getDe_background_color() {
        return de_background_color;
    }

    public void setDe_background_color(String de_background_color) {
        this.de_background_color = de_background_color;
    }

    public Page getFront_cover() {
        return front_cover;
    }

    public void setFront_cover(Page front_cover) {
        this.front_cover = front_cover;
    }

    public Page getTitle_page() {
        return title_page;
    }

    public void setTitle_page(Page title_page) {
        this.title_page = title_page;
    }

    public ArrayList<Page> getPage_list() {
        return page_list;
    }

    public void setPage_list(ArrayList<Page> page_list) {
        this.page_list = page_list;
    }

    public Front_flap getFront_flap() {
        return front_flap;
    }

    public void setFront_flap(Front_flap front_flap) {
        this.front_flap = front_flap;
    }

    public Spine getSpine() {
        return spine;
    }

    public void setSpine(Spine spine) {
        this.spine = spine;
    }

    public Page getCopyright() {
        return copyright;
    }

    public void setCopyright(Page copyright) {
        this.copyright = copyright;
    }

    @Override
    public String toString() {
        // Builds the text by string concatenation, so unset fields print as null. page_count is
        // wrapped in quotes even though it is an int. Each Page prints in Object's default
        // class-and-hash form, because Page does not override toString.
        return "PhotoBook{" +
                "name='" + name + '\'' +
                ", page_count='" + page_count + '\'' +
                ", de_font_color='" + de_font_color + '\'' +
                ", de_background_color='" + de_background_color + '\'' +
                ", front_cover=" + front_cover +
                ", title_page=" + title_page +
                ", page_list=" + page_list +
                ", front_flap=" + front_flap +
                ", spine=" + spine +
                ", copyright=" + copyright +
                '}';
    }

}
