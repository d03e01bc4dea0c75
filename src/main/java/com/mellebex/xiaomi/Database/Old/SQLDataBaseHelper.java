/*
 * Creates and migrates the app's local SQLite database, MIMO.db, at schema version 6, through one
 * shared SQLiteOpenHelper obtained from getInstance. A fresh install goes through onCreate, which
 * builds every table directly in its latest form. An older database goes through onUpgrade, where
 * each version step above the stored version runs in turn inside its own transaction. Most steps
 * rebuild a table by renaming it, creating the new definition under the old name and copying the
 * rows across; copyCartBack does that copy for the cart table by matching column names.
 */
package com.mellebex.xiaomi.Database.Old;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.mellebex.xiaomi.util.LogUtils;

@SuppressWarnings("ALL")
public class SQLDataBaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "SQLDataBaseHelper";
    /**
     * Card table; only onCreate creates it, and no upgrade step touches it.
     */
    public static final String CREAT_CARD = "create table card("
            +"id integer primary key autoincrement,"
            +"card_img blob, "
            +"pages integer)";

    public static final String CREAT_HANDLERBOOK = "create table handlerbook("
            +"id integer primary key autoincrement,"
            +"handler_img blob,"
            +"pages integer)";

    /**
     * Layout of cardstate at the current version. Both the version-2 and version-4 steps copy into
     * it by position, so its twelve columns must keep this order.
     */
    public static final String CREAT_CRADSTATE = "create table cardstate("
        +"_id integer primary key autoincrement,"
        +"_statuslist varchar(1000),"
        +"_numlist varchar(50),"
        +"_cardname varchar(50),"
        +"_type integer,"
        +"_binding integer,"
        +"_cover integer,"
        +"_cropimg varchar(1000),"
        +"_cropimgtopreview varchar(1000),"
        +"_papertype integer,"
        +"_updatetime varchar(100),"
        +"_workid integer)";

    /**
     * Cart layout without updateTime, used by the version-2 and version-3 steps. The version-5
     * step adds modified_time to it, and the version-6 step replaces it with
     * CREAT_SHOPPING_CART_VERSION_6.
     */
    public static final String CREAT_SHOPPING_CART = "create table shopping_cart("
            +"_id integer primary key autoincrement,"
            +"xml_text varchar(1000),"
            +"photo_list varchar(1000),"
            +"type integer,"
            +"name varchar(50),"
            +"page integer,"
            +"binding integer,"
            +"papertype integer,"
            +"cover integer,"
            +"thumbnail blop,"
            +"allphoto_list varchar(1000),"
            +"_workid integer,"
            +"photobooks_count integer,"
            +"_printworkid integer,"
            +"print_photo_count varchar(1000))";


    /**
     * Current cart layout: the fifteen columns above plus updateTime. onCreate uses it, and the
     * version-6 step fills it by position. Rows inserted without a value for updateTime get the
     * fixed default text.
     */
    public static final String CREAT_SHOPPING_CART_VERSION_6 = "create table shopping_cart("
            +"_id integer primary key autoincrement,"
            +"xml_text varchar(1000),"
            +"photo_list varchar(1000),"
            +"type integer,"
            +"name varchar(50),"
            +"page integer,"
            +"binding integer,"
            +"papertype integer,"
            +"cover integer,"
            +"thumbnail blop,"
            +"allphoto_list varchar(1000),"
            +"_workid integer,"
            +"photobooks_count integer,"
            +"_printworkid integer,"
            +"print_photo_count varchar(1000),"
            +"updateTime text default '2018-06-05 19:34:56')";

    public static final String CREAT_PENDANTSHADING = "create table pendantshading("
            +"id integer primary key autoincrement,"
            +"pendantshading varchar(500000))";

    public static final String CREAT_BOOKFORAT= "create table bookformat("
            +"id integer primary key autoincrement,"
            +"product_id integer,"
            +"format varchar(5000))";

    public static final String CREAT_BOOKPRICE= "create table bookprice("
            +"id integer primary key autoincrement,"
            +"product_id integer,"
            + "price varchar(5000))";

    public static final String CREAT_PRINT_TEMPLATELIST= "create table photoprinttemplatelist("
            +"id integer primary key autoincrement,"
            +"product_id integer,"
            + "templatelist varchar(5000))";

    public static final String CREAT_PRINT_PHOTO= "create table printpaper("
            +"id integer primary key autoincrement,"
            +"product_id integer,"
            +"paper_id integer,"
            +"paper varchar(5000))";

    public static final String CREAT_PHOTO_PREVIEW= "create table print_photo("
        +"_id integer primary key autoincrement,"
        +"name varchar(50),"
        +"photo_count varchar(1000),"
        +"photo_list varchar(1000),"
        +"templatewidth integer,"
        +"pepertype varchar(50),"
        +"paper varchar(1000),"
        +"templateheight integer,"
        +"papersize varchar(50),"
        +"workid integer,"
        +"printworkid integer,"
        +"xml_text varchar(1000),"
        +"photo_list_md5 varchar(1000),"
        +"templatename varchar(1000))";

    public static final String CREAT_PHOTOBOOK_CACHE = "create table photocache("
        +"id integer primary key autoincrement,"
        +"workid integer,"
        +"photolist varchar(5000))";


    /**
     * Single shared helper handed out by getInstance.
     */
    private static SQLDataBaseHelper mInstance;
    private Context mContext;

    /*图片表*/
    private String TABLE_IMAGE = "image_data";
    public String T_ID = "_id";
    public String T_BLOB = "T_BLOB";

    /**
     * Image table with _id, a psid integer and the blob column named by T_BLOB; only onCreate
     * creates it.
     */
    private String TABLE_IMAGE_CREATE = "Create table " +TABLE_IMAGE + "(" +T_ID+
            " INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT ,psid integer,"
            + T_BLOB + " BLOB );";


    private String[] col = new String[] {T_ID, T_BLOB};

    public SQLDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext=context;
    }

    /**
     * Runs only when MIMO.db does not yet exist, so it must build every table in its version-6
     * shape; onUpgrade does not run for that install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREAT_CARD);
        db.execSQL(CREAT_HANDLERBOOK);
        db.execSQL(CREAT_CRADSTATE);
        db.execSQL(CREAT_SHOPPING_CART_VERSION_6);
        db.execSQL(CREAT_BOOKFORAT);
        db.execSQL(CREAT_PENDANTSHADING);
        db.execSQL(TABLE_IMAGE_CREATE);
        db.execSQL(CREAT_PHOTO_PREVIEW);
        db.execSQL(CREAT_PRINT_PHOTO);
        db.execSQL(CREAT_BOOKPRICE);
        db.execSQL(CREAT_PRINT_TEMPLATELIST);
        db.execSQL(CREAT_PHOTOBOOK_CACHE);

    }

    /**
     * Creates the helper lazily with the fixed name and version under a class lock, checking again
     * inside the lock so two racing first calls build only one instance. The context from the
     * first call is the one kept, and later contexts are ignored.
     */
    public static SQLDataBaseHelper getInstance(Context context){

        if(mInstance==null){
            synchronized (SQLDataBaseHelper.class){
                if(mInstance==null){
                    mInstance= new SQLDataBaseHelper(context,DB_NAME,null,DB_VERSION);
                }

            }
        }
        return mInstance;
    }



    /**
     * Stored in the database file; when this value is higher than the stored one, SQLiteOpenHelper
     * calls onUpgrade with both values.
     */
    private static final int DB_VERSION = 6;

    private static final String DB_NAME = "MIMO.db";

    public static final String TEMP_SQL_CREATE_TABLE_CREAT_SHOPPING_CART_2 =
            "alter table shopping_cart rename to temp_shopping_cart_2";



    public static final String TEMP_SQL_CREATE_TABLE_CREAT_SHOPPING_CART_3 =
            "alter table shopping_cart rename to temp_shopping_cart_3";
    public static final String TEMP_SQL_CREATE_TABLE_CREAT_SHOPPING_CART_6 =
            "alter table shopping_cart rename to temp_shopping_cart_6";

    public static final String SHOPPING_CART_VERSION_5 =
            "alter table shopping_cart add column modified_time text";


    public static final String DELETE_TEMP_SUBSCRIBE = "delete from temp_cardstate ";

    public static final String DROP_TEMP_SUBSCRIBE = "drop table if exists temp_cardstate";

    /**
     * Frees the name cardstate so the new definition can be created under it; the version-2 and
     * version-4 steps both use it.
     */
    public static final String TEMP_SQL_CREATE_TABLE_SUBSCRIBE =
            "alter table cardstate rename to temp_cardstate_old";

    /**
     * Copies the rows of a renamed cart table back into the new shopping_cart, under the columns
     * that the renamed table holds.
     */
    private static void copyCartBack(SQLiteDatabase db, String renamedTable) {
        // A limit 0 query returns no rows but still reports the renamed table's column names,
        // which gives the list to copy without hard-coding it.
        Cursor cursor = db.rawQuery("select * from " + renamedTable + " limit 0", null);
        String columns = TextUtils.join(",", cursor.getColumnNames());
        cursor.close();
        // Copies by name, so every column of the renamed table must also exist in the new
        // shopping_cart or the insert fails; new columns missing from the old table take their
        // default or null. For example, with old columns _id and xml_text this becomes INSERT INTO
        // shopping_cart (_id,xml_text) SELECT _id,xml_text FROM temp_shopping_cart_3.
        db.execSQL("INSERT INTO shopping_cart (" + columns + ") SELECT " + columns + " FROM " + renamedTable);
    }

    /**
     * The checks are not else-if, so every step above the stored version runs in ascending order.
     * From version 1, all five steps run, each in its own transaction.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 2) {

            db.beginTransaction();
            // Renames both tables first so that their old names are free for the new definitions
            // created next.
            db.execSQL(TEMP_SQL_CREATE_TABLE_SUBSCRIBE);
            db.execSQL(TEMP_SQL_CREATE_TABLE_CREAT_SHOPPING_CART_2);

            db.execSQL(CREAT_CRADSTATE); //创建原来的表
            db.execSQL(CREAT_SHOPPING_CART);//创建购物车


            db.execSQL(CREAT_PENDANTSHADING);
            db.execSQL(CREAT_PHOTO_PREVIEW);
            db.execSQL(CREAT_PRINT_PHOTO);
            db.execSQL(CREAT_BOOKPRICE);
            db.execSQL(CREAT_PRINT_TEMPLATELIST);
            db.execSQL(CREAT_PHOTOBOOK_CACHE);

            // Positional copy: _cropimg is selected twice so the old crop value also fills
            // _cropimgtopreview, and the last two positions, _updatetime and _workid, get constant
            // values instead of source columns.
            String str="INSERT INTO cardstate SELECT _id,"
                    +"_statuslist, _numlist,_cardname,_type,_binding,_cover,_cropimg,_cropimg,_papertype,"
                    +'"'+'"'+"," +'"'+'"'+" FROM temp_cardstate_old";

            db.execSQL(str);
            copyCartBack(db, "temp_shopping_cart_2");
            // 必须保证整个事务中没有错误发生或者说加入这个就不会丢数据
            db.setTransactionSuccessful();
            // endTransaction commits only because setTransactionSuccessful was called just before
            // it; without that call, every statement in this step would be rolled back.
            db.endTransaction();
        }

        if (oldVersion < 3) {
            db.beginTransaction();

            db.execSQL(TEMP_SQL_CREATE_TABLE_CREAT_SHOPPING_CART_3);
            db.execSQL(CREAT_SHOPPING_CART);//创建表
            copyCartBack(db, "temp_shopping_cart_3");

            // 必须保证整个事务中没有错误发生或者说加入这个就不会丢数据
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        if (oldVersion < 4) {
            db.beginTransaction();

            // The version-2 step leaves temp_cardstate_old in place, so a database upgraded from
            // version 1 still holds it. Dropping it first keeps the rename below from failing on a
            // name that already exists.
            db.execSQL("drop table if exists temp_cardstate_old");
            db.execSQL(TEMP_SQL_CREATE_TABLE_SUBSCRIBE);
            db.execSQL(CREAT_CRADSTATE);//创建表


            // Here the old table already has _updatetime and _workid, so they are copied across,
            // while _cropimg again fills both crop positions.
            String str="INSERT INTO cardstate SELECT _id,"
                    +"_statuslist, _numlist,_cardname,_type,_binding,_cover,_cropimg,_cropimg,_papertype,_updatetime,_workid FROM temp_cardstate_old";
            db.execSQL(str);

            // 必须保证整个事务中没有错误发生或者说加入这个就不会丢数据
            db.setTransactionSuccessful();
            db.endTransaction();

            LogUtils.e(TAG,"更新数据库-version-4");
        }

        if (oldVersion < 5) {
            db.beginTransaction();
            // Adds modified_time in place without rebuilding the table; the version-6 step reads
            // it as the source for updateTime.
            db.execSQL(SHOPPING_CART_VERSION_5);
            db.setTransactionSuccessful();
            db.endTransaction();
            LogUtils.e(TAG,"更新数据库-version-5");
        }

        if (oldVersion < 6) {
            db.beginTransaction();
            db.execSQL(TEMP_SQL_CREATE_TABLE_CREAT_SHOPPING_CART_6);
            db.execSQL(CREAT_SHOPPING_CART_VERSION_6);
            // Selects sixteen columns in the order of CREAT_SHOPPING_CART_VERSION_6, so
            // modified_time lands in updateTime. This relies on the version-5 step having added
            // modified_time, which it always has by this point because that step runs for any
            // stored version below 5.
            String sql = "INSERT INTO shopping_cart SELECT _id, xml_text, photo_list, type, name, " +
                    "page, binding, papertype, cover, thumbnail, allphoto_list, _workid, photobooks_count, " +
                    "_printworkid, print_photo_count, modified_time FROM "
            +"temp_shopping_cart_6";
            db.execSQL(sql);
            db.setTransactionSuccessful();
            db.endTransaction();
           LogUtils.e(TAG,"更新数据库-version-6");
        }


    }






}
