/*
 * Receives the share-order answer by Gson field-name matching, so the capitalised field names must
 * stay as they are. A missing key leaves data, Content or the image list null.
 */
package com.mellebex.xiaomi.common.bean;

import java.util.List;

/**
 * 新接口“获取晒单”的应答（Gson 按同名键填充，键名与提交晒单时相同，含大写字母）：
 * data.Content 为晒单文字，data.miShareOrderImageList[].ImgUrl 为晒单图片地址。
 */
public class AcquireMIShareOrder {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String Content;
        private List<ImageBean> miShareOrderImageList;

        public String getContent() {
            return Content;
        }

        public List<ImageBean> getMiShareOrderImageList() {
            return miShareOrderImageList;
        }
    }

    public static class ImageBean {
        private String ImgUrl;

        public String getImgUrl() {
            return ImgUrl;
        }
    }
}
