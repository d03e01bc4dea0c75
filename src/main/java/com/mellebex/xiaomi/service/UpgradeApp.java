/*
 * Shows app-upgrade and maintenance dialogs, and can download an APK to external storage while a
 * progress dialog is shown, then open the installer on the file. An instance wraps the Context
 * given to its constructor, and each dialog is built from a context with a custom style and
 * stretched to the full screen width. showUpgradeAlert offers either ignore or exit, plus an
 * upgrade button that opens the app's store page. Once storage access checks out, upgradeApp
 * downloads with OkHttp on a background thread and pushes percentages to the progress dialog
 * through reloadProgress on the UI thread. The alertDialog and progressDialog fields are shared by
 * these steps, so the download expects showUpgradeAlert to have run first.
 */
package com.mellebex.xiaomi.service;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.app.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpgradeApp extends Activity {

    /**
     * Dialogs, toasts, permission checks and intents here go through this context or a context
     * argument, never through the instance itself.
     */
    private Context mContext;
    /**
     * The prompt built by showUpgradeAlert; the download dismisses it once the response arrives.
     */
    private Dialog alertDialog;
    /**
     * Assigned on the UI thread when the download starts, and read by reloadProgress for each
     * percentage update.
     */
    private Dialog progressDialog;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    public UpgradeApp(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * isForce is unboxed, so it must be non-null. When it is true, the left button exits the app,
     * and since the dialog is not cancelable, back does not close it. Otherwise the left button
     * only dismisses the dialog.
     */
    public void showUpgradeAlert(String title, String message, Boolean isForce) {

        View alertView = LayoutInflater.from(mContext).inflate(R.layout.alert_two_button_layout, null);
        alertDialog = new Dialog(mContext, R.style.custom_dialog);
        alertDialog.setContentView(alertView);
        alertDialog.setCancelable(false);
        // The width is set to the screen width in pixels after the content view is set and before
        // show.
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = mContext.getResources().getDisplayMetrics().widthPixels;
        alertDialog.getWindow().setAttributes(params);
        alertDialog.show();

        TextView titleTV = (TextView) alertView.findViewById(R.id.alert_two_button_title);
        // A null title falls back to a fixed default title, and a null message falls back to empty
        // text.
        if (title != null) {
            titleTV.setText(title);
        } else {
            titleTV.setText("升级提示");
        }

        TextView messageTV = (TextView) alertView.findViewById(R.id.alert_two_button_message);
        if (message != null) {
            messageTV.setText(message);
        } else {
            messageTV.setText("");
        }

        if (isForce) {
            TextView btn1 = (TextView) alertView.findViewById(R.id.alert_two_button_left);
            btn1.setText(R.string.dialog_upgrade_exit);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.getApp().exit();
                }
            });
        } else {
            TextView btn1 = (TextView) alertView.findViewById(R.id.alert_two_button_left);
            btn1.setText(R.string.dialog_upgrade_ignore);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }

        TextView btn2 = (TextView) alertView.findViewById(R.id.alert_two_button_right);
        btn2.setText(R.string.dialog_upgrade_upgrade);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a VIEW intent for the market details page of the app's package, and the
                // prompt stays open.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.mellebex.xiaomi"));
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * Static, so any caller can show the progress layout with its own context. It is not
     * cancelable, so back does not close it during a download.
     */
    public static Dialog showProgressAlert(Context oContext) {

        View alertView = LayoutInflater.from(oContext).inflate(R.layout.alert_progress_layout, null);
        Dialog alert = new Dialog(oContext, R.style.custom_dialog);
        alert.setCancelable(false);
        alert.setContentView(alertView);
        WindowManager.LayoutParams params = alert.getWindow().getAttributes();
        params.width = oContext.getResources().getDisplayMetrics().widthPixels;
        alert.getWindow().setAttributes(params);

        if (oContext != null) {
            alert.show();
        }
        // The dialog is returned so the caller can keep it for progress updates and dismissal.
        return alert;
    }

    /**
     * Returns true only when writing to storage is allowed (checked on API 23 and above) and
     * external storage is mounted. Each failing check shows a long toast.
     */
    private Boolean checkMemoryPermission() {

        Boolean isPermission = true;

        // Below API 23, runtime permission is not checked, so only the mount state decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查是否有写存储的权限
            int permission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext, "设置 -> 更多应用 -> 相册冲印组件 -> 权限管理 -> 读写手机存储 -> 允许 打开权限后重试", Toast.LENGTH_LONG).show();
                isPermission = false;
            }
        }

        // The mount check is skipped once the permission check has failed, so at most one toast
        // appears.
        if (isPermission) {
            //没有Sd卡
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(mContext, "无法访问储存", Toast.LENGTH_LONG).show();
                isPermission = false;
            }
        }

        return isPermission;
    }

    /**
     * Downloads url into a file named version plus .apk at the root of external storage; for
     * example, version 2.1.0 gives 2.1.0.apk.
     */
    private void upgradeApp(String url, final String version) {

        Boolean isPermission = checkMemoryPermission();
        if (isPermission) {
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            final Call call = okHttpClient.newCall(request);
            // enqueue runs the callbacks on an OkHttp worker thread, so all view work below is
            // posted with runOnUiThread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) {
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        String fileName = version + ".apk";
                        final File apkFile = new File(Environment.getExternalStorageDirectory(), fileName);
                        // A leftover file with the same version name is removed before writing.
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }

                        // The prompt is swapped for the progress dialog before the body is read.
                        // Later reloadProgress tasks are posted to the same UI thread after this
                        // one, so they run once progressDialog has been set.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alertDialog.dismiss();
                                progressDialog = showProgressAlert(mContext);
                            }
                        });

                        inputStream = response.body().byteStream();
                        long contentLength = response.body().contentLength();

                        fileOutputStream = new FileOutputStream(apkFile);
                        // The body is read in 2048-byte chunks, and each chunk is written and its
                        // size added to sum.
                        byte[] buffer = new byte[2048];
                        long sum = 0;
                        int bufferLength = -1;
                        while ((bufferLength = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, bufferLength);
                            sum = sum + bufferLength;

                            // The integer percentage so far: with 1024 of 4096 bytes read, 1024 *
                            // 1.0f / 4096 * 100 gives 25. One UI update is posted per chunk.
                            final int value = (int) (sum * 1.0f / contentLength * 100);

                            reloadProgress(value, null);
                        }

                        fileOutputStream.flush();
                        // The installer opens as soon as the write ends, and the final update also
                        // reveals an install button that opens it again.
                        installAPK(apkFile);

                        View.OnClickListener installListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                installAPK(apkFile);
                            }
                        };

                        // Passing 100 together with a listener is what makes reloadProgress show
                        // the install button.
                        reloadProgress(100, installListener);

                    } catch (IOException e) {
                        // A read or write error is only printed, and no dialog change is posted
                        // for it.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Must run after progressDialog is set. A value below 100, or 100 with a null listener, only
     * moves the bar and updates the percentage text.
     */
    private void reloadProgress(final int value, final View.OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.alert_progress_progress);
                progressBar.setProgress(value);
                TextView textView = (TextView) progressDialog.findViewById(R.id.alert_progress_percent);
                textView.setText(value + "%");

                if (value == 100) {
                    if (listener != null) {
                        TextView installView = (TextView) progressDialog.findViewById(R.id.alert_progress_install);
                        installView.setOnClickListener(listener);
                        installView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Points an ACTION_VIEW intent at the file's Uri with the package-archive MIME type, so the
     * system installer handles it.
     */
    private void installAPK(File apkFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    /**
     * A null title or message falls back to fixed default texts, and the single button exits the
     * app.
     */
    public void showMaintenanceMessage(String title, String message) {

        if (title == null) {
            title = "系统维护提示";
        }
        if (message == null) {
            message = "冲印正在进行升级维护，升级期间暂停服务，感谢理解与支持。";
        }
        View.OnClickListener exitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getApp().exit();
            }
        };
        showSingleButtonAlert(title, message, exitListener, mContext);
    }

    /**
     * Builds a full-width single-button dialog. Touches outside don't close it, but cancelable
     * keeps the Dialog default, so back still can.
     */
    public void showSingleButtonAlert(String title, String message, View.OnClickListener listener, Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View alertView = inflater.inflate(R.layout.alert_single_button_layout, null);
        final Dialog alert = new Dialog(context, R.style.custom_dialog);
        alert.setContentView(alertView);
        alert.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = alert.getWindow().getAttributes();
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        alert.getWindow().setAttributes(params);
        alert.getWindow().setAttributes(params);

        if (context != null) {
            alert.show();
        }

        TextView titleTextView = (TextView) alertView.findViewById(R.id.alert_single_button_title);
        if (title != null) {
            titleTextView.setText(title);
        } else {
            titleTextView.setText("通知");
        }

        TextView messageTextView = (TextView) alertView.findViewById(R.id.alert_single_button_message);
        if (message != null) {
            messageTextView.setText(message);
        } else {
            messageTextView.setText("");
        }

        TextView buttonTextView = (TextView) alertView.findViewById(R.id.alert_single_button_button);
        // With no listener, the button closes the dialog. A given listener replaces that behavior,
        // so the dialog stays open unless the listener closes it.
        if (listener != null) {
            buttonTextView.setOnClickListener(listener);
        } else {
            buttonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
        }
    }


    /**
     * Returns an empty string if the lookup of the running package fails.
     */
    public String getVersionName() {

        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns 0 if the package lookup fails; otherwise the integer versionCode of the installed
     * package.
     */
    public int getVersionCode() {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
