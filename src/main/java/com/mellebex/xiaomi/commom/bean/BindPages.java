/*
 * Pairs a book name with an integer btnPhoto. Both are set by the only constructor and can be
 * replaced through the setters, with no checks on either value.
 */
package com.mellebex.xiaomi.commom.bean;

public class BindPages {
    private String bookName;
    private int btnPhoto;


    public BindPages(String bookName, int btnPhoto) {
        this.bookName = bookName;
        this.btnPhoto = btnPhoto;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getBtnPhoto() {
        return btnPhoto;
    }

    public void setBtnPhoto(int btnPhoto) {
        this.btnPhoto = btnPhoto;
    }

}
