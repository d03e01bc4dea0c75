package com.mellebex.xiaomi.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.activity.BaseActivity;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.common.MIMO;
import com.mellebex.xiaomi.common.bean.OrderItem;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import com.mellebex.xiaomi.util.Utils;

import java.io.File;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 照片和工作上传相关
 */
public class UpLoadService extends Service {
    /**
     * Static, so allowing uploads over mobile data applies to every instance of the service.
     */
    public static boolean no_wlan_upload = false;
    //保存照片的文件数组

    private List<MdFile> upLoadFile;
    private ArrayList<PhotoBook> photoBookArrayList;
    //这是保存每个照片信息的workId，MD5和名字的对象
    class MdFile {
        public String workId;
        public File file;
        public String mD5;
        public String name;

        public String getWorkId() {
            return workId;
        }

        public void setWorkId(String workId) {
            this.workId = workId;
        }

        public MdFile() {
        }

        public MdFile(File file, String md5, String name) {
            this.file = file;
            mD5 = md5;
            this.name = name;
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public String getmD5() {
            return mD5;
        }

        public void setmD5(String mD5) {
            this.mD5 = mD5;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "MdFile{" +
                    "file=" + file +
                    ", mD5='" + mD5 + '\'' +
                    ", name='" + name + '\'' +
                    ", wordId='" + workId + '\'' +
                    '}';
        }
    }
    //数据缓存
    private SharedPreferences sp;
    //判断照片是否上传完毕
    private boolean isAllPhotoUpload = false;
    // 自定义的application
    private MyApplication application;
    private ArrayList<String> mMd5list;
    //这是所有照片MD5的数据（json格式）
    private JSONArray photoMD5;
    //检查照片是否上传
    private Map<String, Boolean> isUpload;
    //获取本地路径和md5拼接的数据
    private AsyncTask<Void, Void, Void> dataTask;
    //已上传的照片计数
    static int count = 0;

    //是否有照片丢失
    private boolean isNull;
    private StringBuffer notfoundstr;
    //上一本缺失照片的书的序号
    private int old = -1;
    //是否继续上传
    public boolean isContinueUpload = true;
    //是否显示提示
    public boolean isShow = false;
    //是否从购物车跳转上传
    public boolean isCart = true;

    @Override
    public void onCreate() {
        super.onCreate();
        sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        application = (MyApplication) getApplicationContext();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned for each bind. Every binder hands back this same service
        // instance.
        return new MyBind();
    }

    public class MyBind extends Binder {
        public UpLoadService getService() {
            return UpLoadService.this;
        }
    }

    //直接上传指定照片
    public void setSecretlyUpLoadData(final List<String> photos, final String workId) {
        // isCart false makes a finished check broadcast MIMO.GG instead of OKUPLOAD.
        isCart = false;
        photoMD5 = new JSONArray();
        upLoadFile = new ArrayList<>();
        dataTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                //获取图片的路径和md5值（判断上传是否成功）

                for (int i = 0; i < photos.size(); i++) {
                    // A file must both exist and pass Utils.isValidBmp. Files that fail are
                    // skipped silently here, with no missing-photo report, unlike setUpLoadData.
                    if (Utils.checkFileExists(photos.get(i))) {
                        if (Utils.isValidBmp(photos.get(i))) {
                            MdFile mdFile = new MdFile();
                            File file = new File(photos.get(i));
                            mdFile.setFile(file);
                            String md5 = Utils.getMd5ByFile(file);
                            // photoMD5 and upLoadFile are filled in the same order. frontInspect
                            // matches the two by hash value, not by position.
                            photoMD5.put(md5);
                            mdFile.setmD5(md5);
                            mdFile.setName(file.getName());
                            mdFile.setWorkId(workId);
                            upLoadFile.add(mdFile);
                        }
                    }

                }
                // Uploading is turned back on before frontInspect runs, so a stop caused by an
                // earlier error or by onDestroy does not block this new batch.
                isContinueUpload = true;
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                frontInspect();
            }
        };
        dataTask.execute();
    }

    //添加购物车后，逐本书上传
    public void setUpLoadData(final List<OrderItem> orderItems) {
        // Each call starts a fresh hash list and queue, so files left queued from an earlier call
        // are dropped.
        photoMD5 = new JSONArray();
        upLoadFile = new ArrayList<>();
        dataTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                //获取图片的路径和md5值（判断上传是否成功）
                Gson gson = new Gson();
                notfoundstr = new StringBuffer();
                isNull = false;
                old = -1;
                for (int i = 0; i < orderItems.size(); i++) {
                    // Each OrderItem holds its book layout as JSON in mXmlText, which is parsed
                    // into a PhotoBook to collect its image file names.
                    PhotoBook photoBook = gson.fromJson(orderItems.get(i).mXmlText, PhotoBook.class);
                    //获取md5list
                    ArrayList<String> filenames = getMd5List(photoBook);
                    for (int j = 0; j < filenames.size(); j++) {
                        if (Utils.checkFileExists(filenames.get(j))) {
                            if (Utils.isValidBmp(filenames.get(j))) {
                                MdFile mdFile = new MdFile();
                                File file = new File(filenames.get(j));
                                mdFile.setFile(file);
                                String md5 = Utils.getMd5ByFile(file);
                                photoMD5.put(md5);
                                mdFile.setmD5(md5);
                                mdFile.setName(file.getName());
                                // The work id comes from the order item, so each photo is uploaded
                                // under the book that uses it.
                                mdFile.setWorkId(String.valueOf(orderItems.get(i).mWorkid));
                                upLoadFile.add(mdFile);
                            }
                        } else {
                            // Missing pages are gathered into one message. The first miss of a
                            // book adds "第n本:" with the book number starting at 1, and further
                            // misses in the same book add only ",第j页". For example, misses at book
                            // 0 page 2, book 0 page 5 and book 2 page 1 give
                            // "第1本:第2页,第5页,第3本:第1页". The page index j counts from 0 in the
                            // flattened file list, not by printed page.
                            if (i == old) {
                                notfoundstr.append(",第" + j + "页");
                            } else {
                                if (old == -1) {
                                    notfoundstr.append("第" + (i + 1) + "本:" + "第" + j + "页");
                                } else {
                                    notfoundstr.append("," + "第" + (i + 1) + "本:" + "第" + j + "页");
                                }
                            }
                            // Records the book index of the last miss, so the next miss in the
                            // same book is appended without repeating the book label.
                            old = i;
                            isNull = true;
                        }
                    }
                }
                isContinueUpload = true;
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // If any file was missing, nothing is checked or uploaded. Only the LOSE broadcast
                // with the page list is sent.
                if (!isNull) {
                    frontInspect();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("MSG", notfoundstr.toString() + "照片在相册中丢失，请检查作品");
                    intent.setAction(MIMO.LOSE);
                    sendBroadcast(intent);
                }
            }
        };
        dataTask.execute();
    }


    //检查图片是否传完
    public void frontInspect() {
        String path = MIMO.BETAURL + "XiaoMiUserCenter/CheckPhotoIsUploaded";
        RequestParams params = new RequestParams(path);
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        params.addBodyParameter("user_id", sp.getString("uid", ""));
        // The server gets the whole hash list as one JSON array string and answers with
        // UniqueValue and IsUploaded for each entry.
        params.addBodyParameter("photoList", photoMD5.toString());
        params.setCancelFast(true);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject job = new JSONObject(s);
                    boolean isSuccess = job.getBoolean("Success");
                    String msg = job.getString("Msg");
                    Log.e("图片是否上传完毕", s);
                    if (isSuccess) {
                        JSONArray data = job.getJSONArray("Data");
                        isUpload = new HashMap<>();
                        //解析每张照片的状态
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            String md5 = jsonObject.getString("UniqueValue");
                            boolean isUploadPhoto = jsonObject.getBoolean("IsUploaded");
                            isUpload.put(md5, isUploadPhoto);
                        }
                        //对比已经上传过的图片和要上传的图片
                        for (int i = photoMD5.length() - 1; i >= 0; i--) {
                            //如果是上传过的图片
                            if (isUpload.get(photoMD5.get(i))) {
                                //在所有上传图片集合中剔除所有上传过的图片
                                for (int j = upLoadFile.size() - 1; j >= 0; j--) {
                                    // Removal runs from the end of upLoadFile so that removing
                                    // index j does not shift the entries still to be checked.
                                    if (upLoadFile.get(j).getmD5().equals(photoMD5.get(i))) {
                                        //上传list移除上传
                                        upLoadFile.remove(j);
                                    }
                                }
                            }
                        }
                        //判断有没有需要上传的图片，如果有调用立即上传的接口，如果没有照片需要上传，则直接结束本次上传
                        if (upLoadFile.size() > 0) {
                            Intent intent = new Intent();
                            intent.putExtra("all_count", upLoadFile.size());
                            intent.setAction(MIMO.SET_UP);
                            sendBroadcast(intent);
                            if (isShow) {
                                Toast.makeText(UpLoadService.this, getResources().getString(R.string.toast_text39), Toast.LENGTH_SHORT).show();
                            }
                            upLoadPhoto();
                        } else {
                            // When everything is already on the server, no upload happens and
                            // completion is broadcast at once.
                            Intent intent = new Intent();
                            if (isCart) {
                                intent.setAction(application.OKUPLOAD);
                            } else {
                                intent.setAction(MIMO.GG);
                            }
                            sendBroadcast(intent);
                        }
                    } else {
                        if (isShow) {
                            Toast.makeText(UpLoadService.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a failed check the request is sent again at once, as long as a network is
                // reported. With no network the retry chain ends quietly.
                if (BaseActivity.isNetworkAvailable(UpLoadService.this)) {
                    frontInspect();
                }
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    //上传照片
    public void upLoadPhoto() {
        if (BaseActivity.isNetworkAvailable(UpLoadService.this)) {
            //是否连接至wifi？
            if (Utils.isWifi(UpLoadService.this)) {

                if (isContinueUpload) {
                    //上传成功后移除数据
                    if (upLoadFile.size() > 0) {
                        // Only the head of the queue is sent. The next upload starts from the
                        // success callback, so at most one photo request from this method is in
                        // flight at a time.
                        final MdFile mdFile = upLoadFile.get(0);

                        RequestParams params = new RequestParams(MIMO.BETAURL + "XiaoMiUserCenter/UploadPhoto");
                        // xUtils 3.8 sends a file part only in a multipart body it is asked for.
                        params.setMultipart(true);
                        params.addBodyParameter("path", mdFile.file);
                        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
                        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
                        params.addBodyParameter("oauth_token", sp.getString("token", ""));
                        params.addBodyParameter("user_id", sp.getString("uid", ""));
                        params.addBodyParameter("uniqueValue", mdFile.getmD5());
                        params.addBodyParameter("workId", mdFile.getWorkId());
                        params.addBodyParameter("fileName", mdFile.getName());
                        // The same field set is sent in both network branches. Any change to the
                        // request has to be made in both.
                        params.addBodyParameter("source", "3");
                        // The file's modification time is sent as local time in yyyy-MM-dd
                        // HH:mm:ss form, for example 2016-03-01 09:05:00.
                        params.addBodyParameter("fileLastModifyTime", getDateTime(mdFile.file.lastModified()));
                        params.addHeader("head", "android");
                        params.setCancelFast(true);
                        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                Log.e("上传的照片", s + mdFile.toString());
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    Boolean isSuccess = jsonObject.getBoolean("Success");
                                    if (isSuccess) {
                                        Intent intent = new Intent();
                                        intent.setAction(application.UPLOAD);
                                        // count is static, so it is shared by every instance of
                                        // the service and is never reset in this class. The value
                                        // sent is the total number of successes since the class
                                        // was loaded.
                                        intent.putExtra("count", "" + (++count));
                                        sendBroadcast(intent);
                                        // Removes by object identity rather than by index, because
                                        // the queue head may differ from mdFile by the time this
                                        // callback runs.
                                        upLoadFile.remove(mdFile);

                                        // When the last file is confirmed, ISUPLOAD is broadcast
                                        // and the chain stops. Otherwise the next head file is
                                        // sent.
                                        if (upLoadFile.size() == 0) {
                                            Intent mIntent = new Intent();
                                            mIntent.setAction(application.ISUPLOAD);
                                            sendBroadcast(mIntent);
                                        } else {
                                            //继续上传其他图片
                                            upLoadPhoto();
                                        }
                                    } else {
                                        // A reply with Success false stops the chain, as a failed
                                        // request on mobile data does, so the call below sends
                                        // nothing until a setUpLoadData or setSecretlyUpLoadData
                                        // pass restarts it.
                                        isContinueUpload = false;
                                        upLoadPhoto();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable throwable, boolean b) {
                                // Only a SocketException tells the user and broadcasts
                                // OFF_THE_NOT. Other errors are only logged, and the queue stays
                                // as it was.
                                if (throwable instanceof SocketException) {
                                    SocketException httpEx = (SocketException) throwable;
                                    String responseMsg = httpEx.getMessage();
                                    Toast.makeText(UpLoadService.this, getResources().getString(R.string.toast_text47), Toast.LENGTH_LONG).show();
                                    Log.e("网络错误", responseMsg);

                                    Intent intent = new Intent();
                                    intent.setAction(MIMO.OFF_THE_NOT);
                                    sendBroadcast(intent);
                                    //其他错误
                                } else {
                                    Log.e("未知错误", throwable.getMessage());
                                }
                            }

                            @Override
                            public void onCancelled(CancelledException e) {
                                Log.e("取消请求", "请求取消");
                            }

                            @Override
                            public void onFinished() {
                            }
                        });
                    }
                }
            } else if (!Utils.isWifi(UpLoadService.this) && no_wlan_upload) {
                if (isContinueUpload) {
                    //上传成功后移除数据
                    if (upLoadFile.size() > 0) {
                        final MdFile mdFile = upLoadFile.get(0);

                        RequestParams params = new RequestParams(MIMO.BETAURL + "XiaoMiUserCenter/UploadPhoto");
                        // xUtils 3.8 sends a file part only in a multipart body it is asked for.
                        params.setMultipart(true);
                        params.addBodyParameter("path", mdFile.file);
                        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
                        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
                        params.addBodyParameter("oauth_token", sp.getString("token", ""));
                        params.addBodyParameter("user_id", sp.getString("uid", ""));
                        params.addBodyParameter("uniqueValue", mdFile.getmD5());
                        params.addBodyParameter("workId", mdFile.getWorkId());
                        params.addBodyParameter("fileName", mdFile.getName());
                        params.addBodyParameter("source", "3");
                        params.addBodyParameter("fileLastModifyTime", getDateTime(mdFile.file.lastModified()));
                        params.addHeader("head", "android");
                        params.setCancelFast(true);
                        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                Log.e("上传的照片", s + mdFile.toString());
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    Boolean isSuccess = jsonObject.getBoolean("Success");
                                    if (isSuccess) {
                                        Intent intent = new Intent();
                                        intent.setAction(application.UPLOAD);
                                        intent.putExtra("count", "" + (++count));
                                        sendBroadcast(intent);
                                        upLoadFile.remove(mdFile);
                                        // In this mobile-data branch, upLoadPhoto is called again
                                        // even after the queue empties. That call ends without a
                                        // request because the size check fails.
                                        if (upLoadFile.size() == 0) {
                                            Intent mIntent = new Intent();
                                            mIntent.setAction(application.ISUPLOAD);
                                            sendBroadcast(mIntent);
                                        }
                                        //继续上传其他图片
                                        upLoadPhoto();
                                    } else {
                                        isContinueUpload = false;
                                        upLoadPhoto();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable throwable, boolean b) {
                                // A failed request on mobile data clears isContinueUpload, so
                                // later upLoadPhoto calls send nothing until a setUpLoadData or
                                // setSecretlyUpLoadData pass sets it back to true.
                                isContinueUpload = false;
                                if (throwable instanceof SocketException) {
                                    SocketException httpEx = (SocketException) throwable;
                                    String responseMsg = httpEx.getMessage();
                                    Toast.makeText(UpLoadService.this, getResources().getString(R.string.toast_text47), Toast.LENGTH_LONG).show();
                                    Log.e("网络错误", responseMsg);

                                    Intent intent = new Intent();
                                    intent.setAction(MIMO.OFF_THE_NOT);
                                    sendBroadcast(intent);
                                    //其他错误
                                } else {
                                    Log.e("网络错误", throwable.getMessage());
                                }
                            }

                            @Override
                            public void onCancelled(CancelledException e) {
                                Log.e("取消请求", "请求取消");
                            }

                            @Override
                            public void onFinished() {
                            }
                        });
                    }
                }
            } else {
                Intent intent = new Intent();
                intent.setAction(MIMO.OFF_WLAN);
                sendBroadcast(intent);
            }
        } else {
            Intent intent = new Intent();
            intent.setAction(MIMO.OFF_THE_NOT);
            sendBroadcast(intent);
        }

    }

    //检查图片上传
    public void inspectPhotoUpload() {
        String path = MIMO.BETAURL + "XiaoMiUserCenter/CheckPhotoIsUploaded";
        RequestParams params = new RequestParams(path);
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        params.addBodyParameter("user_id", sp.getString("uid", ""));
        params.addBodyParameter("photoList", photoMD5.toString());
        params.setCancelFast(true);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject job = new JSONObject(s);
                    boolean isSuccess = job.getBoolean("Success");
                    Log.e("图片是否上传完毕", s);
                    if (isSuccess) {
                        JSONArray data = job.getJSONArray("Data");
                        isUpload = new HashMap<>();
                        //解析每张照片的状态
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            String md5 = jsonObject.getString("UniqueValue");
                            boolean isUploadPhoto = jsonObject.getBoolean("IsUploaded");

                            isUpload.put(md5, isUploadPhoto);
                        }

                        isAllPhotoUpload = false;
                        // Scans from the last hash to the first. The first hash not yet uploaded
                        // stops the scan, and isAllPhotoUpload is set only when index 0 is reached
                        // with every hash uploaded.
                        for (int i = photoMD5.length() - 1; i >= 0; i--) {
                            String md5 = photoMD5.getString(i);
                            if (!isUpload.get(md5)) {//如果未上传完成
                                break;
                            } else {
                                if (i == 0 && isUpload.get(md5)) {//如果最后一张也等于true，则全部照片上传完成
                                    isAllPhotoUpload = true;
                                }
                            }
                        }

                        //如果所有照片上传完成
                        if (isAllPhotoUpload) {
                            Intent intent = new Intent();
                            if (isCart) {
                                intent.setAction(application.OKUPLOAD);
                            } else {
                                intent.setAction(MIMO.GG);
                            }
                            sendBroadcast(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(application.NOTUPLOAD);
                            sendBroadcast(intent);
                        }
                    } else {
                        // A reply with Success false, or any request error, repeats the whole
                        // check with no limit.
                        inspectPhotoUpload();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                inspectPhotoUpload();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Stops any further upload chaining from callbacks that arrive after the service is
        // destroyed, and marks the service as unbound in MyApplication.
        isContinueUpload = false;
        MyApplication.isBindUpLoadService = false;
        super.onDestroy();
    }

    //格式化时间
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private String getDateTime(long time) {
        Date date = new Date(time);
        return sdf.format(date);
    }

    //获取作品中所有图片的文件名（封面、扉页、内页、版权页）
    private ArrayList<String> getMd5List(PhotoBook photoBook) {
        // The list holds just one book. The outer loops run once each.
        photoBookArrayList = new ArrayList<>();
        mMd5list = new ArrayList<>();
        photoBookArrayList.add(photoBook);
        for (int i = 0; i < photoBookArrayList.size(); i++) {
            for (int j = 0; j < photoBookArrayList.get(i).getFront_cover().getImagebox_list().size(); j++) {
                // Image boxes with no image are skipped, so empty boxes add no entry and do not
                // count as missing.
                if (photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage() != null)
                    if (!photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage().equals("")) {
                        String fileName = photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage().getFileName();
                        mMd5list.add(fileName);
                    }
            }
        }
        for (int i = 0; i < photoBookArrayList.size(); i++) {
            for (int j = 0; j < photoBookArrayList.get(i).getTitle_page().getImagebox_list().size(); j++) {
                if (photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage() != null)
                    if (!photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage().equals("")) {
                        String fileName = photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage().getFileName();
                        mMd5list.add(fileName);
                    }
            }
        }
        for (int i = 0; i < photoBookArrayList.size(); i++) {
            for (int j = 0; j < photoBookArrayList.get(i).getPage_list().size(); j++) {
                for (int k = 0; k < photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().size(); k++) {
                    if (photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage() != null)
                        if (!photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage().equals("")) {
                            String fileName = photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage().getFileName();
                            mMd5list.add(fileName);
                        }
                }
            }
        }
        for (int i = 0; i < photoBookArrayList.size(); i++) {
            for (int j = 0; j < photoBookArrayList.get(i).getCopyright().getImagebox_list().size(); j++) {
                if (photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage() != null)

                    if (!photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage().equals("")) {
                        String fileName = photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage().getFileName();
                        mMd5list.add(fileName);
                    }
            }
        }
        return mMd5list;
    }

}
