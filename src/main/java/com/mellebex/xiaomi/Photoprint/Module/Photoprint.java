/*
 * Models a photo print job as a list of pages, each holding one design built from a template and a
 * photo, along with product, size, paper and spec identifiers. Pages are built one per photo from
 * a default template looked up in a database for a product and size, or rebuilt from JSON.
 * createJsonPhotoprint writes the same keys back, and clone makes its copy by serialising to JSON
 * and parsing the result. Previews are drawn Photoprint to PrintObject to ImageBox: each page is
 * rendered on a white bitmap at ten pixels per design unit and saved as a JPEG under a folder
 * keyed by workId. The version field selects the V1 or V2 image and preview routines in ImageBox.
 */
package com.mellebex.xiaomi.Photoprint.Module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.mellebex.xiaomi.BaseWidget.ImageBox;
import com.mellebex.xiaomi.Gallery.PhotoObject;
import com.mellebex.xiaomi.Photoprint.DataBase.PhotoprintDBManger;
import com.mellebex.xiaomi.Photoprint.Tools.PhotoprintTool;
import com.mellebex.xiaomi.util.LogUtils;
import com.mellebex.xiaomi.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description :用于冲印
 */
public class Photoprint {

    /**
     * Log tag shared by this class and its nested static classes, for both Log and LogUtils calls.
     */
    private static final String TAG = "Photoprint";

    /**
     * 版本
     */
    private int version = 1;
    private String prodId;//产品ID
    private String sizeId;//产品尺寸ID
    private String paperId;//纸张类型的唯一标识
    private String prodType;//产品类型的唯一标识
    private String workId;//作品ID
    private String name;//冲印名字
    private String createTime;//创建时间
    private String updateTime;//修改时间
    /**
     * One entry per page; a page can be printed several times, so getTotalPageCount sums each
     * page's count rather than the list size.
     */
    private List<PrintObject> printObjectList;//多页冲印列表
    private String specId;//规格Id
    /**
     * Stays 0 for new objects; the JSON constructor falls back to the stored preference when the
     * key is missing.
     */
    private int minPageCount = 0;//最小页数

    /**
     * 创建Photoprint,每张照片对应一个使用默认模板的冲印对象
     *
     * @param context
     */
    public Photoprint(Context context, String prodType, String prodId, String sizeId, String paperId, String specId, int minLimit, ArrayList<PhotoObject> photoObjectList) {
        //通过传入的prodId和sizeId查询得出模板库中对应的模板
        PhotoprintDBManger mDBManger = PhotoprintDBManger.getInstance(context);
        // The database is opened only around the single template lookup, and that one template
        // object is passed to every page built in the loop below.
        mDBManger.open();
        PhotoprintTemplate photoprintTemplate = mDBManger.findPhotoprintDefaultTemplateByProdIdAndSizeId(prodId, sizeId);//模板
        mDBManger.close();
        //实例化基本数据
        this.prodId = prodId;//产品Id
        this.sizeId = sizeId;
        this.paperId = paperId;
        this.prodType = prodType;
        this.specId = specId;//规格Id
        this.minPageCount = minLimit;//最小页数
        // The pattern uses "HH", a 24-hour clock, so 09:00 and 21:00 format as "09:00:00" and
        // "21:00:00". updateTime starts equal to createTime.
        this.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());//获取当前系统时间
        this.updateTime = this.createTime;
        // 两个分支的名字相同
        if (sizeId.hashCode() != 0 || !sizeId.equals("")) {
            this.name = "冲印";
        } else {
            this.name = "冲印";
        }
        //每张照片创建一个冲印对象
        printObjectList = new ArrayList<>();
        // Pages are created in photo order. By this point the field initialiser has set version to
        // 1, so each DesignData takes the V2 image path, with colour balance turned off.
        for (int i = 0; i < photoObjectList.size(); i++) {
            PhotoObject photoObject = photoObjectList.get(i);
            PrintObject printObject = new PrintObject(context, photoprintTemplate, photoObject, this.version, false);
            printObjectList.add(printObject);
        }
    }

    /**
     * 根据jsonString创建Photoprint
     *
     * @param jsonString
     */
    public Photoprint(String jsonString) {
        // prodId, sizeId, paperId, prodType, name and printObjectList are required; a missing one
        // throws JSONException, which is caught and logged, so fields read after it keep their
        // initial values (version 1, minPageCount 0, the rest null).
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            this.prodId = jsonObject.getString("prodId");
            this.sizeId = jsonObject.getString("sizeId");
            this.paperId = jsonObject.getString("paperId");
            this.prodType = jsonObject.getString("prodType");
            // workId, createTime and updateTime are optional and stay null when absent.
            if (jsonObject.has("workId")) {
                this.workId = jsonObject.getString("workId");
            }
            this.name = jsonObject.getString("name");
            if (jsonObject.has("createTime")) {
                this.createTime = jsonObject.getString("createTime");
            }
            if (jsonObject.has("updateTime")) {
                this.updateTime = jsonObject.getString("updateTime");
            }
            this.printObjectList = new ArrayList<>();
            JSONArray printObjectListJsonArray = jsonObject.getJSONArray("printObjectList");
            for (int i = 0; i < printObjectListJsonArray.length(); i++) {
                JSONObject printObjectJsonObject = printObjectListJsonArray.getJSONObject(i);
                // Each array element is parsed into its own PrintObject, keeping the stored page
                // order.
                PrintObject printObject = new PrintObject(printObjectJsonObject);
                this.printObjectList.add(printObject);
            }
            if (jsonObject.has("version")) {
                this.version = jsonObject.getInt("version");
            } else {//兼容老的
                // Data saved without a version key is treated as version 0, which sends preview
                // drawing down the V1 path.
                this.version = 0;
            }
            //规格Id
            if (jsonObject.has("specId")) {
                this.specId = jsonObject.getString("specId");
            } else {
                this.specId = "SP0001";
            }
            //最小页数
            if (jsonObject.has("minPageCount")) {
                this.minPageCount = jsonObject.getInt("minPageCount");
            } else {
                // Without a stored minPageCount, the value currently held in shared preferences is
                // used.
                this.minPageCount = SharedPreferencesUtil.INSTANCE.getPhotoPrintMinPages();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Photoprint: 根据jsonString创建失败");
        }
    }

    public String getProdId() {
        return prodId;
    }

    public void setProdId(String prodId) {
        this.prodId = prodId;
    }

    public String getSizeId() {
        return sizeId;
    }

    public void setSizeId(String sizeId) {
        this.sizeId = sizeId;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getProdType() {
        return prodType;
    }

    public void setProdType(String prodType) {
        this.prodType = prodType;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public List<PrintObject> getPrintObjectList() {
        return printObjectList;
    }

    public void setPrintObjectList(List<PrintObject> printObjectList) {
        this.printObjectList = printObjectList;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getSpecId() {
        return this.specId;
    }

    public void setSpecId(String specId) {
        this.specId = specId;
    }

    public int getMinPageCount() {
        return this.minPageCount;
    }

    /**
     * 获取总页数
     * @return
     */
    public int getTotalPageCount() {
        // Adds up the copy count of every page; for example, three pages with counts 1, 2 and 1
        // give 4, and an empty list gives 0.
        int totalCount = 0;
        for (int i = 0; i < this.printObjectList.size(); i++) {
            totalCount = totalCount + this.printObjectList.get(i).count;
        }
        return totalCount;
    }


    /**
     * 深复制
     *
     * @return
     */
    @Override
    public Photoprint clone() {
        // Serialises this object and parses the JSON back, so the copy gets newly parsed
        // PrintObject, DesignData and ImageBox instances rather than the originals.
        JSONObject jsonThis = createJsonPhotoprint();
        Photoprint newPhotoprint = new Photoprint(jsonThis.toString());
        return newPhotoprint;
    }


    /**
     * 将Photoprint转化为jsonObject
     *
     * @return
     */
    public JSONObject createJsonPhotoprint() {
        // If a put throws, the error is logged and the object is returned with only the keys
        // written so far.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("prodId", this.getProdId());
            jsonObject.put("sizeId", this.getSizeId());
            jsonObject.put("paperId", this.getPaperId());
            jsonObject.put("prodType", this.getProdType());
            // In org.json, putting a null value removes the key, so a null workId, createTime or
            // updateTime is simply absent and the parsing constructor leaves it null.
            jsonObject.put("workId", this.getWorkId());
            jsonObject.put("name", this.getName());
            jsonObject.put("createTime", this.getCreateTime());
            jsonObject.put("updateTime", this.getUpdateTime());
            JSONArray printObjectListJsonArray = new JSONArray();
            for (int i = 0; i < this.getPrintObjectList().size(); i++) {
                PrintObject printObject = this.getPrintObjectList().get(i);
                JSONObject printObjectJsonObject = printObject.createJsonPrintObject();
                printObjectListJsonArray.put(printObjectJsonObject);
            }
            jsonObject.put("printObjectList", printObjectListJsonArray);

            //增加一个版本
            jsonObject.put("version", this.version);
            //增加一个规格Id
            jsonObject.put("specId", this.specId);
            //增加最小页数
            jsonObject.put("minPageCount", this.minPageCount);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "createJsonPhotoprint: Failure");
        }
        return jsonObject;
    }

    /**
     * 绘制并保存Photoprint所有冲印对象的预览图
     *
     * @param context
     * @return
     */
    public boolean drawAndSavePhotoprintPreview(Context context) {
        // Every page is attempted even after a failure; the result is false if any page failed.
        // workId picks the preview folder for all pages.
        boolean result = true;
        for (PrintObject printObject : this.getPrintObjectList()) {
            boolean isSuccess = printObject.drawAndSavePrintObjectPreview(context, this.getWorkId(), this.getVersion());
            if (!isSuccess) result = false;
        }
        return result;
    }

    /**
     * drawAndSavePartOfPhotoprintPreview 绘制并保存前pageNum个冲印对象的预览图
     * @param context
     * @param pageNum
     * @return
     */
    public boolean drawAndSavePartOfPhotoprintPreview(Context context, int pageNum) {
        // Draws only the first pageNum pages; pageNum must not exceed the list size or get throws
        // IndexOutOfBoundsException, and a pageNum of 0 or less returns true with nothing drawn.
        boolean result = true;
        for (int i = 0; i < pageNum; i++) {
            PrintObject printObject = this.getPrintObjectList().get(i);
            boolean isSuccess = printObject.drawAndSavePrintObjectPreview(context, this.getWorkId(), this.getVersion());
            if (!isSuccess) result = false;
        }
        return result;
    }

    /**
     * 检查图片是否全部存在
     * @return
     */
    public ArrayList<Integer> checkPhotoExist() {
        // Collects the zero-based positions of pages whose image check fails; an empty result
        // means every checked image was found.
        ArrayList<Integer> index = new ArrayList<>();
        for (PrintObject printObject : this.getPrintObjectList()) {
            boolean result = printObject.checkImageExist();
            if (!result) {
                index.add(this.getPrintObjectList().indexOf(printObject));
            }
        }
        return index;
    }

    /**
     * 内部类PrintObject,冲印的单页对象
     * printId:每个PrintObject的唯一标识
     * count:打印的数量
     * dataStatus:数据状态
     * designData:保存有模板信息与单个页的所有image的信息
     */
    public static class PrintObject {
        /**
         * Used as the preview file name (printId plus ".jpg"); it is set only by the setter or the
         * JSON constructor, not by the photo-based constructor.
         */
        private String printId;
        /**
         * Number of copies of this page; new pages start at 1.
         */
        private int count;
        private int dataStatus;
        private DesignData designData;

        public String getPrintId() {
            return printId;
        }

        public void setPrintId(String printId) {
            this.printId = printId;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getDataStatus() {
            return dataStatus;
        }

        public void setDataStatus(int dataStatus) {
            this.dataStatus = dataStatus;
        }

        public DesignData getDesignData() {
            return designData;
        }

        public void setDesignData(DesignData designData) {
            this.designData = designData;
        }

        /**
         * 实例化printObject
         *
         * @param context
         * @param template
         * @param image
         * @param version 大于0时使用V2方式设置图片,否则使用V1方式
         */
        public PrintObject(Context context, PhotoprintTemplate template, PhotoObject image, int version, boolean isColorBalance) {
            // New pages start with count 1 and dataStatus 1, and the design is built from the
            // template and photo; printId is left unset.
            this.count = 1;
            this.dataStatus = 1;
            this.designData = new DesignData(context, template, image, version, isColorBalance);
        }

        public PrintObject(JSONObject printObjectJsonObject) {
            try {
                // printId is optional, while count, dataStatus and designData are required; a
                // failure is logged and leaves the remaining fields at their defaults.
                if (printObjectJsonObject.has("printId"))
                    this.printId = printObjectJsonObject.getString("printId");
                this.count = printObjectJsonObject.getInt("count");
                this.dataStatus = printObjectJsonObject.getInt("dataStatus");
                JSONObject designDataJsonObject = printObjectJsonObject.getJSONObject("designData");
                this.designData = new DesignData(designDataJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "PrintObject: 根据JSONObject创建失败");
            }
        }

        public JSONObject createJsonPrintObject() {
            JSONObject printObjectJsonObject = new JSONObject();
            try {
                // A null printId is dropped from the JSON by put, matching the optional read in
                // the JSON constructor.
                printObjectJsonObject.put("printId", this.getPrintId());
                printObjectJsonObject.put("count", this.getCount());
                printObjectJsonObject.put("dataStatus", this.getDataStatus());
                printObjectJsonObject.put("designData", this.getDesignData().createJsonDesignData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return printObjectJsonObject;
        }

        /**
         * 绘制printObject的大图
         *
         * @param version 大于0时使用V2预览图,否则使用V1预览图
         * @return
         */
        private Bitmap drawPrintObjectBitmap(int version) {
            // Design units are scaled by ten to get pixels, and the int cast truncates; for
            // example, a width of 89.95 gives 899.5 and then 899 pixels. RGB_565 has no alpha
            // channel, and the canvas is filled white before any box is drawn.
            Matrix matrix = new Matrix();
            Paint paint = new Paint();
            int bitmapWidth = (int) (this.getDesignData().getWidth() * 10.0F);//画布宽度,单位pixel
            int bitmapHeight = (int) (this.getDesignData().getHeight() * 10.0F);//画布高度,单位pixel
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);//画布填充白色
            List<ImageBox> imageBoxList = this.getDesignData().getImageBoxList();//获取图片框列表
            //根据imageBox绘制每一个图片框
            for (int i = 0; i < imageBoxList.size(); i++) {
                ImageBox imageBox = imageBoxList.get(i);
                // Box positions and sizes use the same factor of ten so they line up with the
                // canvas size.
                float x = imageBox.getX() * 10;//单位pixel
                float y = imageBox.getY() * 10;//单位pixel
                float width = imageBox.getWidth() * 10;//单位pixel
                float height = imageBox.getHeight() * 10;//单位pixel
                String imagefileName = imageBox.getImage().getFileName();

                // A box with a file name draws its image preview; a box with a null or empty name
                // gets the grey "tap to add" hint text instead.
                if (imagefileName != null && !imagefileName.isEmpty()) {//该图片框有内容
                    Bitmap imageBoxPreview = null;
                    if (version > 0) {
                        imageBoxPreview = imageBox.drawImageBoxPreviewForPhotoPrintV2();//获取图片框预览图
                    } else {//向前兼容
                        imageBoxPreview = imageBox.drawImageBoxPreviewForPhotoPrintV1();//获取图片框预览图
                    }
                    // The canvas is translated to the box's top-left corner and drawn with an
                    // identity matrix, so the preview keeps its own pixel size; save and restore
                    // undo the translation for the next box.
                    if (imageBoxPreview != null) {
                        canvas.save();
                        canvas.translate(x, y);//平移画布
                        canvas.drawBitmap(imageBoxPreview, matrix, paint);//绘制图片框预览图
                        canvas.restore();
                        // The box preview is recycled as soon as it is drawn, freeing its pixels
                        // before the next box is rendered.
                        if (!imageBoxPreview.isRecycled()) {
                            imageBoxPreview.recycle();
                            System.gc();
                        }
                    }
                } else {//该图片框无内容,显示添加提示
                    // The text is centred on the box centre: x is the centre minus half the text
                    // width, and the baseline is the centre minus half the height plus the height.
                    // For example, a box with y 100 and height 400 has its centre at 300, and a
                    // text height of 60 puts the baseline at 330.
                    double x2 = x + (width / 2.0f);//添加提示字中心x坐标
                    double y2 = y + (height / 2.0f);//添加提示字中心y坐标
                    canvas.save();
                    Paint paint2 = new Paint();
                    paint2.setTextSize(50);//添加提示字大小50像素
                    paint2.setColor(Color.parseColor("#608d8d8d"));//添加提示字颜色
                    float textWidth = paint2.measureText("点击添加图片");
                    Paint.FontMetrics fm = paint2.getFontMetrics();
                    float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
                    canvas.drawText("点击添加图片", (float) (x2 - (textWidth / 2.0f)),
                            (float) (y2 - (textHeight / 2.0f) + textHeight), paint2);
                    canvas.restore();
                }
            }
            return bitmap;
        }

        /**
         * 绘制并保存printObject预览图
         *
         * @param context   上下文
         * @param keyFolder 作品ID,用于确定预览图文件夹
         * @param version   大于0时使用V2预览图
         * @return
         */
        public boolean drawAndSavePrintObjectPreview(Context context, String keyFolder, int version) {
            // Any existing file is deleted and recreated so the new preview replaces it. Only
            // IOException is caught, and the result is true only when writing, flushing and
            // closing all complete.
            boolean result = false;
            String filePath = getPrintObjectPreviewFilePath(context, keyFolder);
            if (filePath != null) {
                try {
                    File file = new File(filePath);
                    if (file.exists()) {//文件存在,删除
                        file.delete();
                    }
                    file.createNewFile();//创建文件
                    Bitmap bitmap = drawPrintObjectBitmap(version);//绘制冲印目标大图
                    FileOutputStream fileOutputStream = new FileOutputStream(file);//创建文件输出流
                    // Written as JPEG at quality 50; the full-size bitmap is recycled once the
                    // stream is closed.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    bitmap.recycle();
                    result = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "drawPhotoprintPreview: 绘图失败");
                }
            } else {
                LogUtils.e(TAG, "drawAndSavePrintObjectPreview: 文件夹不存在且创建失败");
            }
            return result;
        }

        /**
         * 获取printObject预览图文件路径
         *
         * @param context
         * @return
         */
        public String getPrintObjectPreviewFilePath(Context context, String keyFolder) {
            // The path is the folder path, a slash and printId plus ".jpg". It is null when the
            // folder tool returns null, which drawAndSavePrintObjectPreview treats as a failure.
            String filePath = null;
            String folderPath = PhotoprintTool.getPhotoprintPreviewFolderPath(context, keyFolder);
            String fileName = this.getPrintId() + ".jpg";
            if (folderPath == null) {
                LogUtils.e(TAG, "getPrintObjectPreviewFilePath: 文件夹不存在且创建失败");
            } else {
                filePath = folderPath + "/" + fileName;
            }
            return filePath;
        }

        /**
         * 检查图片是否存在
         *
         * @return
         */
        public boolean checkImageExist() {
            // Only the first image box is checked, so the design must contain at least one box or
            // get throws.
            boolean isExist = true;
            ImageBox imageBox = designData.getImageBoxList().get(0);
            isExist = imageBox.checkImageExist();
            return isExist;
        }

        /**
         * 内部类DesignData，每个printObject包含一个DesignData
         * designData:用以PrintObject的冲印数据
         */
        public static class DesignData {
            private String templateName;//模板名称
            /**
             * Width and height are in design units; drawPrintObjectBitmap multiplies them by ten
             * to get pixel sizes.
             */
            private float width;//单页冲印文件宽度
            private float height;//单页冲印文件高度
            private List<ImageBox> imageBoxList;//填充进ImageBox的内容列表

            public String getTemplateName() {
                return templateName;
            }

            public void setTemplateName(String templateName) {
                this.templateName = templateName;
            }

            public float getWidth() {
                return width;
            }

            public void setWidth(float width) {
                this.width = width;
            }

            public float getHeight() {
                return height;
            }

            public void setHeight(float height) {
                this.height = height;
            }

            public List<ImageBox> getImageBoxList() {
                return imageBoxList;
            }

            public void setImageBoxList(List<ImageBox> imageBoxList) {
                this.imageBoxList = imageBoxList;
            }

            /**
             * 设置DesignData属性,根据模板和image生成该page的designData
             *
             * @param context
             * @param template
             * @param image
             * @param version  大于0时使用V2方式设置图片,否则使用V1方式
             */
            public DesignData(Context context, PhotoprintTemplate template, PhotoObject image, int version, boolean isColorBalance) {
                // Copies the template name and size, then builds one ImageBox per template box and
                // sets the same photo on it. Images are set on the new boxes, not on the
                // template's own boxes. The V2 path takes isColorBalance; the V1 path does not use
                // it.
                this.templateName = template.getTemplateName();
                this.width = template.getWidth();
                this.height = template.getHeight();
                this.imageBoxList = new ArrayList<>();
                ArrayList<ImageBox> templateImageBoxList = template.getImageBoxList();//模板图片框列表
                ArrayList<ImageBox> tempImageBoxList = new ArrayList<>();
                for (ImageBox imageBox : templateImageBoxList) {
                    ImageBox copyImageBox = new ImageBox(imageBox);
                    if (version > 0) {
                        copyImageBox.setImageForPhotoPrintV2(context, image, isColorBalance);
                    } else {
                        copyImageBox.setImageForPhotoPrintV1(context, image);
                    }
                    tempImageBoxList.add(copyImageBox);
                }
                // The filled list replaces the empty list created above.
                this.imageBoxList = tempImageBoxList;
            }

            /**
             * 根据JsonObject完成designData的构建
             *
             * @param designDataJsonObject
             */
            public DesignData(JSONObject designDataJsonObject) {
                try {
                    // templateName, width, height and imageBoxList are required; width and height
                    // are read as doubles and narrowed to float.
                    this.templateName = designDataJsonObject.getString("templateName");
                    this.width = (float) designDataJsonObject.getDouble("width");
                    this.height = (float) designDataJsonObject.getDouble("height");
                    this.imageBoxList = new ArrayList<>();
                    JSONArray imageBoxListJsonArray = designDataJsonObject
                            .getJSONArray("imageBoxList");
                    for (int i = 0; i < imageBoxListJsonArray.length(); i++) {
                        JSONObject imageBoxJsonObject = imageBoxListJsonArray.getJSONObject(i);
                        ImageBox imageBox = new ImageBox(imageBoxJsonObject);
                        imageBoxList.add(imageBox);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "DesignData: 根据完整的json创建失败");
                }
            }

            public JSONObject createJsonDesignData() {
                JSONObject designDataJsonObject = new JSONObject();
                try {
                    designDataJsonObject.put("templateName", this.getTemplateName());
                    // The float values are written as JSON numbers, which the JSON constructor
                    // reads back with getDouble.
                    designDataJsonObject.put("width", this.getWidth());
                    designDataJsonObject.put("height", this.getHeight());
                    JSONArray imageBoxListJsonArray = new JSONArray();
                    for (int i = 0; i < this.getImageBoxList().size(); i++) {
                        ImageBox imageBox = this.getImageBoxList().get(i);
                        JSONObject imageBoxJsonObject = imageBox.createJsonImageBox();
                        imageBoxListJsonArray.put(imageBoxJsonObject);
                    }
                    designDataJsonObject.put("imageBoxList", imageBoxListJsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "createJsonDesignData: Failure");
                }
                return designDataJsonObject;
            }
        }

    }




}
