/*
 * Groups image paths under a folder path. Two ImageFolder objects are equal when their folderPath
 * strings are equal, whatever images they hold.
 */
package com.mellebex.xiaomi.commom.bean;

import java.util.ArrayList;

/**
 *文件夹
 */
public class ImageFolder {
    public String       folderPath;  //父文件夹名称
    public ArrayList<String> subImageLists =new ArrayList<>(0); //包含的图片

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ImageFolder){
            ImageFolder f=(ImageFolder)obj;
            return folderPath.equals(f.folderPath);
        }

        return super.equals(obj);
    }
}
