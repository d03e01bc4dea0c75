/*
 * Holds a three-level result. The outer record has a success flag, a message, a level number and
 * one DataBean; the DataBean has a nullable flag, a time string and a list of share-order records;
 * each record has its own list of image records. Every class only stores and returns values
 * through plain getters and setters, with no checks, defaults or conversions. Any ordering or
 * validity rules must therefore be kept by the code that fills or reads these objects.
 */
package com.mellebex.xiaomi.commom.bean;

import java.util.List;

public class ChooseFormatOrderShowData {

    /**
     * Primitive fields start as false or 0 when never set, so an unfilled instance reports no
     * success and level 0 rather than null.
     */
    private boolean Success;
    private String Msg;
    /**
     * Null until setData is called, so callers reading getData().getMIShareOrderList() must check
     * both levels for null.
     */
    private DataBean Data;
    private int Level;

    public boolean isSuccess() {
        return Success;
    }

    /**
     * Outer setters take a lower-case parameter for a capitalized field, so the plain assignment
     * needs no this. prefix.
     */
    public void setSuccess(boolean success) {
        Success = success;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean data) {
        Data = data;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }

    /**
     * Static, so a DataBean can be created and used on its own without a ChooseFormatOrderShowData
     * instance; the outer object only holds a reference set through setData.
     */
    public static class DataBean {

        /**
         * Boxed Boolean rather than boolean, so it is null when never set, and unboxing the result
         * of getPastShareOrder into a boolean then throws NullPointerException.
         */
        private Boolean IsPastShareOrder;
        /**
         * Kept as raw text; nothing here parses or checks its format.
         */
        private String ShareOrderTime;
        private List<MIShareOrderListBean> MIShareOrderList;

        /**
         * Named without the field's Is prefix, so bean-style introspection sees a property called
         * pastShareOrder, not IsPastShareOrder.
         */
        public Boolean getPastShareOrder() {
            return IsPastShareOrder;
        }

        public void setPastShareOrder(Boolean pastShareOrder) {
            IsPastShareOrder = pastShareOrder;
        }

        public String getShareOrderTime() {
            return ShareOrderTime;
        }

        public void setShareOrderTime(String shareOrderTime) {
            ShareOrderTime = shareOrderTime;
        }

        /**
         * Returns the stored list reference itself, so changes a caller makes to it are seen by
         * this DataBean; it is null if never set.
         */
        public List<MIShareOrderListBean> getMIShareOrderList() {
            return MIShareOrderList;
        }

        /**
         * Stores the caller's list without copying, so the caller and this object share it
         * afterwards.
         */
        public void setMIShareOrderList(List<MIShareOrderListBean> MIShareOrderList) {
            this.MIShareOrderList = MIShareOrderList;
        }

        /**
         * One share-order record; it is static, so instances can be built on their own and then
         * added to a DataBean's list.
         */
        public static class MIShareOrderListBean {

            /**
             * All int fields default to 0 when not set, so here an id of 0 cannot be told apart
             * from a missing one.
             */
            private int Id;
            private int UserId;
            private int OrderId;
            private String OrderCode;
            private int Type;
            private String Content;
            /**
             * Creatime and UpdateTime stay as unparsed strings, so any comparison or sorting by
             * time must parse them first.
             */
            private String Creatime;
            private String UpdateTime;
            private int ShowStatus;
            private int CheckStatus;
            private int IsNew;
            /**
             * Fields typed Object (StopTime, WorkName, CoverImg, HighQuality, PassTime,
             * ExchangeType) accept any value, so readers must check the runtime type with
             * instanceof before casting, or a ClassCastException follows.
             */
            private Object StopTime;
            private int OrderDetailId;
            private int ProductId;
            private int WorkId;
            private Object WorkName;
            private Object CoverImg;
            private String ProductName;
            /**
             * Page, Color and Paper are bare ints; nothing in this class limits their range or
             * maps them to meanings.
             */
            private int Page;
            private int Color;
            private int Paper;
            private Object HighQuality;
            private Object PassTime;
            private Object ExchangeType;
            private String NickName;
            private String HeadImgUrl;
            /**
             * The only field here that starts lower-case; its accessors getMiShareOrderImageList
             * and setMiShareOrderImageList follow that spelling, unlike the capitalized MI in
             * DataBean's list accessors.
             */
            private List<MiShareOrderImageListBean> miShareOrderImageList;

            public int getId() {
                return Id;
            }

            /**
             * These setters give the parameter the same name as the field, so this. is required;
             * without it the assignment would write the parameter to itself and leave the field
             * unchanged.
             */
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

            public String getNickName() {
                return NickName;
            }

            public void setNickName(String NickName) {
                this.NickName = NickName;
            }

            public String getHeadImgUrl() {
                return HeadImgUrl;
            }

            public void setHeadImgUrl(String HeadImgUrl) {
                this.HeadImgUrl = HeadImgUrl;
            }

            /**
             * Returns the stored list reference or null, so callers that iterate it without a null
             * check fail when no images were set.
             */
            public List<MiShareOrderImageListBean> getMiShareOrderImageList() {
                return miShareOrderImageList;
            }

            public void setMiShareOrderImageList(List<MiShareOrderImageListBean> miShareOrderImageList) {
                this.miShareOrderImageList = miShareOrderImageList;
            }

            /**
             * One image entry of a share-order record. It carries its own MIShareOrderId,
             * ProductId and WorkId, but nothing here checks that they match the enclosing record's
             * Id, ProductId and WorkId.
             */
            public static class MiShareOrderImageListBean {

                private int Id;
                private int UserId;
                private int MIShareOrderId;
                private int ProductId;
                private int WorkId;
                /**
                 * Url is a plain string; nothing checks that it is well formed or non-empty.
                 */
                private String Url;
                private String Creatime;
                private String UpdateTime;
                /**
                 * DataStatus is a bare int with no range check, and it reads as 0 when unset.
                 */
                private int DataStatus;
                /**
                 * Operate is typed Object, so its runtime type must be checked before casting.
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
