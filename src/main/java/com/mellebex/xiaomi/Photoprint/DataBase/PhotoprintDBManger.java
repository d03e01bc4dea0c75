/*
 * Stores photo prints and their templates in the tables PhotoprintDBHelper creates, turning model
 * objects into rows and back. Callers must call open() first, because every query and write goes
 * through the database field that only open() sets. Photo prints are keyed by workId:
 * addOrUpdatePhotoPrint looks the workId up, then inserts or updates, and reads rebuild Photoprint
 * objects from the data column. Templates are replaced as a whole by savePhotoprintTemplate and
 * read back by prodId and sizeId.
 */
package com.mellebex.xiaomi.Photoprint.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellebex.xiaomi.Photoprint.Module.Photoprint;
import com.mellebex.xiaomi.Photoprint.Module.PhotoprintTemplate;
import com.mellebex.xiaomi.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoprintDBManger {
    private PhotoprintDBHelper mPhotoprintDBHelper;
    private SQLiteDatabase database;

    private static int mCount;
    private static PhotoprintDBManger mPhotoprintDBManger = null;
    /**
     * Shared by every query method; each lookup overwrites it, and the public photo print methods
     * close it in finally.
     */
    private Cursor cursor;

    private static final String TAG = "PhotoprintDBManger";

    private static final String templateTableName = "photoprintTemplateTable";
    private static final String photoprintTableName = "photoprintTable";

    private PhotoprintDBManger(Context context) {
        mPhotoprintDBHelper = PhotoprintDBHelper.getInstance(context);
    }

    /**
     * The first call fixes the context handed to the helper; later calls return the same manager
     * whatever context they pass.
     */
    public static PhotoprintDBManger getInstance(Context context) {
        if (mPhotoprintDBManger == null) {
            mPhotoprintDBManger = new PhotoprintDBManger(context);
        }
        return mPhotoprintDBManger;
    }


    /**
     * Deletes only when a row with this workId exists; exceptions, such as from a null photoprint,
     * are printed and swallowed.
     */
    public void deletePhotoPrint(Photoprint photoprint){
        try{
            cursor = findById(photoprintTableName,"workId",photoprint.getWorkId(),null);
            if(cursor.getCount()>0) {
                deleteById(photoprintTableName,"workId",photoprint.getWorkId());
            }
        }catch (Exception e) {e.printStackTrace();
        }finally {
            if (cursor != null) cursor.close();
        }
    }


    /**
     * Upsert by workId: no matching row means insert, otherwise every row with that workId is
     * updated.
     */
    public void addOrUpdatePhotoPrint(Photoprint photoprint) {
            try {
                cursor = findById(photoprintTableName,"workId",photoprint.getWorkId(),null);
                if(cursor.getCount() == 0) {
                    addPhotoPrint(photoprint);
                }else{
                    updatePhotoPrint(photoprint);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (cursor != null) cursor.close();
            }
    }


    /**
     * A null or empty workId is logged and nothing is written, since workId is the key every
     * lookup and update uses.
     */
    private void addPhotoPrint (Photoprint photoprint) {
        if(photoprint.getWorkId() == null || photoprint.getWorkId().length() == 0) {
            LogUtils.e(TAG,"addPhotoPrint: 缺少workId");
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("prodId",photoprint.getProdId());
        cv.put("sizeId",photoprint.getSizeId());
        cv.put("paperId",photoprint.getPaperId());
        cv.put("prodType",photoprint.getProdType());
        cv.put("workId",photoprint.getWorkId());
        // Both timestamps get the same year-month-day hour:minute:second string, set on the object
        // before createJsonPhotoprint builds the text stored in data.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss"); //自己设定格式
        String time=formatter.format(new Date());
        photoprint.setCreateTime(time);
        photoprint.setUpdateTime(time);
        cv.put("data",photoprint.createJsonPhotoprint().toString());

        insert(photoprintTableName,cv);
    }

    /**
     * Writes the same columns as addPhotoPrint, but leaves createTime as the object holds it and
     * refreshes only updateTime.
     */
    private void updatePhotoPrint(Photoprint photoprint) {

        if(photoprint.getWorkId() == null || photoprint.getWorkId().length() == 0) {
            LogUtils.e(TAG,"updatePhotoPrint: 缺少workId");
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("prodId",photoprint.getProdId());
        cv.put("sizeId",photoprint.getSizeId());
        cv.put("paperId",photoprint.getPaperId());
        cv.put("prodType",photoprint.getProdType());
        cv.put("workId",photoprint.getWorkId());

        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss"); //自己设定格式
        String time=formatter.format(new Date());
        photoprint.setUpdateTime(time);

        cv.put("data",photoprint.createJsonPhotoprint().toString());
        update(photoprintTableName,"workId",photoprint.getWorkId(),cv);
    }


    public Photoprint findPhotoprintWithWorkId(String workId) {
        String keys[] = {"workId"};
        String values[] = {workId};
        try {
            cursor = find(photoprintTableName,keys, values, null,null,null);
            // There is no step clause: the body returns on the first row, so with several rows
            // only the first is used; with none, isAfterLast is true at once and null is returned.
            for(cursor.moveToFirst(); !cursor.isAfterLast();) {
                int index = cursor.getColumnIndex("data");
                String data = cursor.getString(index);

                Photoprint photoprint =  new Photoprint(data);
                return photoprint;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    public ArrayList<Photoprint> findAllPhotoprint() {
        ArrayList<Photoprint>  photoprintList = new ArrayList<Photoprint>();
        // Empty arrays make find build an empty selection, which SQLiteDatabase runs with no WHERE
        // clause, so every row is read.
        String keys[] = {};
        String values[] = {};
        try {
        cursor = find(photoprintTableName,keys, values, null,null,null);
            for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                int index = cursor.getColumnIndex("data");
                String data = cursor.getString(index);

                Photoprint photoprint =  new Photoprint(data);
                photoprintList.add(photoprint);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) cursor.close();
        }
        return photoprintList;
    }

    /**
     * Data that is not valid JSON ends the loop through the catch, returning the templates read
     * before it.
     */
    public ArrayList<PhotoprintTemplate> findPhotoprintTemplatesByProdIdAndSizeId(String prodId, String sizeId) {
        ArrayList<PhotoprintTemplate>  photoprintTemplateList = new ArrayList<PhotoprintTemplate>();
        String keys[] = {"prodId","sizeId"};
        String values[] = {prodId,sizeId};
        try {
            cursor = find(templateTableName,keys, values, null,null,null);
            for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                int index = cursor.getColumnIndex("data");
                String data = cursor.getString(index);
                JSONObject object = new JSONObject(data);

                photoprintTemplateList.add(new PhotoprintTemplate(object));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return  photoprintTemplateList;
    }

    /**
     * Returns the first template for this product and size whose getDefault is true, or null if
     * none is.
     */
    public PhotoprintTemplate findPhotoprintDefaultTemplateByProdIdAndSizeId(String prodId, String sizeId) {
        ArrayList<PhotoprintTemplate> templateList = findPhotoprintTemplatesByProdIdAndSizeId(prodId, sizeId);
        for (PhotoprintTemplate template:templateList) {
            if(template.getDefault()) {
                return template;
            }
        }
        return null;
    }

    /**
     * Clears the whole template table before inserting, so the string replaces every stored
     * template; each element needs a templateData object with prodId, sizeId and templateId. A
     * JSONException stops the loop, leaving only the elements inserted before it.
     */
    public void savePhotoprintTemplate(String templateStr) {
        deleteDataInTable(templateTableName);
        String prodId;
        String sizeId;
        String templateId;
        String data;
        try{
            JSONArray array = new JSONArray(templateStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject rootObject = array.getJSONObject(i);
                JSONObject object = rootObject.getJSONObject("templateData");
                ContentValues cv = new ContentValues();
                prodId = object.getString("prodId");
                sizeId = object.getString("sizeId");
                templateId= object.getString("templateId");
                data=object.toString();
                cv.put("prodId",prodId);
                cv.put("sizeId",sizeId);
                cv.put("templateId",templateId);
                cv.put("data",data);
                insert(templateTableName,cv);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The count is shared by all callers: the first open gets a writable database and later ones
     * reuse it. For example, open, open gives 2; one close drops it to 1 and keeps the connection,
     * and the second reaches 0 and closes it.
     */
    public synchronized SQLiteDatabase open() {
        if(mCount == 0) {
            database = mPhotoprintDBHelper.getWritableDatabase();
        }
        mCount++;
        return database;
    }

    public synchronized void close() {
        mCount--;
        if(mCount == 0) {
            database.close();
        }
    }


    public long insert(String tableName, ContentValues values) {
        return database.insert(tableName, null, values);
    }

    public void deleteDataInTable(String tableName) {
        database.delete(tableName,null,null);
    }


    /**
     * Returns the number of deleted rows, or -1 if the delete throws. A null id gives the clause
     * "key = null", which SQL never treats as true, so nothing is deleted.
     */
    public  long deleteById(String tableName, String keyName, String id) {
        try {
            // id is bound as an argument rather than concatenated into the SQL
            String[] args = id == null ? null : new String[]{id};
            int count = database.delete(tableName, keyName + (id == null ? " = null" : " = ?"), args);//删除列表数据
            return count;
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * Returns the rows updated or -1 on exception; a null id matches nothing, as in deleteById.
     */
    public int update(String tableName, String keyName, String id, ContentValues cv) {
        try {
            String[] args = id == null ? null : new String[]{id};
            return database.update(tableName, cv, keyName + (id == null ? " = null" : " = ?"), args);
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Moves to the first row before returning, so callers can read at once; on an exception it
     * returns null and the shared cursor field is left as it was.
     */
    public Cursor findById(String tableName, String keyName,String id, String columns[]) {
        try {
            String[] args = id == null ? null : new String[]{id};
            cursor = database.query(tableName, columns, keyName + (id == null ? " = null" : " = ?"), args, null, null, null);
            cursor.moveToFirst();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cursor;
    }


    /**
     * Joins each key as "key = ?" with " and ", so keys {"prodId","sizeId"} give "prodId = ? and
     * sizeId = ?", bound in order to valueVector; the two arrays must match in length. The query
     * is DISTINCT, and unlike findById, exceptions here reach the caller.
     */
    public Cursor find(String tableName, String[] keyVector, String[] valueVector, String[] columns, String groupBy, String limit) {
        StringBuffer where  = new StringBuffer();
        for(int i=0; i < keyVector.length; i++) {
            where.append(keyVector[i]);
            where.append(" = ?");
            if(i!=keyVector.length-1) {
                where.append(" and ");
            }
        }
        cursor = database.query(true,tableName, columns, where.toString(), valueVector, null, null, groupBy, limit);
        cursor.moveToFirst();
        return cursor;
    }

}
