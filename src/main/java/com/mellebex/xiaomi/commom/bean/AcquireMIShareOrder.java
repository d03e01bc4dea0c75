/*
 * Holds a response with three levels. The top object carries a success flag, a message, a level
 * number and a DataBean. DataBean holds a list of MiShareOrderListBean records, and each record
 * holds its own list of MiShareOrderImageListBean entries. These classes do no parsing or
 * checking; they only store what the setters, or whatever fills their fields, put in. Unset object
 * and list fields stay null and unset numbers stay 0, so a caller walking from Data to the record
 * list to an image list must check each step for null.
 */
package com.mellebex.xiaomi.commom.bean;

import java.util.List;

public class AcquireMIShareOrder {

    /**
     * Field names here begin with a capital letter. Any code that fills the bean by field name has
     * to match these spellings exactly.
     */
    private boolean Success;
    private String Msg;
    /**
     * This is null until set, and getData returns it as stored.
     */
    private DataBean Data;
    /**
     * A plain number; no range is checked here.
     */
    private int Level;

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean Success) {
        this.Success = Success;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int Level) {
        this.Level = Level;
    }

    /**
     * Wraps the record list. Because the class is static and nested, it can be created without an
     * outer AcquireMIShareOrder instance.
     */
    public static class DataBean {
        private List<MiShareOrderListBean> miShareOrderList;

        /**
         * Returns the stored list itself, not a copy, so any change a caller makes is seen by
         * every holder of this bean.
         */
        public List<MiShareOrderListBean> getMiShareOrderList() {
            return miShareOrderList;
        }

        public void setMiShareOrderList(List<MiShareOrderListBean> miShareOrderList) {
            this.miShareOrderList = miShareOrderList;
        }

        /**
         * One record that links a user, an order, an order detail, a product and a work by integer
         * ids. It also holds content text, status numbers and its own images.
         */
        public static class MiShareOrderListBean {

            /**
             * The ids are ints that default to 0, so a record whose id was never set cannot be
             * told apart from one set to 0.
             */
            private int Id;
            private int UserId;
            private int OrderId;
            private String OrderCode;
            private int Type;
            private String Content;
            /**
             * Creatime and UpdateTime are kept as raw strings; no date parsing is done here.
             */
            private String Creatime;
            private String UpdateTime;
            /**
             * ShowStatus, CheckStatus and IsNew are stored as given; this class defines no meaning
             * or allowed range for them.
             */
            private int ShowStatus;
            private int CheckStatus;
            private int IsNew;
            /**
             * Typed as Object, like the other Object fields below, so no value type is fixed.
             * Callers must check the runtime type and handle null before casting.
             */
            private Object StopTime;
            private int OrderDetailId;
            private int ProductId;
            private int WorkId;
            private Object WorkName;
            private Object CoverImg;
            private String ProductName;
            /**
             * Page, Color and Paper are plain ints with no range checked.
             */
            private int Page;
            private int Color;
            private int Paper;
            private Object HighQuality;
            private Object PassTime;
            private Object ExchangeType;
            private Object NickName;
            private Object HeadImgUrl;
            /**
             * This is null until set, and the getter below returns this same list object.
             */
            private List<MiShareOrderImageListBean> miShareOrderImageList;

            public int getId() {
                return Id;
            }

            public void setId(int Id) {
                this.Id = Id;
            }

            public int getUserId() {
                return UserId;
            }

            public void setUserId(int UserId) {
                this.UserId = UserId;
            }

            public int getOrderId() {
                return OrderId;
            }

            public void setOrderId(int OrderId) {
                this.OrderId = OrderId;
            }

            public String getOrderCode() {
                return OrderCode;
            }

            public void setOrderCode(String OrderCode) {
                this.OrderCode = OrderCode;
            }

            public int getType() {
                return Type;
            }

            public void setType(int Type) {
                this.Type = Type;
            }

            public String getContent() {
                return Content;
            }

            public void setContent(String Content) {
                this.Content = Content;
            }

            public String getCreatime() {
                return Creatime;
            }

            public void setCreatime(String Creatime) {
                this.Creatime = Creatime;
            }

            public String getUpdateTime() {
                return UpdateTime;
            }

            public void setUpdateTime(String UpdateTime) {
                this.UpdateTime = UpdateTime;
            }

            public int getShowStatus() {
                return ShowStatus;
            }

            public void setShowStatus(int ShowStatus) {
                this.ShowStatus = ShowStatus;
            }

            public int getCheckStatus() {
                return CheckStatus;
            }

            public void setCheckStatus(int CheckStatus) {
                this.CheckStatus = CheckStatus;
            }

            public int getIsNew() {
                return IsNew;
            }

            public void setIsNew(int IsNew) {
                this.IsNew = IsNew;
            }

            public Object getStopTime() {
                return StopTime;
            }

            public void setStopTime(Object StopTime) {
                this.StopTime = StopTime;
            }

            public int getOrderDetailId() {
                return OrderDetailId;
            }

            public void setOrderDetailId(int OrderDetailId) {
                this.OrderDetailId = OrderDetailId;
            }

            public int getProductId() {
                return ProductId;
            }

            public void setProductId(int ProductId) {
                this.ProductId = ProductId;
            }

            public int getWorkId() {
                return WorkId;
            }

            public void setWorkId(int WorkId) {
                this.WorkId = WorkId;
            }

            public Object getWorkName() {
                return WorkName;
            }

            public void setWorkName(Object WorkName) {
                this.WorkName = WorkName;
            }

            public Object getCoverImg() {
                return CoverImg;
            }

            public void setCoverImg(Object CoverImg) {
                this.CoverImg = CoverImg;
            }

            public String getProductName() {
                return ProductName;
            }

            public void setProductName(String ProductName) {
                this.ProductName = ProductName;
            }

            public int getPage() {
                return Page;
            }

            public void setPage(int Page) {
                this.Page = Page;
            }

            public int getColor() {
                return Color;
            }

            public void setColor(int Color) {
                this.Color = Color;
            }

            public int getPaper() {
                return Paper;
            }

            public void setPaper(int Paper) {
                this.Paper = Paper;
            }

            public Object getHighQuality() {
                return HighQuality;
            }

            public void setHighQuality(Object HighQuality) {
                this.HighQuality = HighQuality;
            }

            public Object getPassTime() {
                return PassTime;
            }

            public void setPassTime(Object PassTime) {
                this.PassTime = PassTime;
            }

            public Object getExchangeType() {
                return ExchangeType;
            }

            public void setExchangeType(Object ExchangeType) {
                this.ExchangeType = ExchangeType;
            }

            public Object getNickName() {
                return NickName;
            }

            public void setNickName(Object NickName) {
                this.NickName = NickName;
            }

            public Object getHeadImgUrl() {
                return HeadImgUrl;
            }

            public void setHeadImgUrl(Object HeadImgUrl) {
                this.HeadImgUrl = HeadImgUrl;
            }

            /**
             * Returns the stored image list itself. It may be empty or null, depending on what was
             * set.
             */
            public List<MiShareOrderImageListBean> getMiShareOrderImageList() {
                return miShareOrderImageList;
            }

            public void setMiShareOrderImageList(List<MiShareOrderImageListBean> miShareOrderImageList) {
                this.miShareOrderImageList = miShareOrderImageList;
            }

            /**
             * One image of a record. It holds its own id, the owning record's id in
             * MIShareOrderId, the user, product and work ids, a Url string and two timestamps.
             */
            public static class MiShareOrderImageListBean {

                private int Id;
                private int UserId;
                /**
                 * Links the image back to a record by number only; nothing here checks that it
                 * matches the parent record's Id.
                 */
                private int MIShareOrderId;
                private int ProductId;
                private int WorkId;
                /**
                 * Stored as given; this class does no URL parsing or host joining.
                 */
                private String Url;
                private String Creatime;
                private String UpdateTime;
                /**
                 * Another status number, kept without checks.
                 */
                private int DataStatus;
                /**
                 * Typed as Object, so any value or null may be stored.
                 */
                private Object Operate;

                public int getId() {
                    return Id;
                }

                public void setId(int Id) {
                    this.Id = Id;
                }

                public int getUserId() {
                    return UserId;
                }

                public void setUserId(int UserId) {
                    this.UserId = UserId;
                }

                public int getMIShareOrderId() {
                    return MIShareOrderId;
                }

                public void setMIShareOrderId(int MIShareOrderId) {
                    this.MIShareOrderId = MIShareOrderId;
                }

                public int getProductId() {
                    return ProductId;
                }

                public void setProductId(int ProductId) {
                    this.ProductId = ProductId;
                }

                public int getWorkId() {
                    return WorkId;
                }

                public void setWorkId(int WorkId) {
                    this.WorkId = WorkId;
                }

                public String getUrl() {
                    return Url;
                }

                public void setUrl(String Url) {
                    this.Url = Url;
                }

                public String getCreatime() {
                    return Creatime;
                }

                public void setCreatime(String Creatime) {
                    this.Creatime = Creatime;
                }

                public String getUpdateTime() {
                    return UpdateTime;
                }

                public void setUpdateTime(String UpdateTime) {
                    this.UpdateTime = UpdateTime;
                }

                public int getDataStatus() {
                    return DataStatus;
                }

                public void setDataStatus(int DataStatus) {
                    this.DataStatus = DataStatus;
                }

                public Object getOperate() {
                    return Operate;
                }

                public void setOperate(Object Operate) {
                    this.Operate = Operate;
                }
            }
        }
    }
}
