/*
 * Drives the creation, page insertion, deletion, lookup and local saving of photo-print works,
 * keeping a local photoprint table and the shared work store in step with the server. Creation is
 * a chain of steps passed through createHandler messages. createPhotoPrint queues a template
 * fetch, and getFormat caches the templates and queues the create call. createPhotoprintToDataBase
 * posts the new work and stores the server's copy, then a background thread runs face detection,
 * autoFixWork and preview drawing, and the last step opens the overview screen. Each step reads
 * its inputs from a HashMap carried in Message.obj, and the creation and insertion paths cast the
 * given Context to Activity, so it must be one.
 */
package com.mellebex.xiaomi.Photoprint.Tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.mellebex.xiaomi.Database.Manager.MimoDBManager;
import com.mellebex.xiaomi.Database.Tool.WorkTool;
import com.mellebex.xiaomi.Gallery.PhotoObject;
import com.mellebex.xiaomi.Photoprint.Activity.PhotoprintOverviewActivity;
import com.mellebex.xiaomi.Photoprint.DataBase.PhotoprintDBManger;
import com.mellebex.xiaomi.Photoprint.Module.Photoprint;
import com.mellebex.xiaomi.Photoprint.Module.PhotoprintTemplate;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.common.MIMO;
import com.mellebex.xiaomi.common.WorkFaceDetectResult;
import com.mellebex.xiaomi.event.FinishPushGalleryEvent;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.FaceRecognitionUtil;
import com.mellebex.xiaomi.util.LogUtils;
import com.mellebex.xiaomi.util.Network.NetworkApi;
import com.mellebex.xiaomi.util.Network.NetworkFrame;
import com.mellebex.xiaomi.util.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创作工具类 提供创作，修改屬性，刪除，查找等 功能
 */
public class PhotoprintTool {
    private final static String TAG = "PhtotoprintTool" ;

    /**
     * Message.what codes for createHandler, one per creation step in the order they run: template
     * fetch, create request, face detection, then opening the overview.
     */
    private final static int getFormatFlag = 1 ;
    private final static int createPhotoprintFlag = 2 ;
    private final static int faceDetectFlag = 3 ;
    private final static int finishFlag = 4 ;

    /**
     * Message TextView of the image-processing dialog, looked up again each time that dialog is
     * created in the faceDetectFlag case.
     */
    private static TextView dialogMessage ;


    /******************************************Handler 处理信息*****************************************/
    @SuppressLint("HandlerLeak")
    private static Handler createHandler = new Handler(){
        // Built with the no-argument Handler constructor, so messages run on the Looper of the
        // thread that first initializes this class; the dialog, Toast and startActivity calls
        // below need that to be the main thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case getFormatFlag:{
                    // Reads back the keys written by createMessageHashMap; a missing minPageCount
                    // would fail on the unboxing cast.
                    HashMap<String,Object> hashMap = (HashMap<String, Object>) msg.obj;
                    Context context = (Context) hashMap.get("context");
                    String prodType = (String) hashMap.get("prodType");
                    String prodId = (String) hashMap.get("prodId");
                    String sizeId = (String) hashMap.get("sizeId");
                    String paperId = (String) hashMap.get("paperId");
                    String specId = (String) hashMap.get("specId");
                    int minPageCount = (int) hashMap.get("minPageCount");
                    ArrayList<PhotoObject> photoObjectList = (ArrayList<PhotoObject>) hashMap.get("photoList");

                    // isCreate is true here, so getFormat queues the create step once the
                    // templates are stored.
                    getFormat(context,prodType,prodId,sizeId,paperId,specId,minPageCount,photoObjectList,true);
                    break;
                }
                case createPhotoprintFlag:{
                    HashMap<String,Object> hashMap = (HashMap<String, Object>) msg.obj;
                    Context context = (Context) hashMap.get("context");
                    String prodType = (String) hashMap.get("prodType");
                    String prodId = (String) hashMap.get("prodId");
                    String sizeId = (String) hashMap.get("sizeId");
                    String paperId = (String) hashMap.get("paperId");
                    String specId = (String) hashMap.get("specId");
                    int minPageCount = (int) hashMap.get("minPageCount");
                    ArrayList<PhotoObject> photoObjectList = (ArrayList<PhotoObject>) hashMap.get("photoList");
                    createPhotoprintToDataBase(context,prodType,prodId,sizeId,paperId,specId,minPageCount,photoObjectList);
                    break;
                }
                case faceDetectFlag:{
                    HashMap<String,Object> hashMap = (HashMap<String, Object>) msg.obj;
                    String workId = (String) hashMap.get("workId");
                    Context context = (Context) hashMap.get("context");

                    // Replaces the dialog left by createPhotoprintToDataBase with a new one, whose
                    // message faceDetectWithPhotoPrint updates with progress counts.
                    CustomProgress.disms();
                    CustomProgress.show(context,"处理图片",false,false,null);
                    dialogMessage = (TextView) CustomProgress.dialog.findViewById(R.id.TextView_custom_dialog_message);;
                    // Detection runs on its own thread so this handler's thread stays free; that
                    // thread reports back by sending finishFlag.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            faceDetectWithPhotoPrint(workId,context);
                        }
                    }).start();
                    break;
                }
                case finishFlag:{
                    HashMap<String,Object> hashMap = (HashMap<String, Object>) msg.obj;
                    String workId = (String) hashMap.get("workId");
                    Context context = (Context) hashMap.get("context");
                    // The cast only works when the chain was started with an Activity context.
                    Activity activity = (Activity) context;
                    // The overview screen gets the new workId and isCreate=true, and
                    // FinishPushGalleryEvent is then posted for any EventBus subscribers.
                    Intent  intent = new Intent(activity, PhotoprintOverviewActivity.class);
                    intent.putExtra("workId",workId);
                    intent.putExtra("isCreate",true);
                    activity.startActivity(intent);
                    EventBus.getDefault().post(new FinishPushGalleryEvent());
                    break;
                }
            }
        }
    };

    /*************************************根据用户选择创建图集*************************************/

    /**
     * 从创建开始，到存储进数据库
     * @param context 活动上下文
     * @param prodType 产品类型
     * @param prodId 产品id
     * @param sizeId 尺寸id
     * @param photoObjectList 创建需要的图片
     * @param paperId 材质id
     */

    public static void createPhotoPrint(Context context,String prodType, String prodId, String sizeId, String paperId, String specId, int minPageCount, ArrayList<PhotoObject> photoObjectList ){

        /*获得模板，返回给处理队列，创建图集*/
        HashMap<String,Object> infos = createMessageHashMap(context,prodType,prodId,sizeId,paperId,specId,minPageCount,photoObjectList);
        // Returns at once; the creation then proceeds through handler messages and network
        // callbacks with its own dialogs and toasts, so the caller gets no result.
        Message message = Message.obtain(createHandler,getFormatFlag,infos) ;
        createHandler.sendMessage(message) ;
    }


    /**
     * Packs the creation inputs under the string keys that the getFormatFlag and
     * createPhotoprintFlag cases read back, with minPageCount boxed to Integer; getFormat rebuilds
     * the same map for the next step, so the keys must match in all three places.
     */
    private static HashMap<String, Object> createMessageHashMap(Context context, String prodType, String prodId, String sizeId, String paperId, String specId, int minPageCount, ArrayList<PhotoObject> photoObjectList) {
        HashMap<String,Object> infos = new HashMap<>() ;
        infos.put("context",context) ;
        infos.put("prodType",prodType) ;
        infos.put("prodId",prodId) ;
        infos.put("sizeId",sizeId) ;
        infos.put("paperId",paperId) ;
        infos.put("photoList",photoObjectList) ;
        infos.put("specId",specId);
        infos.put("minPageCount",minPageCount);
        return infos ;
    }

    /**
     * 获取创建需要的模板
     * @param context 会话指针
     * @param prodId 产品id
     * @param sizeId 尺寸id
     */
    private static void getFormat(Context context, String prodType, String prodId, String sizeId, String paperId, String specId, int minPageCount, ArrayList<PhotoObject> photoObjectList, Boolean isCreate){
        // The dialog shown here is dismissed on every callback outcome: network failure, empty
        // template list, non-200 reply or bad JSON.
        CustomProgress.show(context,"获取模版",false,false,null);
        Activity activity = (Activity) context ;
        try {
            // Request body is {"prodId":..., "sizeId":...}; paperId and specId are not sent and
            // are only carried on to the create step.
            JSONObject jsonObject = new JSONObject() ;
            jsonObject.put("prodId",prodId) ;
            jsonObject.put("sizeId",sizeId) ;

            NetworkApi.getTemplate(jsonObject.toString(), new NetworkFrame.Callback() {
                @Override
                protected void onFailure(IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,"网络请求失败",Toast.LENGTH_SHORT).show();
                            CustomProgress.disms();
                        }
                    });
                }

                @Override
                protected void onResponse(int status, JSONObject responseJson) {
                    try {
                        // msg is read before the status check, so a reply without a msg field goes
                        // to the JSONException handler even when both codes are 200.
                        String msg = responseJson.getString("msg");
                        // Both the HTTP status and the body code must be 200.
                        if (status == 200 && responseJson.getInt("code") == 200) {
                            JSONArray dataArray = responseJson.getJSONArray("data");
                            if (dataArray.length() > 0) {
                                // The whole template array is stored as one JSON string before the
                                // create step is queued, so it is in the database when that step
                                // runs.
                                PhotoprintDBManger photoprintDBManger = PhotoprintDBManger.getInstance(context) ;
                                photoprintDBManger.open() ;
                                photoprintDBManger.savePhotoprintTemplate(dataArray.toString()) ;
                                photoprintDBManger.close() ;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CustomProgress.disms();
                                    }
                                });

                                // When isCreate is false, only the stored templates are refreshed.
                                if (isCreate){
                                    HashMap<String,Object> infos = createMessageHashMap(context,prodType,prodId,sizeId,paperId,specId,minPageCount,photoObjectList) ;
                                    Message message = Message.obtain(createHandler,createPhotoprintFlag,infos) ;
                                    createHandler.sendMessage(message) ;
                                }

                            } else {
                                // An empty template list is raised as a JSONException so it ends
                                // in the same toast as unparsable template data.
                                throw new JSONException("无模板数据") ;
                            }
                        } else {
                            // Non-200 status or code: the server's msg is shown as the toast.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                                    CustomProgress.disms();
                                }
                            });
                        }

                    }catch (JSONException e){
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,"模版数据异常",Toast.LENGTH_SHORT).show();
                                CustomProgress.disms();
                            }
                        });
                    }
                }
            });
        }catch (JSONException e){
            // Only reached if building the request JSON fails; no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * 创建图集信息保存
     * @param context 会话指针
     * @param prodId 产品id
     * @param sizeId 尺寸id
     * @param photoObjectList 创建需要的图片
     * @param paperId 材质id
     */
    private static void createPhotoprintToDataBase(Context context,String prodType, String prodId, String sizeId, String paperId, String specId, int minPageCount, ArrayList<PhotoObject> photoObjectList){
        // A Photoprint is built locally from the selection, wrapped by createOrderInfo as
        // {"works":[...]}, and posted with the uid from SharedPreferencesUtil; the server's
        // returned work, not this local one, is what gets stored.
        CustomProgress.show(context,"创建中",false,false,null);
        Activity activity = (Activity) context ;
        Photoprint photoprint = new Photoprint(context,prodType,prodId,sizeId,paperId,specId,minPageCount,photoObjectList) ;
        String orderInfo = createOrderInfo(photoprint).toString() ;
        NetworkApi.createWork(SharedPreferencesUtil.INSTANCE.getUid(),orderInfo, new NetworkFrame.Callback() {
            @Override
            protected void onFailure(IOException e) {
                Log.e(TAG,"createPhotoprintToDataBase Failure: " + e) ;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context,"网络请求失败",Toast.LENGTH_SHORT).show();
                        CustomProgress.disms();
                    }
                });
            }

            @Override
            protected void onResponse(int status, JSONObject responseJson) {
                try {
                    // A non-200 status or code and an empty works array are all raised as
                    // JSONException, so each failure here ends in one toast and a dismissed
                    // dialog.
                    if (status == 200 && responseJson.getInt("code") == 200) {
                        JSONObject dataObject = responseJson.getJSONObject("data");
                        JSONArray worksArray = dataObject.getJSONArray("works");
                        if (worksArray.length() > 0) {
                            // Only index 0 is read, which matches the single work sent in the
                            // request; a reply with no works is handled as bad data.
                            String jsonPhotoprint = ((JSONObject) worksArray.get(0)).toString();
                            // The server's copy supplies the workId used by the upload,
                            // face-detect and finish steps.
                            Photoprint photoprint = new Photoprint(jsonPhotoprint);
                            /*存储到本地数据库*/
                            PhotoprintDBManger photoprintDBManger = PhotoprintDBManger.getInstance(context);
                            photoprintDBManger.open();
                            // Saved to both the photoprint table and the shared work store through
                            // WorkTool, the same pair of writes as
                            // addOrUpdatePhotoprintToDataBase.
                            photoprintDBManger.addOrUpdatePhotoPrint(photoprint);
                            photoprintDBManger.close();
                            WorkTool.INSTANCE.insertOrUpdatePhotoPrint(context,photoprint);
                            /*创建完成后，进行自动修正，并进入overview界面*/
                            HashMap<String,Object> infos = new HashMap<>() ;
                            infos.put("workId",photoprint.getWorkId()) ;
                            infos.put("context",context) ;

                            // Runs before the face-detect message is sent; if it throws
                            // JSONException, face detection is never queued and the error toast is
                            // shown instead.
                            uploadDownloadInfos(context, photoObjectList, photoprint.getWorkId());
                            Message message = Message.obtain(createHandler,faceDetectFlag,infos) ;
                            createHandler.sendMessage(message) ;
                        } else {
                            throw new JSONException("无作品数据") ;
                        }
                    } else {
                        throw new JSONException("创建失败") ;
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,"创建数据异常",Toast.LENGTH_SHORT).show();
                            CustomProgress.disms();
                        }
                    });
                }
            }
        });
    }


    /*************************************构成JSON格式*****************************************/

    /** create Json Order Info
     */

    private static JSONObject createOrderInfo(Photoprint photoprint){
        // Wraps the single work as {"works":[work]}; the catch only satisfies put's checked
        // exception.
        JSONObject orderObject = new JSONObject() ;
        JSONArray workArray = new JSONArray() ;
        workArray.put(photoprint.createJsonPhotoprint()) ;
        try {
            orderObject.put("works",workArray) ;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return orderObject ;
    }


    /*************************************在图集中添加图片*****************************************/
    /**
     * 更新图集，在图集中添加照片
     * @param context 会话指针
     * @param photoprint 图集
     * @param photoObjectList 创建需要的图片
     */
    public static void insertPhotoToPhotoprint(Context context, Photoprint photoprint,ArrayList<PhotoObject> photoObjectList) {
        // The default template for the work's prodId and sizeId is used for every new page.
        CustomProgress.show(context,"添加中",false,false,null);
        PhotoprintDBManger photoprintDBManger = PhotoprintDBManger.getInstance(context) ;
        photoprintDBManger.open() ;
        PhotoprintTemplate template = photoprintDBManger.findPhotoprintDefaultTemplateByProdIdAndSizeId(photoprint.getProdId(),photoprint.getSizeId()) ;
        photoprintDBManger.close() ;
        // Each page is inserted at index 0, so new pages come before the existing ones in reverse
        // order: photos A, B, C give pages C, B, A, then the old pages.
        for (int i = 0 ; i < photoObjectList.size() ; i ++){
            PhotoObject photoObject = photoObjectList.get(i) ;
            Photoprint.PrintObject printObject = new Photoprint.PrintObject(context,template,photoObject,photoprint.getVersion(),true);
            photoprint.getPrintObjectList().add(0, printObject);
        }

        Activity activity = (Activity) context ;
        // userId comes from the "uid" entry of the "data" preferences file, not from
        // SharedPreferencesUtil as in createPhotoprintToDataBase.
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);

        // The whole work, old and new pages, is sent as orderInfo with its workId; the server's
        // reply is what replaces the stored copy.
        String orderInfo = createOrderInfo(photoprint).toString() ;
        FormBody requestBoddy = new FormBody.Builder()
                .add("consumerKey","YOUR_CONSUMER_KEY")
                .add("consumerSecret","YOUR_CONSUMER_SECRET")
                .add("versionName", MyApplication.versionName)
                .add("userId", sp.getString("uid", ""))
                .add("workId", photoprint.getWorkId())
                .add("orderInfo", orderInfo)
                .build() ;

        Request request = new Request.Builder()
                .url(MIMO.INSERTPHOTOPRINT_URL)
                .post(requestBoddy)
                .build();
        // OkHttp runs enqueue callbacks off the main thread, so every dialog, toast and event
        // below is posted with runOnUiThread.
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG,"insertPhotoToPhotoprint Failure: " + e) ;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The "insertPhotoToPhotoprint" string event is posted in the failure path
                        // and both response paths, so subscribers hear back whatever the outcome.
                        EventBus.getDefault().post("insertPhotoToPhotoprint") ;
                        Toast.makeText(context,"网络请求失败",Toast.LENGTH_SHORT).show();
                        CustomProgress.disms();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A body that is not JSON or lacks code or msg goes to the JSONException
                    // handler.
                    JSONObject responseObject = new JSONObject(response.body().string());
                    int code = responseObject.getInt("code") ;
                    String msg = responseObject.getString("msg");
                    // Only the body code is checked here, not the HTTP status; with any other code
                    // nothing is stored but msg is still shown.
                    if(code == 200){
                        JSONObject dataObject = responseObject.getJSONObject("data");
                        JSONArray worksArray = dataObject.getJSONArray("works");
                        if (worksArray.length() > 0){
                            String jsonPhotoprint = ((JSONObject) worksArray.get(0)).toString();
                            // This local photoprint shadows the parameter; the reply is stored,
                            // while the parameter keeps the in-memory pages added before the
                            // request.
                            Photoprint photoprint = new Photoprint(jsonPhotoprint);
                            /*存储到本地数据库*/
                            PhotoprintDBManger photoprintDBManger =PhotoprintDBManger.getInstance(context);
                            photoprintDBManger.open();
                            photoprintDBManger.addOrUpdatePhotoPrint(photoprint);
                            photoprintDBManger.close();
                            WorkTool.INSTANCE.insertOrUpdatePhotoPrint(context,photoprint);

                            // A JSONException thrown here is caught below, after the work has
                            // already been saved.
                            uploadDownloadInfos(context, photoObjectList, photoprint.getWorkId());
                        }

                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                            CustomProgress.disms();
                            EventBus.getDefault().post("insertPhotoToPhotoprint") ;

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post("insertPhotoToPhotoprint") ;
                            Toast.makeText(context,"添加数据异常",Toast.LENGTH_SHORT).show();
                            CustomProgress.disms();
                        }
                    });
                }
            }
        });


    }



    /*************************************删除图集*****************************************/
    /**
     * 删除一个图集，包括本地数据库删除，预览恢复文件删除
     * @param context 会话指针
     * @param workId 图集workId
     */
    public static void deletePhotoprintWithWorkId(Context context,String workId){
        // Both stores are cleared: the photoprint table through PhotoprintDBManger and the shared
        // work table through MimoDBManager.
        PhotoprintDBManger photoprintDBManger = PhotoprintDBManger.getInstance(context) ;
        photoprintDBManger.open() ;
        Photoprint photoprint = photoprintDBManger.findPhotoprintWithWorkId(workId) ;
        photoprintDBManger.deletePhotoPrint(photoprint) ;
        photoprintDBManger.close() ;
        MimoDBManager.Companion.getInstance(context).deleteWorkByWorkId(workId);
        // getPhotoprintPreviewFolderPath creates the folder if missing and returns null only when
        // that fails; for workId 42 it gives .../mimo/preview/42/normal, whose parent
        // .../mimo/preview/42 is removed with all its contents.
        String workPreviewFolderPath = getPhotoprintPreviewFolderPath(context,photoprint.getWorkId());
        if (workPreviewFolderPath != null){
            File file = new File(workPreviewFolderPath).getParentFile() ;
            if (file.exists()){
                deleteFile(file);
            }
        }
    }

    /**
     * Depth-first: children are deleted before their directory, since File.delete removes only
     * empty directories.
     */
    private static void deleteFile(File file){
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]) ;
            }
            file.delete() ;
        } else {
            if (file.exists()) {
                file.delete() ;
            }else {
                file.delete() ;
            }
        }
    }

    /**
     * 删除一页图集，包括预览恢复文件删除，数据库列表删除
     * @param context 会话指针
     * @param photoprint 图集
     * @param printObject 图页
     */

    public static void deletePrintObjectInPhotoprint(Context context,Photoprint photoprint,Photoprint.PrintObject printObject){
        // Removes the page's preview file and drops the page from the in-memory list only; saving
        // the work is left to the caller.
        String printObjectPreviewFilePath = printObject.getPrintObjectPreviewFilePath(context,photoprint.getWorkId()) ;
        File file = new File(printObjectPreviewFilePath);
        if (file.exists()){
            file.delete() ;
        }
        photoprint.getPrintObjectList().remove(printObject) ;
    }

    /**
     * Deletes each page's preview file, then drops the pages with one removeAll, which removes
     * every list entry equal to any given page; the work is not saved here, checkPhotosExist does
     * that next.
     */
    public static void deletePrintObjectsInPhotoprint(Context context,Photoprint photoprint,ArrayList<Photoprint.PrintObject> printObjects){
        for (Photoprint.PrintObject printObject : printObjects){
            String printObjectPreviewFilePath = printObject.getPrintObjectPreviewFilePath(context,photoprint.getWorkId()) ;
            File file = new File(printObjectPreviewFilePath);
            if (file.exists()){
                file.delete() ;
            }
        }
        photoprint.getPrintObjectList().removeAll(printObjects) ;
    }

    /*************************************查找图集数据*****************************************/
    /**
     * 查找全部图集
     * @param context 会话指针
     * @return 返回ArrayList <Photoprint> 类型图集列表
     */

    public static ArrayList<Photoprint> findAllPhotoprint(Context context){
        // Each lookup opens the manager, reads, and closes it before returning the result.
        PhotoprintDBManger photoprintDBManger = PhotoprintDBManger.getInstance(context) ;
        photoprintDBManger.open() ;
        ArrayList<Photoprint> list = photoprintDBManger.findAllPhotoprint() ;
        photoprintDBManger.close() ;
        return list ;
    }

    /**
     * 根据图集workId查找一个图集
     * @param context 会话指针
     * @param workId 图集workId
     *
     * @return 返回一个图集对象
     */

    public static Photoprint findPhotoprintWithWorkId(Context context,String workId){
        PhotoprintDBManger photoprintDBManger = PhotoprintDBManger.getInstance(context) ;
        photoprintDBManger.open() ;
        Photoprint photoprint = photoprintDBManger.findPhotoprintWithWorkId(workId) ;
        photoprintDBManger.close() ;
        return photoprint ;
    }

    /**
     * 获得图集预览文件的保存路徑
     * @param context 会话指针
     * @param workId 图集id
     * @return 返回工作folder的路徑
     */

    public static String getPhotoprintPreviewFolderPath(Context context,String workId){
        // Path is <root>/mimo/preview/<workId>/normal, where root is external storage when
        // mounted; for workId 42 that is <external>/mimo/preview/42/normal.
        String path = null ;
        String folderPath = "mimo/preview/" + workId + "/" + "normal" ;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            path = Environment.getExternalStorageDirectory().toString() + "/" + folderPath;
        } else {
            // Without mounted external storage the same per-work layout is used under the app's
            // files directory.
            path = context.getFilesDir().getAbsolutePath() + "/" + folderPath ;
        }
        // The directory is created here, so callers get an existing folder or null; null comes
        // back only when it is missing and mkdirs fails.
        File file = new File(path) ;
        Boolean dirExist = file.exists() ;
        if (!dirExist){
            dirExist = file.mkdirs() ;
        }
        if (!dirExist){
            path = null ;
            Log.e(TAG,"getPhotoprintPreviewFolderPath: 文件夹不存在且创建失败") ;
        }
        return path ;
    }


    /*************************************检查源文件是否合法*****************************************/
    /**
     * 检查源文件是否存在，若不存在则删除对应页，并更新到数据库
     * @param context 会话指针
     * @param workId 图集id
     *
     * @return 图集合法，返回true，否则返回false
     */
    public static boolean checkPhotosExist(Context context,String workId){
        boolean isExist = true ;
        Photoprint photoprint = findPhotoprintWithWorkId(context,workId) ;
        // checkPhotoExist gives the indexes of pages whose source files are gone.
        ArrayList<Integer> wrongIndexList = photoprint.checkPhotoExist() ;

        if (wrongIndexList.size() > 0){
            isExist = false ;
            // Pages are collected by index before anything is removed, so removal cannot shift
            // indexes still to be read: with 5 pages and indexes [1, 3], pages 1 and 3 are
            // gathered, then removed, leaving 3.
            ArrayList<Photoprint.PrintObject> deletedObjects = new ArrayList<>() ;
            for (Integer index : wrongIndexList){
                deletedObjects.add(photoprint.getPrintObjectList().get(index)) ;
            }
            deletePrintObjectsInPhotoprint(context,photoprint,deletedObjects);
            // The trimmed work is saved at once, so a false result means missing pages were found
            // and already removed and stored.
            addOrUpdatePhotoprintToDataBase(context,photoprint);
        }
        return isExist ;
    }

    /*************************************添加更新图集到数据库*****************************************/
    /**
     * 添加更新图集到数据库
     * @param context 会话指针
     * @param photoprint 图集对象
     */
    public static void addOrUpdatePhotoprintToDataBase(Context context,Photoprint photoprint){
        // Writes to both the photoprint table and the shared work store through WorkTool so the
        // two stay in step.
        PhotoprintDBManger photoprintDBManger = PhotoprintDBManger.getInstance(context) ;
        photoprintDBManger.open() ;
        photoprintDBManger.addOrUpdatePhotoPrint(photoprint) ;
        photoprintDBManger.close() ;
        WorkTool.INSTANCE.insertOrUpdatePhotoPrint(context,photoprint);
    }

    //upload and download data
    private static void uploadDownloadInfos(Context activity, ArrayList<PhotoObject> photoObjectList, String workId) throws JSONException {
        // userId is parsed from the "uid" string, so it must be numeric; the request itself
        // carries SharedPreferencesUtil's uid.
        SharedPreferences sp_data = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        int userId = Integer.parseInt(sp_data.getString("uid",""));
        String uploadDataJsonString = getUploadDataJsonString(photoObjectList, workId, userId);
        // "none" is the value getUploadDataJsonString returns when no photo has a file_uri; then
        // no request is made.
        if(!uploadDataJsonString.equals("none")){
            NetworkApi.uploadDownloadData(uploadDataJsonString, SharedPreferencesUtil.INSTANCE.getUid(), "2", new NetworkFrame.Callback() {
                // The outcome is only logged; creation and insertion neither wait for nor depend
                // on this upload.
                @Override
                protected void onFailure(IOException e) {
                    LogUtils.e("PhtotoprintTool","Upload downloadData failed.");
                }

                @Override
                protected void onResponse(int status, JSONObject responseJson) {
                    try {
                        if(status == 200){
                            LogUtils.d("PhtotoprintTool","onSuccess: upload downloadInfo suceeded: " + uploadDataJsonString);
                        }else {
                            LogUtils.e("PhtotoprintTool","Upload downloadData failed.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds {"uploadData":[...]} with one entry per photo whose download info has a file_uri key,
     * skipping the rest. downloadData goes in as a JSON string, not a nested object, and workId is
     * parsed to int, so it must be numeric. E.g. three photos, two with file_uri, give two
     * entries, each with md5Key, downloadData, workId and userId.
     */
    public static String getUploadDataJsonString(ArrayList<PhotoObject> photoObjectList, String workId, int userId) throws JSONException {
        JSONObject returnObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for(PhotoObject photoObject : photoObjectList){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("md5Key", photoObject.getMd5());
            jsonObject.put("downloadData", photoObject.getDownloadInfo().toString());
            jsonObject.put("workId",Integer.parseInt(workId));
            jsonObject.put("userId",userId);
            if(photoObject.getDownloadInfo().has("file_uri")){
                jsonArray.put(jsonObject);
            }
        }
        if(jsonArray.length()!=0){
            returnObject.put("uploadData",jsonArray);
            return returnObject.toString();
        }
        return "none";
    }


    /*************************************人脸识别*****************************************/

    private static void faceDetectWithPhotoPrint(String workId,Context context){
        // Runs on the thread started by the faceDetectFlag case, so each dialog update goes
        // through runOnUiThread.
        Activity activity = (Activity) context ;

        // A one-entry map of workId to type "2" is passed, and the result for that workId is
        // picked from the returned map.
        HashMap<String,String> workIdAndTypeMap = new HashMap<>() ;
        workIdAndTypeMap.put(workId,"2");
        WorkFaceDetectResult resultMap = (WorkFaceDetectResult) FaceRecognitionUtil.INSTANCE.getDetectResultWithWorks(context, workIdAndTypeMap, new FaceRecognitionUtil.FDProgressListener() {
            @Override
            public void onProgress(int allNeedDetectNum, int faceDetectedNum) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress text shows processed over total, e.g. 3 of 10 images gives
                        // (3/10).
                        CustomProgress.dialog.setMessage("正在处理图片(" + faceDetectedNum + "/" + allNeedDetectNum + ")");
                    }
                });
            }
        }).get(workId);

        // The listener ignores progress; only the returned flag is used.
        Boolean fixSuccess = resultMap.autoFixWork(context, new WorkFaceDetectResult.FixProgressListener() {
            @Override
            public void onProgress(int allNeedFixingNum, int fixingNum) {

            }
        });
        if(fixSuccess){
            LogUtils.d(TAG,"自动修正成功") ;

            // The work is reloaded through WorkTool after autoFixWork, then saved to both stores
            // before its preview is drawn.
            Photoprint photoprint = WorkTool.INSTANCE.findPhotoPrintByWorkId(context,workId);

            addOrUpdatePhotoprintToDataBase(context,photoprint);

            // Works with more than 30 pages get a partial preview with 15 passed in, and smaller
            // ones the full preview: 31 pages takes the partial path, 30 the full one.
            if (photoprint.getPrintObjectList().size() > 30){
                photoprint.drawAndSavePartOfPhotoprintPreview(context,15);
            }else {
                photoprint.drawAndSavePhotoprintPreview(context);
            }
        }else{
            LogUtils.d(TAG,"自动修正失败") ;
        }
        // finishFlag is sent whether autoFixWork succeeded or not, so the overview opens after a
        // failed correction too.
        HashMap<String,Object> infos = new HashMap<>() ;
        infos.put("workId",workId) ;
        infos.put("context",context) ;
        Message message = Message.obtain(createHandler,finishFlag,infos) ;
        createHandler.sendMessage(message) ;

        // The dismiss is posted to the UI thread separately from the finish message sent to
        // createHandler.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomProgress.disms();
            }
        });
    }


}
