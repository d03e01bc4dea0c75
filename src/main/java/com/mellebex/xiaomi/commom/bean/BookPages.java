package com.mellebex.xiaomi.commom.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BookPages implements Serializable {
    /**
     * Unlike front_flap, the back flap is kept as a plain String.
     */
    String back_flap;
    /**
     * Its elements are Recycler objects, separate from the Front elements of page_list.
     */
    ArrayList<Recycler> page_list_recycler;
    Front front_flap;
    Front copyright;
    String name;
    /**
     * These are Integer wrappers rather than int, so they read as null when unset, and unboxing
     * them into an int then throws NullPointerException.
     */
    Integer page_count;
    Integer de_font_pt;
    String de_font_color;
    String de_background_color;
    Front front_cover;
    Front spine;
    Front title_page;
    ArrayList<Front> page_list;

    public String getBack_flap() {
        return back_flap;
    }

    public void setBack_flap(String back_flap) {
        this.back_flap = back_flap;
    }

    /**
     * Returns the stored list itself, so a caller who edits it changes this book's data.
     */
    public ArrayList<Recycler> getPage_list_recycler() {
        return page_list_recycler;
    }

    public void setPage_list_recycler(ArrayList<Recycler> page_list_recycler) {
        this.page_list_recycler = page_list_recycler;
    }

    public Front getFront_flap() {
        return front_flap;
    }

    public void setFront_flap(Front front_flap) {
        this.front_flap = front_flap;
    }

    public Front getCopyright() {
        return copyright;
    }

    public void setCopyright(Front copyright) {
        this.copyright = copyright;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPage_count() {
        return page_count;
    }

    public void setPage_count(Integer page_count) {
        this.page_count = page_count;
    }

    public Integer getDe_font_pt() {
        return de_font_pt;
    }

    public void setDe_font_pt(Integer de_font_pt) {
        this.de_font_pt = de_font_pt;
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

    public Front getFront_cover() {
        return front_cover;
    }

    public void setFront_cover(Front front_cover) {
        this.front_cover = front_cover;
    }

    public Front getSpine() {
        return spine;
    }

    public void setSpine(Front spine) {
        this.spine = spine;
    }

    public Front getTitle_page() {
        return title_page;
    }

    public void setTitle_page(Front title_page) {
        this.title_page = title_page;
    }

    public ArrayList<Front> getPage_list() {
        return page_list;
    }

    public void setPage_list(ArrayList<Front> page_list) {
        this.page_list = page_list;
    }
}
