/*
 * Defines the SQLite schema for photo prints: one shared helper opens PhotoPrint.db and, when the
 * file is first created, builds a template table and a photo print table, each with string key
 * columns beside a data text column.
 */
package com.mellebex.xiaomi.Photoprint.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mellebex.xiaomi.Database.Old.SQLDataBaseHelper;
import com.mellebex.xiaomi.util.LogUtils;

public class PhotoprintDBHelper extends SQLiteOpenHelper{

    private String TAG = "PhotoprintDBHelper";

    private static final String databaseName = "PhotoPrint.db";                            //数据库文件名
    /**
     * 表名
     */
    private static final String templateTableName = "photoprintTemplateTable";         //相册模板表
    private static final String photoprintTableName = "photoprintTable";     //相册表


    /**
     * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on an existing
     * file instead of onCreate.
     */
    private static final int version = 1;      //数据库版本

    /**
     * Built lazily and then shared, so later getInstance calls ignore their context argument.
     */
    private static PhotoprintDBHelper mInstance = null;

    public PhotoprintDBHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
        super(context, name, factory, version);
    }

    /**
     * The outer null test skips locking once the instance exists; the inner test stops two threads
     * that both passed it from each building a helper.
     */
    public static PhotoprintDBHelper getInstance(final Context context) {
        if(mInstance == null) {
            synchronized(SQLDataBaseHelper.class) {
                if(mInstance == null) {
                    mInstance = new PhotoprintDBHelper(context, databaseName, null, version);
                }
            }
        }
        return mInstance;
    }

    /**
     * 创建新的数据库时，会调用onCreate。因此可以在这里处理表的创建。
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Runs only when PhotoPrint.db does not exist yet, so both tables are built together; an
        // existing file keeps its schema.
        createTemplateTable(db);
        createPhotoprintTable(db);
        LogUtils.d(TAG,"create Photoprint database");
   }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {


    }

    private void createTemplateTable(final SQLiteDatabase db) {
        String sql = "create table photoprintTemplateTable"+
                 "(id integer primary key autoincrement,"+
                 "prodId varchar(50),"+
                 "sizeId varchar(50),"+
                 "templateId varchar(50),"+
                 "data text)";
            db.execSQL(sql);
    }

    private void createPhotoprintTable(final SQLiteDatabase db) {
        String sql = "create table photoprintTable"+
                 "(id integer primary key autoincrement,"+
                 "prodType varchar(50),"+
                 "prodId varchar(50),"+
                 "sizeId varchar(50),"+
                 "workId varchar(50),"+
                 "paperId varchar(50),"+
                 "data text)";
        db.execSQL(sql);
    }

}
