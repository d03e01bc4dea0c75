/*
 * Holds a page number and a list of Page objects, both null until set; the getter returns the
 * stored list itself, not a copy.
 */
package com.mellebex.xiaomi.commom.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Pages implements Serializable {
    Integer page;
    ArrayList<Page> page_list;

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public ArrayList<Page>getPage_list() {
        return page_list;
    }

    public void setPage_list(ArrayList<Page> page_list) {
        this.page_list = page_list;
    }
}
