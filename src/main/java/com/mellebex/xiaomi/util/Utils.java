/*
 * Collects stateless static helpers that the rest of the app calls directly: preference flags,
 * time formatting, bitmap decoding and downscaling, connectivity checks, input validation, file
 * copying and hashing, price and product-code lookups, order JSON building, dialogs and a click
 * throttle. The bitmap helpers chain together: decodeFile(path, w, h) picks a power-of-two sample
 * size and hands off to decodeFile(path, options), which createDrawable also uses. getFormat
 * starts an asynchronous request and passes a successful reply to insertFormatData, which upserts
 * it through DBManager. checkGalleryVersionForIntentType combines getGalleryVersionName and
 * compareVersion. Shared mutable state is limited to the static fields and Clickable's last-click
 * time.
 */
package com.mellebex.xiaomi.util;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.entity.ImagePage;
import com.mellebex.xiaomi.entity.OrderDetail;
import com.mellebex.xiaomi.common.bean.OrderItem;
import com.mellebex.xiaomi.entity.Order;
import com.mellebex.xiaomi.util.Network.NetworkApi;
import com.mellebex.xiaomi.util.Network.NetworkFrame;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static Application app;
    public static Resources res;
    /**
     * Overwritten by every returnBitMap call, so the value seen here belongs to whichever call ran
     * last.
     */
    public static URL myFileUrl;
    public static Bitmap bitmap;
    /**
     * Instance field, so getDateTime needs a Utils object; the HH pattern gives a 24-hour clock,
     * unlike getTime below.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Preference key name only; no method in this class reads it.
     */
    public static String SP_FIRST_TIME = "first_time";

    private static final String TAG = "Utils";
    /**
     * Formats milliseconds since the epoch in the device's default time zone, e.g. 0 gives the
     * epoch instant shifted to local time.
     */
    public String getDateTime(long mills){
        final Date date = new Date(mills);
        return sdf.format(date);

    }


    /**
     * Returns only a path under the app's external cache; nothing here creates the directory.
     */
    public static File getVideoCacheDir(Context context) {
        return new File(context.getExternalCacheDir(), "video-cache");
    }



    /**
     * commit() writes synchronously to the default preference store, the same store both
     * spLoadBoolean overloads read.
     */
    public static void spSaveBoolean(Context context, String key, boolean flag) {
        SharedPreferences shareSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = shareSettings.edit();
        editor.putBoolean(key, flag);
        editor.commit();
    }

    /**
     * A key that was never saved reads as false.
     */
    public static boolean spLoadBoolean(Context context, String key) {
        boolean value = false;
        SharedPreferences shareSettings = PreferenceManager.getDefaultSharedPreferences(context);
        value = shareSettings.getBoolean(key, false);
        return value;
    }

    public static boolean spLoadBoolean(Context context, String key, boolean defaultValue) {
        boolean value = defaultValue;
        SharedPreferences shareSettings = PreferenceManager.getDefaultSharedPreferences(context);
        value = shareSettings.getBoolean(key, defaultValue);
        return value;
    }


    /**
     * Takes whole seconds, not milliseconds, hence the *1000; the hh pattern is 12-hour with no
     * AM/PM marker, so 13:05 and 01:05 print the same.
     */
    public static String getTime(long seconds) {
        Date date = new Date(seconds*1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        return sdf.format(date);
    }

    /**
     * inJustDecodeBounds makes BitmapFactory fill outWidth/outHeight from the file header without
     * allocating pixels; index 0 is width, index 1 is height.
     */
    public static int[] getBitmapWH(String imgPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options); //此时返回bm为空
        int[] bitmapWH = new int[] {options.outWidth, options.outHeight};
        return bitmapWH;
    }

    /**
     * Same bounds-only decode as above, but reads a drawable resource instead of a file path.
     */
    public static int[] getBitmapWH(Resources res, int res_id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, res_id, options); //此时返回bm为空
        int[] bitmapWH = new int[] {options.outWidth, options.outHeight};
        return bitmapWH;
    }


    /**
     * Passing null makes the options overload use inSampleSize 4, so the result is a quarter of
     * the width and height.
     */
    public static Bitmap decodeFile(String pathName) {
        return decodeFile(pathName, null);
    }

    /**
     * First pass reads only the image bounds; its options object cannot be reused for decoding
     * because inJustDecodeBounds would still be set.
     */
    public static Bitmap decodeFile(String pathName, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);


        // Doubles the sample size while halving again would still leave both sides larger than the
        // limits. Example: 4000x3000 with limits 800x600: s=1 checks 2000>800 and 1500>600, so
        // s=2; then 1000>800 and 750>600, so s=4; then 500>800 fails. Result is 1000x750.
        int sampleSize = 1;
        while (options.outWidth / sampleSize /2 > maxWidth
                && options.outHeight / sampleSize /2 > maxHeight) {
            sampleSize *= 2;
        }

        // A fresh options object carries only the sample size; the overload below adds the memory
        // and colour settings.
        BitmapFactory.Options reOptions = new BitmapFactory.Options();
        reOptions.inSampleSize = sampleSize;
        return decodeFile(pathName, reOptions);
    }

    /**
     * Modifies the options object it receives, including one supplied by the caller; RGB_565 uses
     * two bytes per pixel and drops alpha.
     */
    public static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
        if (options == null) {
            options = new BitmapFactory.Options();
            options.inSampleSize=4;
        }


        //更有效的回收
        options.inPurgeable = true;
        options.inInputShareable = true;
        //设置位图颜色显示优化方式
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = null;
        // If the file cannot be opened, the IOException is printed and null is returned;
        // BitmapFactory also returns null for data it cannot decode.
        try {
            InputStream is = new FileInputStream(pathName);
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static Drawable createDrawable(String pathName) {
        return createDrawable(pathName, null);
    }

    /**
     * Wraps whatever decodeFile returns, so a failed decode produces a drawable around a null
     * bitmap.
     */
    public static Drawable createDrawable(String pathName, BitmapFactory.Options options) {
        Bitmap bitmap = decodeFile(pathName, options);
        return new BitmapDrawable(bitmap);
    }

    /**
     * Same as above, but goes through the bounds-driven sample-size overload.
     */
    public static Drawable createDrawable(String pathName, int maxWidth, int maxHight) {
        Bitmap bitmap = decodeFile(pathName, maxWidth, maxHight);
        return new BitmapDrawable(bitmap);
    }

    public static void openImageBySystem(Context context, String pathName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + pathName), "image/*");
        context.startActivity(intent);
    }


    public static boolean isNetConnect(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the method returns early; otherwise it returns true as soon as
        // any listed network reports connected.
        if (connectivity.getActiveNetworkInfo() == null) {
            return false;
        }
        // 获取网络连接管理的对象
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }


    // 判断是否为手机号码
    public static boolean isPhoneNO(String str) {
        Pattern p1 = null;
        Matcher m = null;
        boolean b = false;
        // Eleven digits in total: prefix 13x, 15x where x is any digit except 4 (the class
        // excludes '4', ',' and non-digits), or 18 followed by 0 or 5-9. Example: 15012345678
        // matches; 15412345678 and 18112345678 do not.
        p1 = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$"); // 验证手机号
        m = p1.matcher(str);
        b = m.matches();
        return b;
    }

    // 获取每秒的倒计时字符串
    public static String getCountDownTimeStr(long time) {
        // Whole seconds split into minutes and seconds, each zero-padded below 10. Example: 125000
        // ms gives 125 s, so "02:05". Minutes are not capped, so 3600000 ms gives "60:00".
        long countDownTime = time / 1000;
        long min = countDownTime / 60;
        long sec = countDownTime % 60;
        String countDownTimeStr = (min < 10 ? "0" + min : min + "") + ":"
                + (sec < 10 ? "0" + sec : sec);
        return countDownTimeStr;
    }

    public static String getStr(Context context, int id) {
        // Resolves against the given context's resources, so the result follows that context's
        // locale and configuration.
        return context.getResources().getString(id);
    }

    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }

    // 短时间显示的Toast
    public static void showThoast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    // 长时间显示的Toast
    public static void showLongThoast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    // 写文件
    public final static void writeFile(String fileContent, String filePath) {
        try {
            // FileWriter truncates any existing file and uses the platform default charset; errors
            // are printed and swallowed, so callers cannot tell whether the write succeeded.
            BufferedWriter out = new BufferedWriter(new FileWriter(filePath));
            out.write(fileContent);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 读assets文件
    public static String readAssets(Context context, String fileName) {
        try {
            // Sizes the buffer with available() and fills it with a single read call, then decodes
            // it as GB2312, so the asset must be stored in that encoding; returns null after an
            // IOException.
            InputStream in = context.getAssets().open(fileName);
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();

            String result = new String(buffer, "GB2312");
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Euclidean distance between points (l1, r1) and (l2, r2); e.g. (0,0) and (3,4) give 5.
     */
    public static float getDistance(float l1, float r1, float l2, float r2) {
        float x = l2 - l1;
        float y = r2 - r1;
        return (float) Math.sqrt(x * x + y * y);
    }

    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before truncation rounds to the nearest pixel: density 2.0 and 10.3 dp gives
        // 20.6 + 0.5 = 21.1, so 21.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        // Inverse of dip2px with the same rounding: 21 px at density 2.0 gives 10.5 + 0.5, so 11.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static float getScale(Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return scale;
    }
    //点(pt)转毫米
    public static float pt2mm(int pt)
    {
        // There are 72 points and 25.4 mm per inch, so 72 pt gives 25.4 mm.
        return (float) (pt * 25.4 / 72.0);
    }
    /**
     * Assumes 300 dots per inch; the constant is inches per millimetre, so dividing by it turns
     * inches into millimetres. Example: 300 dots gives 1 inch, which gives 25.4 mm.
     */
    public static float pxTomm(int dotFormat)
    {
        int dpi = 300;
        double mmPerInch = 0.03937007874015748;
        return (float) ((double) dotFormat / dpi / mmPerInch);
    }

    public static boolean isValidBmp(String filename) {
        int[] bitmapWH = getBitmapWH(filename);

        // A zero width or height from the bounds-only decode means the image is treated as
        // invalid.
        if (bitmapWH[0] == 0 || bitmapWH[1] == 0) {
            return false;
        }

        return true;
    }

    public static void saveBmp(Context aContext, Bitmap bitmap, String pathName) {
        try {
            // Deletes any existing file first, then writes the bitmap as JPEG at quality 100; any
            // failure is printed and the method returns normally.
            File f = new File(pathName);
            if (f.exists())
                f.delete();
            FileOutputStream fos = new FileOutputStream(pathName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            // 如果文件保存出现异常，则打印错误
            e.printStackTrace();
        }
    }


    //验证手机号、邮箱、传真输入的正确性
    public static boolean checkPhoneEmailFax(Context context, String phone, String email, String fax) {
        // Each field is checked only when it is non-null and non-blank after trimming. The first
        // invalid field shows a toast and returns false, so later fields are not checked. A toast
        // duration of 0 is Toast.LENGTH_SHORT.
        if (phone != null) {
            phone = phone.trim();
            // The class [3,4,5,8] also contains a comma. A phone that fails this full match is
            // accepted if the landline form appears anywhere in it, since find() is used, e.g.
            // "010-12345678".
            Pattern phonePatten = Pattern.compile("1[3,4,5,8]{1}\\d{9}");
            if (!phone.equals("")) {
                if (!phonePatten.matcher(phone).matches()) {
                    Pattern phonePatten2= Pattern.compile("[0]{1}[0-9]{2,3}-[0-9]{7,8}");
                    if (!phonePatten2.matcher(phone).find()) {
                        Toast.makeText(context, "请输入正确的手机号码" , 0).show();
                        return false;
                    }
                }
            }
        }

        if (email != null) {
            email = email.trim();
            Pattern emailPatten = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
            Matcher m = emailPatten.matcher(email);
            if (!email.equals("")) {
                if (!m.find()) {
                    Toast.makeText(context, "请输入正确的邮箱", 0).show();
                    return false;
                }
            }
        }

        if (fax != null) {
            fax = fax.trim();
            // Same landline form as the phone fallback: a leading 0, a 2-3 digit area code, a dash
            // and 7-8 digits, matched anywhere in the string.
            Pattern faxPatten = Pattern.compile("[0]{1}[0-9]{2,3}-[0-9]{7,8}");
            if (!fax.equals("")) {
                if (!faxPatten.matcher(fax).find()) {
                    Toast.makeText(context, "请输入正确的传真", 0).show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shows a full-screen overlay with an image the first time each activity class calls this
     * method, and keeps the state in the named preference file under "<class name>_firstguide".
     */
    public static void setGuidImage(Activity aActivity, int aResID, int aImgID, String
            aSpName) {
        SharedPreferences sp = aActivity.getSharedPreferences(aSpName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        final String key = aActivity.getClass().getName() + "_firstguide";
        // A missing key is first stored as true, meaning the guide is still to be shown; a tap on
        // the overlay stores false, after which the method returns early.
        if (!sp.contains(key)) {
            edit.putBoolean(key, true);
            edit.commit();
        }
        if (!sp.getBoolean(key, true)) {
            return;
        }
        ViewParent parent = aActivity.getWindow().getDecorView().findViewById(aResID).getParent();
        // The overlay is added only when the target view's parent is a FrameLayout; otherwise
        // nothing is shown and the flag stays true, so the next call tries again.
        if (parent instanceof FrameLayout) {
            final FrameLayout frameLayout = (FrameLayout) parent;
            final RelativeLayout layout = new RelativeLayout(aActivity.getApplication());
            layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            layout.setBackgroundResource(R.color.bgalaph);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE, which switches the centring rule on.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            final ImageView view = new ImageView(aActivity.getApplication());
            view.setLayoutParams(params);
            view.setImageResource(aImgID);
            layout.addView(view);
            layout.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removing the overlay and storing false on the same tap makes the guide a
                    // one-time display per activity class.
                    frameLayout.removeView(layout);
                    edit.putBoolean(key, false);
                    edit.commit();
                }
            });
            frameLayout.addView(layout);
        }
    }


    /**
     * 判断图片的旋转方向
     * @param path
     * @return
     */
    public static int getBitmapDegree(String path)
    {

        // Maps the EXIF orientation tag to clockwise degrees; flipped, transposed or missing
        // orientations, and any IOException, all give 0.
        int degree = 0;
        try
        {
            // 从图片中读取EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转方向
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (ori)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return degree;
    }


    public static Bitmap readBitMap(Context context, int resId){
        // Same memory settings as decodeFile, applied to a raw resource stream instead of a file.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is,null,opt);
    }

    //从URL获取图片
    public static Bitmap returnBitMap(String url) {
        // Clears the shared static bitmap first, so a failed call leaves null there as well as
        // returning it.
        bitmap = null;

        try {
            url = URLEncoder.encode(url, "utf-8").replaceAll("\\+", "%20").replaceAll("%3A",":").replaceAll("%2F","/");

            // The URL and the decoded bitmap are kept in static fields. A call that throws returns
            // null.
            Utils.myFileUrl = new URL(url);


            HttpURLConnection conn = (HttpURLConnection) Utils.myFileUrl
                    .openConnection();


            conn.setRequestProperty("Charset", "UTF-8");
            conn.setDoInput(true);
            // Opens a blocking network connection, so the call must run off the main thread, where
            // the platform forbids network I/O.
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;

    }







    /**
     * 获取MD5码 支持大文件
     *
     * @param file
     * @return
     */
    public static String getMd5ByFile(File file) {
        // Memory-maps the whole file read-only and hashes it with MD5, then formats the digest as
        // lowercase hex in 8-4-4-4-12 groups. Returns null if the hash could not be computed.
        String value = null;
        InputStream in = null;
        MappedByteBuffer length = null;
        try {
            in = new FileInputStream(file);
            length = ((FileInputStream) in).getChannel().map(FileChannel.MapMode.READ_ONLY, 0,
                    file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(length);
            BigInteger bi = new BigInteger(1, md5.digest());
            value = bi.toString(16);
            // BigInteger.toString(16) drops leading zeros, so the hex is padded back to 32
            // characters; a digest starting with byte 0x0a yields 31 characters and gets one "0"
            // prepended.
            if (value.length() < 32) {
                int tmp = 32 - value.length();
                for (int i = 0; i < tmp; i++) {
                    value = "0" + value;
                }
            }

            String md5Str = (value.substring(0, 8) + "-"
                    + value.substring(8, 12) + "-"
                    + value.substring(12, 16) + "-"
                    + value.substring(16, 20) + "-"
                    + value.substring(20, 32));
            if (!md5Str.equals("D41D8CD9-8F00-B204-E980-0998ECF8427E".toLowerCase())) {
                if (!md5Str.equals("D41D8CD9-8F00-B204-E980-0998ECF8427E")) {

                }

            }

            return md5Str;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
    public static String getPrice(Context mContext, int product_type, int paper,
                                  int size, int cover, int bind) {
        // The context must be the MyApplication instance itself, or this cast throws
        // ClassCastException.
        MyApplication application = (MyApplication) mContext;

        // Each supported product type reads its own inner price map, keyed by
        // size_paper_cover_bind; e.g. size 2, paper 1, cover 0, bind 3 looks up "2_1_0_3". An
        // empty or null price map, or an unlisted product type, gives "0".
        switch (product_type) {
            case 3100:
                if (MyApplication.mProductPriceMap == null || MyApplication.mProductPriceMap.size() == 0) {
                    return "0";
                }
                return MyApplication.mProductPriceMap.get("3100").get(size + "_" + paper + "_" + cover + "_" + bind);

            case 3102:
                if (MyApplication.mProductPriceMap == null || MyApplication.mProductPriceMap.size() == 0) {
                    return "0";
                }
                return MyApplication.mProductPriceMap.get("3102").get(size + "_" + paper + "_" + cover + "_" + bind);

            case 3200:
                if (MyApplication.mProductPriceMap == null || MyApplication.mProductPriceMap.size() == 0) {
                    return "0";
                }
                return MyApplication.mProductPriceMap.get("3200").get(size + "_" + paper + "_" + cover + "_" + bind);

            case 3201:
                if (MyApplication.mProductPriceMap == null || MyApplication.mProductPriceMap.size() == 0) {
                    return "0";
                }
                return MyApplication.mProductPriceMap.get("3201").get(size + "_" + paper + "_" + cover + "_" + bind);

            case 3202:
                if (MyApplication.mProductPriceMap == null || MyApplication.mProductPriceMap.size() == 0) {
                    return "0";
                }
                return MyApplication.mProductPriceMap.get("3202").get(size + "_" + paper + "_" + cover + "_" + bind);

            case 3204:
                if (MyApplication.mProductPriceMap == null || MyApplication.mProductPriceMap.size() == 0) {
                    return "0";
                }
                return MyApplication.mProductPriceMap.get("3204").get(size + "_" + paper + "_" + cover + "_" + bind);

            case 3205:
                if (MyApplication.mProductPriceMap == null || MyApplication.mProductPriceMap.size() == 0) {
                    return "0";
                }
                return MyApplication.mProductPriceMap.get("3205").get(size + "_" + paper + "_" + cover + "_" + bind);

            case 1000:
                if (MyApplication.mProductPriceMap == null || MyApplication.mProductPriceMap.size() == 0) {
                    return "0";
                }
                return MyApplication.mProductPriceMap.get("1000").get(size + "_" + paper + "_" + cover + "_" + bind);

            case 3600:
                if (MyApplication.mProductPriceMap == null || MyApplication.mProductPriceMap.size() == 0) {
                    return "0";
                }
                return MyApplication.mProductPriceMap.get("3600").get(size + "_" + paper + "_" + cover + "_" + bind);

            case 3601:
                if (MyApplication.mProductPriceMap == null || MyApplication.mProductPriceMap.size() == 0) {
                    return "0";
                }
                return MyApplication.mProductPriceMap.get("3601").get(size + "_" + paper + "_" + cover + "_" + bind);

            case 3602:
                if (MyApplication.mProductPriceMap == null || MyApplication.mProductPriceMap.size() == 0) {
                    return "0";
                }else
                    return MyApplication.mProductPriceMap.get("3602").get(size + "_" + paper + "_" + cover + "_" + bind);

            case 1004:
                if (MyApplication.mProductPriceMap == null || MyApplication.mProductPriceMap.size() == 0) {
                    return "0";
                }
                return MyApplication.mProductPriceMap.get("1004").get(size + "_" + paper + "_" + cover + "_" + bind);

            case 1005:
                if (MyApplication.mProductPriceMap == null || MyApplication.mProductPriceMap.size() == 0) {
                    return "0";
                }
                return MyApplication.mProductPriceMap.get("1005").get(size + "_" + paper + "_" + cover + "_" + bind);

            case 1009:
                if (MyApplication.mProductPriceMap == null || MyApplication.mProductPriceMap.size() == 0) {
                    return "0";
                }
                return MyApplication.mProductPriceMap.get("1009").get(size + "_" + paper + "_" + cover + "_" + bind);

            case 1100:
                if (MyApplication.mProductPriceMap == null || MyApplication.mProductPriceMap.size() == 0) {
                    return "0";
                }
                return MyApplication.mProductPriceMap.get("1100").get(size + "_" + paper + "_" + cover + "_" + bind);

            case 1001:
                if (MyApplication.mProductPriceMap == null || MyApplication.mProductPriceMap.size() == 0) {
                    return "0";
                }
                return MyApplication.mProductPriceMap.get("1001").get(size + "_" + paper + "_" + cover + "_" + bind);

            default:
                break;
        }

        return "0";
    }



    /**
     * 获取订单信息的JSON
     *
     * @param remakes
     *            备注
     * @param ActivityCode
     *            促销码
     */
    public static JSONObject getOrderInfosJSON(String remakes, String ActivityCode, String type,String addressId, ArrayList<OrderItem> mOrderItems) {
        // Bundles the works array with the remark, promo code, delivery type and address id.
        // org.json's put removes the key when the value is null, so null arguments leave their
        // keys out.
        JSONObject OrderInfos = new JSONObject();

        try {
            OrderInfos.put("Works", getWorksJSON(mOrderItems));
            OrderInfos.put("Remark", remakes);
            OrderInfos.put("PromoCode", ActivityCode);
            OrderInfos.put("deliveryType",type);
            OrderInfos.put("addressId",addressId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return OrderInfos;
    }

    /**
     * 获取订单信息的JSON（仅包含作品列表）
     */
    public static JSONObject getOrderInfosJSON_new(String remakes, String ActivityCode, String type,String addressId, ArrayList<OrderItem> mOrderItems) {
        // The result holds only the Works key, built by getWorksJSON_new; none of the other
        // arguments is written.
        JSONObject OrderInfos = new JSONObject();

        try {
            OrderInfos.put("Works", getWorksJSON_new(mOrderItems));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return OrderInfos;
    }

    public static JSONArray getWorksJSON_new(ArrayList<OrderItem> mItemList) {

        JSONArray WorksJSON = new JSONArray();

        // Each item is wrapped in its own try, so an item that throws is left out and the
        // remaining items are still added.
        for (int i = 0; i < mItemList.size(); i++) {
            try {
                JSONObject WorkJSON = new JSONObject();

                WorkJSON.put("prodType", "1");
                WorkJSON.put("ProductId", mItemList.get(i).mProductType);
                WorkJSON.put("ProdCode",mItemList.get(i).mType);//product id
                WorkJSON.put("Size",  mItemList.get(i).mSizeID);
                // For type 1003 the page count is doubled, e.g. 20 becomes 40; every other type
                // sends mPage unchanged.
                if (mItemList.get(i).mType == 1003)
                    WorkJSON.put("Paper", mItemList.get(i).mPage * 2);
                else
                    WorkJSON.put("Paper", mItemList.get(i).mPage);
                WorkJSON.put("XmlText", mItemList.get(i).mXmlText);
                WorkJSON.put("prodType", "1");


                WorksJSON.put(WorkJSON);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return WorksJSON;
    }

    public static JSONArray getWorksJSON(ArrayList<OrderItem> mItemList) {

        JSONArray WorksJSON = new JSONArray();

        // Numeric fields are sent as strings and Size is always empty; as above, an item that
        // throws is left out of the array.
        for (int i = 0; i < mItemList.size(); i++) {
            try {
                JSONObject WorkJSON = new JSONObject();

                JSONArray mPics = null;
                // A null or empty photo list leaves mPics null, and putting null removes the key,
                // so PhotoList is then absent; a string that is not a JSON array throws, and the
                // whole item is dropped.
                if (mItemList.get(i).mPhotoList != null && !mItemList.get(i).mPhotoList.equals(""))

                    mPics = new JSONArray(mItemList.get(i).mPhotoList);


                WorkJSON.put("ProductId", Integer.toString(mItemList.get(i).mType));
                WorkJSON.put("Count", Integer.toString(mItemList.get(i).mCount));
                WorkJSON.put("Size", "");
                WorkJSON.put("Color", Integer.toString(mItemList.get(i).mColor));
                WorkJSON.put("Cover", Integer.toString(mItemList.get(i).mCover));
                WorkJSON.put("Paper", (mItemList.get(i).mPaperType));
                WorkJSON.put("Binding", Integer.toString(mItemList.get(i).mBinding));
                if (mItemList.get(i).mType == 1003)
                    WorkJSON.put("Page", Integer.toString(mItemList.get(i).mPage * 2));
                else
                    WorkJSON.put("Page", Integer.toString(mItemList.get(i).mPage));
                WorkJSON.put("PhotoList", mPics);
                WorkJSON.put("XmlText", mItemList.get(i).mXmlText);
                WorkJSON.put("Name", mItemList.get(i).mName);
                WorkJSON.put("IsOptimize", Integer.toString(mItemList.get(i).mIsOptimize));


                WorksJSON.put(WorkJSON);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return WorksJSON;
    }

    public static ArrayList<ImagePage> getFormat(final int product_type, final Context mContext) {
        // The request runs asynchronously and this method returns null at once; the format reaches
        // the database only later, through insertFormatData in the success callback.
        NetworkApi.getPhotoBookFormat(String.valueOf(product_type), new NetworkFrame.Callback() {

            @Override
            protected void onResponse(int code, JSONObject response) {
                if (code == 200) {
                    try {
                        // data.bookTypes arrives as a string; parsing it into a JSONObject and
                        // serialising it again means only text that is a valid JSON object gets
                        // stored.
                        String formatResult = response.getJSONObject("data").getString("bookTypes");
                        JSONObject allData = new JSONObject(formatResult);
                        insertFormatData(product_type, allData.toString(), mContext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFailure(IOException e) {
            }
        });

        return null;

    }

    public static void insertFormatData(int product_id, String format, Context mContext){
        // Upserts one row per product_id in table bookformat: a lookup by product_id picks update
        // or insert, and the database is opened before and closed after.
        DBManager dbManager = DBManager.getInstance(mContext);
        ContentValues cv = new ContentValues();
        cv.put("product_id", product_id);
        cv.put("format", format);
        try {
            dbManager.open();
            Cursor cursor = dbManager.find("bookformat", new String[] { "product_id" },
                    new String[] {product_id + "" }, null, null,
                    null);
            if (cursor.getCount() > 0) {
                dbManager.update("bookformat", new String[] { "product_id" },
                        new String[] {product_id + "" }, cv);
            } else {
                dbManager.insert("bookformat", null, cv);
            }
            cursor.close();
            dbManager.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean checkFileExists(String filename) {
        // An empty name is reported as missing without touching the file system.
        if (!"".equals(filename)) {
            File file = new File(filename);
            return file.exists();
        }
        return false;
    }



    public static ArrayList<File> getFiles(String folder) {
        ArrayList<File> list = new ArrayList<File>();
        File file = new File(folder);
        // Lists one level only; subdirectories and their contents are not included.
        File[] tempList = file.listFiles();


        for (int i = 0; i < tempList.length; i++) {
            if (tempList[i].isFile()) {

                list.add(tempList[i]);

            }

        }

        return list;
    }

    public static String getFileName(String pathandname) {



        // Returns the text after the last '/', e.g. "a/b/c.jpg" gives "c.jpg"; a path ending in
        // '/' gives "" and a path with no '/' gives null.
        int start = pathandname.lastIndexOf("/");

        if (start != -1) {
            return pathandname.substring(start + 1, pathandname.length());
        } else {
            return null;
        }

    }
    /**
     * 复制单个文件
     *
     * @param oldPath
     *            String 原文件路径
     * @param newPath
     *            String 复制后路径
     */
    public static void copyFile(String oldPath, String newPath) {

        // Copies in 1 KB chunks only when the target does not exist yet and the source does; an
        // existing target is never overwritten and a missing source is a silent no-op.
        try {
            if (isFileExist(newPath)) {
            } else {
                //如果文件不存在
                int byteread = 0;
                File oldfile = new File(oldPath);
                if (oldfile.exists()) { //文件存在时
                    InputStream inStream = new FileInputStream(oldPath); //读入原文件
                    FileOutputStream fs = new FileOutputStream(newPath);
                    byte[] buffer = new byte[1024];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                    inStream.close();
                    fs.close();

                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }



    }
    public static boolean isFileExist(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }
    public static String readFromStream(InputStream is) throws IOException {

        // Reads until end of stream and closes it; the bytes are decoded with the platform default
        // charset.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] cache = new byte[1024];

        int len = -1;
        while ((len = is.read(cache)) != -1) {
            bos.write(cache, 0, len);
        }

        is.close();

        String temp = bos.toString();
        bos.close();
        return temp;

    }




    //封装获得系统属性的方法
    public static String getSystemProperty(String propName){
        // Runs the getprop command and returns the first line of its output; an IOException gives
        // null, and empty output gives null from readLine.
        String line;
        BufferedReader input =null;
        try {
            Process p=Runtime.getRuntime().exec("getprop "+propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()),1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex){
            return  null;
        } finally {
            if(input !=null){
                try {
                    input.close();
                }catch (IOException e){
                }
            }
        }
        return line;
    }

    /**
     * 检测wifi是否连接。
     *
     * @return true 是wifi， false不是wifi.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when the active network is Wi-Fi; no active network counts as false.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }



    //检测相册版本是否支持小米定制的intentType
    public static int checkGalleryVersionForIntentType(final Activity mActivity){

        //获取云上相册版本号
        String galleryVersionByCloud = SharedPreferencesUtil.INSTANCE.getGalleryCloudVersion();
        //获取相册本地版本号
        final String localGalleryVersion= getGalleryVersionName(mActivity);
        // Returns 1 when the installed gallery's version is at least the version stored in
        // SharedPreferencesUtil, else 0. The toast is posted to the UI thread so the method can be
        // called from a worker thread.
        if (localGalleryVersion == null){//未安装相册
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity,"请安装小米相册！",Toast.LENGTH_SHORT).show();
                    LogUtils.e(TAG,"未安装小米相册");
                }
            });
            return 0;
        }else{
            // Only the part before the first '-' is compared, e.g. "2.1.3-beta" is compared as
            // "2.1.3"; compareVersion returns 0 or 1 exactly when the local version is not older.
            if (compareVersion(localGalleryVersion.split("-")[0], galleryVersionByCloud)>-1){
                return 1;
            }else{
                return 0;
            }
        }


    }


    public static int compareVersion(String version, String version2) {
        // Returns -1, 0 or 1. Compares dot-separated numeric parts in order; if the shared prefix
        // is equal, any non-zero extra part makes that side larger. Examples: "1.10" vs "1.9"
        // gives 1; "1.2" vs "1.2.0" gives 0; "1.2" vs "1.2.1" gives -1. Non-numeric parts throw
        // NumberFormatException.
        if(version.equals(version2)) {
            return 0;
        }
        String[] versionArray = version.split("\\.");//注意此处为正则匹配，不能用"."；
        String[] versionArray2 = version2.split("\\.");
        int idx = 0;
        int lastDifference = 0;
        int minLength = Math.min(versionArray.length, versionArray2.length);//取最小长度值
        while (idx < minLength) {
            lastDifference = Integer.parseInt(versionArray[idx]) - Integer.parseInt(versionArray2[idx]);
            if (lastDifference != 0) {
                break;
            }
            idx++;
        }
        //如果已经分出大小，则直接返回，如果未分出大小，则再比较位数，有子版本的为大；
        if(lastDifference == 0) {
            for(int i=idx;i<versionArray.length;i++){
                if(Integer.parseInt(versionArray[i])>0){
                    return 1;
                }
            }
            for(int i=idx;i<versionArray2.length;i++){
                if(Integer.parseInt(versionArray2[i])>0){
                    return -1;
                }
            }
            return 0;
        }
        return lastDifference > 0 ? 1 : -1;
    }

    //去除空格回车换行符
    public static String removeSpecialChar(String str) {
        // The \s* alternative already matches every whitespace character, so all spaces, tabs and
        // line breaks are removed, e.g. "a b\n" gives "ab"; null gives "".
        String dest = "";
        if (str!=null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }


    /**
     * 返回手机中安装的应用的信息
     *
     * @param type 1:全部;2:非系统应用;3:系统应用
     * @param activity
     * @return ArrayList<AppInfo的实体类>
     */
    public static List<AppInfo> getAppInfo(int type, Activity activity){
        //获得包管理器
        PackageManager pm = activity.getPackageManager();
        //得到已安装的应用程序的packageinfo
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.PERMISSION_GRANTED);
        // PERMISSION_GRANTED is 0 here, so no extra flags are requested. Type 1 keeps every
        // package, 2 keeps those without FLAG_SYSTEM, 3 keeps those with it, and any other value
        // gives an empty list.
        List<AppInfo> appInfos = new ArrayList<AppInfo>();
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            AppInfo appInfo = new AppInfo();

            appInfo.appName = packageInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString();
            appInfo.packageName = packageInfo.packageName;
            appInfo.versionName = packageInfo.versionName;
            appInfo.versionCode = packageInfo.versionCode;

            if (type==1) {
                appInfos.add(appInfo);

            }else if (type==2) {
                if ((packageInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)==0) {
                    appInfos.add(appInfo);
                }
            }else if (type==3) {
                if ((packageInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)!=0) {
                    appInfos.add(appInfo);
                }
            }
        }
        return appInfos;
    }
    /**
     * 用一个自定义类来保存 获取应用信息
     */
    public static class AppInfo {
        /**
         * Plain holder filled by getAppInfo.
         */
        public String appName;		//应用程序的名字
        public String packageName;	//应用程序的包名
        public String versionName;	//应用程序的版本
        public int versionCode;		//应用程序版本号
        public void print(){
            // Logs all four fields at verbose level, one per line, under the tag "appInfo".
            Log.v("appInfo", appName+"\n"+packageName+"\n"+versionName+"\n"+versionCode);
        }

    }

    /**
     * 获取相册版本号
     * @param activity
     */
    public static String getGalleryVersionName(Activity activity){

        // Scans every installed package and returns the versionName of the first whose name
        // matches exactly, or null when none does; checkGalleryVersionForIntentType treats null as
        // not installed.
        List<PackageInfo> packageInfos = activity.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            if (packageInfo.packageName.equals("com.miui.gallery"))
                return packageInfo.versionName;
        }

        return null;
    }

    /**
     * 本地软件的版本号
     */
    public static int getLocalVersion(Context ctx) {
        // Reads this app's own versionCode; if the package lookup fails, 0 is returned.
        int localVersion = 0;
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionCode;
            LogUtils.e("MELLEBEX", "本软件的版本号:" + localVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * 是否显示底部的订单提醒框
     * @return
     */
    public static boolean getIsShowOrderAlert(Context context, List<Order> orderList){
        // State lives in preference file "showOrderInfo": lrot holds the last seen timestamp and
        // touchCount a counter, both kept as strings and set to "0" on first use. touchCount is
        // read once here, before the loop, and that value is used for every order.
        SharedPreferences sp = context.getSharedPreferences("showOrderInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        String touchCount = sp.getString("touchCount","");
        if(touchCount.length() == 0){
            touchCount = "0";
            editor.putString("touchCount","0");
            editor.commit();
        }

        String lrot = sp.getString("lrot","");
        if(lrot.length() == 0){
            editor.putString("lrot","0");
            editor.commit();
        }

        Boolean isSHow = false;
        for(int i= 0;i < orderList.size();i++){
            Order order = orderList.get(i);
            // Only orders in state "4" count, and only if at least one detail still has
            // getIshadShareOrder() "0".
            if("4".equals(order.getOrderStatus())){
                Boolean isShareButtonHidden = true;
                for(int j=0;j<order.getOrderDetailList().size();j++){
                    OrderDetail detail = order.getOrderDetailList().get(j);
                    if("0".equals(detail.getIshadShareOrder())){
                        isShareButtonHidden = false;
                    }
                }
                if(isShareButtonHidden==false){
                    // lrot is read again on each pass, so a timestamp committed for an earlier
                    // order in the loop applies to later ones. The (int) cast keeps only the low
                    // 32 bits of the parsed timestamp.
                    int lastRot = Integer.parseInt(sp.getString("lrot","0"));
                    int nextRot = (int)Long.parseLong(order.getGetTimeStamp());
                    String nextRotStr = nextRot + "";
                    // With no stored timestamp, or a newer one, the alert shows, the timestamp is
                    // stored and touchCount is reset. With an equal or older one it shows only
                    // while touchCount is below 3. Example: lrot 150 and an order at 120 shows
                    // only if touchCount < 3.
                    if(lastRot == 0){
                        isSHow = true;
                        editor.putString("lrot",nextRotStr);
                        editor.putString("touchCount","0");
                        editor.commit();
                    }
                    else if(lastRot >= nextRot){
                        int touch = Integer.parseInt(touchCount);
                        if(touch<3){
                            isSHow = true;
                        }
                    }
                    else{
                        isSHow = true;
                        editor.putString("lrot",nextRotStr);
                        editor.putString("touchCount","0");
                        editor.commit();
                    }
                }
            }
        }
        return isSHow;

    }

    /**
     * 显示一个带按钮的弹出框
     * @param title
     * @param msg
     * @param listener
     * @param context
     */
    //显示一个按钮的弹出框
    public static void showSingleButtonAlert(String title ,String msg,View.OnClickListener listener, Context context){
        // The dialog is stretched to the full screen width and ignores taps outside it. A null
        // title shows a default title and a null message shows empty text.
        View layout = LayoutInflater.from(context).inflate(R.layout.alert_single_button_layout, null);
        final Dialog alert = new Dialog(context,R.style.custom_dialog);
        alert.setContentView(layout);
        alert.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams layoutParams =alert.getWindow().getAttributes();
        //使弹出框和屏幕等宽
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        layoutParams.width = dm.widthPixels;
        alert.getWindow().setAttributes(layoutParams);
        alert.show();



        //设置标题
        TextView titleText = (TextView) layout.findViewById(R.id.alert_single_button_title);
        if(title!=null)
            titleText.setText(title);
        else
            titleText.setText("通知");

        //设置消息内容
        TextView msgText = (TextView) layout.findViewById(R.id.alert_single_button_message);
        if(msg!=null)
            msgText.setText(msg);
        else
            msgText.setText("");

        //设置按钮
        TextView button = (TextView) layout.findViewById(R.id.alert_single_button_button);
        // A supplied listener replaces the dismiss behaviour, so the dialog stays open unless that
        // listener closes it some other way.
        if(listener != null) {
            button.setOnClickListener(listener);
        }else{//默认点击取消提示框
            View.OnClickListener defaultListener = new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            };
            button.setOnClickListener(defaultListener);
        }

    }

    /**
     * 计算md5
     * @param text
     * @return
     */
    public static String calculateMD5WithSha1(String text){
        // Uses MD5 only; text.getBytes() uses the platform default charset, and null or empty
        // input gives "".
        if (TextUtils.isEmpty(text)){
            return "";
        }
        MessageDigest secret = null;
        try {
            secret = MessageDigest.getInstance("MD5");

            byte[] digest = secret.digest(text.getBytes());
            String hash="";
            for (byte aDigest : digest) {
                // Masking with 0xFF treats the byte as unsigned, and padding keeps two hex digits
                // per byte, e.g. 0x0a gives "0a". The result uses the same 8-4-4-4-12 format as
                // getMd5ByFile.
                String h = Integer.toHexString(0xFF & aDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hash += h;
            }

            String md5Str = hash.substring(0, 8) + "-" + hash.substring(8, 12) + "-" + hash.substring(12, 16) + "-"
                    + hash.substring(16, 20) + "-" + hash.substring(20, 32);
            return md5Str;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * 显示一个带两个按钮的弹出框
     * @param title
     * @param msg
     * @param button_text  List<String>
     * @param listener     List<View.OnClickListener>
     * @param context
     */
    //显示两个按钮的弹出框
    public static void showTwoButtonAlert(String title , String msg, List<String> button_text, List<View.OnClickListener> listener, Context context){
        // Same full-width, modal setup as showSingleButtonAlert, with a left and a right button.
        View layout = LayoutInflater.from(context).inflate(R.layout.alert_two_button_layout, null);
        final Dialog alert = new Dialog(context,R.style.custom_dialog);
        alert.setContentView(layout);
        alert.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams layoutParams =alert.getWindow().getAttributes();
        //使弹出框和屏幕等宽
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        layoutParams.width = dm.widthPixels;
        alert.getWindow().setAttributes(layoutParams);
        alert.show();


        //设置标题
        TextView titleText = (TextView) layout.findViewById(R.id.alert_two_button_title);
        if(title!=null)
            titleText.setText(title);
        else
            titleText.setText("通知");

        //设置消息内容
        TextView msgText = (TextView) layout.findViewById(R.id.alert_two_button_message);
        if(msg!=null)
            msgText.setText(msg);
        else
            msgText.setText("");

        //设置按钮
        TextView leftButton = (TextView) layout.findViewById(R.id.alert_two_button_left);
        TextView rightButton = (TextView) layout.findViewById(R.id.alert_two_button_right);

        View.OnClickListener defaultListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        };

        // One text sets only the right button, two set left then right, and any other count leaves
        // the layout's own texts.
        switch(button_text.size()){
            case 1:
                rightButton.setText(button_text.get(0));
                break;
            case 2:
                String ltext = button_text.get(0);
                String rtext = button_text.get(1);
                leftButton.setText(ltext);
                rightButton.setText(rtext);
                break;
        }
        // No listeners makes both buttons dismiss; one listener goes to the right button while the
        // left dismisses; two go left then right; three or more fall back to dismiss on both.
        if (listener == null||listener.size()==0) {
            //默认点击取消提示框
            leftButton.setOnClickListener(defaultListener);
            rightButton.setOnClickListener(defaultListener);

        }else{
            switch(listener.size()){
                case 1:
                    //左边的按钮只能点击取消提示框
                    leftButton.setOnClickListener(defaultListener);

                    //右边的按钮可以自定义点击事件
                    View.OnClickListener rlistener = listener.get(0);
                    rightButton.setOnClickListener(rlistener);
                    break;
                case 2:
                    View.OnClickListener llistener = listener.get(0);
                    View.OnClickListener rlistener2 = listener.get(1);
                    leftButton.setOnClickListener(llistener);
                    rightButton.setOnClickListener(rlistener2);
                    break;
                default:
                    //默认点击取消提示框
                    leftButton.setOnClickListener(defaultListener);
                    rightButton.setOnClickListener(defaultListener);
                    break;
            }
        }
    }

    /**
     * 3600, 3601 PROD0001
     * 1000, 1100 PROD0002
     * 3204, 3205 PROD0004
     * @return
     */
    public static String getProductID(int productType){
        // Any product type not listed returns an empty string.
        switch (productType){
            case 3600:
            case 3601:
                return "PROD0001";
            case 1000:
            case 1100:
                return "PROD0002";
            case 3205:
            case 3204:
                return "PROD0004";
            default:
                return "";
        }
    }

    /**
     * 3600 S0001
     * 3601 S0002
     * 1000 S0003
     * 1100 S0004
     * 3204 S0008
     * 3205 S0009
     * @return
     */
    public static String getSizeId(int productType){
        // Any product type not listed returns an empty string.
        if(productType == 3600){
            return "S0001";
        }
        if(productType == 3601){
            return "S0002";
        }
        if(productType == 1000){
            return "S0003";
        }
        if(productType == 1100){
            return "S0004";
        }
        if(productType == 3204){
            return "S0008";
        }
        if(productType == 3205){
            return "S0009";
        }
        return "";
    }
    public static class Clickable {
        /**
         * Static, so a single timestamp is shared by every caller in the process.
         */
        private static long lastClickTime;
        private static final int MIN_CLICK_DELAY_TIME = 1000;  //1秒只能点一次

        // 距上次点击已超过间隔时返回true
        public static boolean isFastClick() {
            boolean flag = false;
            long currentClickTime = System.currentTimeMillis();
            if ((currentClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
                flag = true;
            }
            // The time is recorded on every call, including rejected ones, so taps 600 ms apart
            // keep returning false: a tap at 1200 ms is measured against the one at 600, not the
            // accepted one at 0.
            lastClickTime = currentClickTime;
            return flag;
        }
    }


}
