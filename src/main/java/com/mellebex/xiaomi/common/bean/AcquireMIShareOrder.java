package com.mellebex.xiaomi.common.bean;

import java.util.List;

/**
 * 新接口“获取晒单”的应答（Gson 按同名键填充）：data.content 为晒单文字，
 * data.miShareOrderImageList[].imgUrl 为晒单图片地址。
 */
public class AcquireMIShareOrder {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String content;
        private List<ImageBean> miShareOrderImageList;

        public String getContent() {
            return content;
        }

        public List<ImageBean> getMiShareOrderImageList() {
            return miShareOrderImageList;
        }
    }

    public static class ImageBean {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
