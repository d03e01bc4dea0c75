/*
 * Holds the SQL for every table of MIMO.db and runs it through SQLiteOpenHelper. onCreate builds
 * all twelve tables at their latest layout for a new file, while onUpgrade moves an older file
 * forward. Each upgrade step keeps existing rows: it renames a table to a temp_ name, creates the
 * new table under the original name and copies rows back with INSERT ... SELECT. Which steps run
 * depends on the old and new version numbers, as traced in onUpgrade. The temp tables are left in
 * the file afterwards.
 */
package com.mellebex.xiaomi.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Creates and migrates the schema of MIMO.db; version 1 is brought to the latest tables in one
 * branch, while versions 2 and 3 run each remaining step in turn.
 */
public class SQLDataBaseHelper extends SQLiteOpenHelper {

	/**
	 * The helper opens whatever name its constructor receives; this constant only matches the name
	 * DBManager passes.
	 */
	private static final String DB_NAME = "MIMO.db";

	// 创建购物车
	public static final String CREAT_SHOPPING_CART = "create table shopping_cart("
			+ "_id integer primary key autoincrement,"
			+ "xml_text varchar(1000)," + "photo_list varchar(1000),"
			+ "type integer," + "name varchar(50)," + "page integer,"
			+ "binding integer," + "papertype integer," + "cover integer,"
			+ "thumbnail blop," + "allphoto_list varchar(1000)," + "_workid integer,"
			+ "photobooks_count integer," + "_printworkid integer,"
			+ "print_photo_count varchar(1000))";

	// 备份购物车
	public static final String TEMP_SQL_CREATE_TABLE_CREAT_SHOPPING_CART = "alter table shopping_cart rename to temp_shopping_cart_A";

	// 备份订制卡状态表
	public static final String TEMP_SQL_CREATE_TABLE_SUBSCRIBE = "alter table cardstate rename to temp_cardstate_old";

	public static final String DELETE_TEMP_SUBSCRIBE = "delete from temp_cardstate ";

	public static final String DROP_TEMP_SUBSCRIBE = "drop table if exists temp_cardstate";

	// 创建贺卡表
	public static final String CREAT_CARD = "create table card("
			+ "id integer primary key autoincrement," + "card_img blob, "
			+ "pages integer)";

	// 定义订制卡状态各种信息:_cropimgtopreview临时裁剪文件名
	public static final String CREAT_CRADSTATE = "create table cardstate("
			+ "_id integer primary key autoincrement,"
			+ "_statuslist varchar(1000)," + "_numlist varchar(50)," + "_cardname varchar(50)," + "_type integer,"
			+ "_binding integer," + "_cover integer," + "_cropimg varchar(1000)," + "_cropimgtopreview varchar(1000)," + "_papertype integer,"
			+ "_updatetime varchar(100)," + "_workid integer)";

	// 定义书玺
	public static final String CREAT_HANDLERBOOK = "create table handlerbook("
			+ "id integer primary key autoincrement," + "handler_img blob,"
			+ "pages integer)";

	// 定义挂坠底图
	public static final String CREAT_PENDANTSHADING = "create table pendantshading("
			+ "id integer primary key autoincrement,"
			+ "pendantshading varchar(500000))";
	
	/**
	 * SQLite does not enforce varchar lengths here or in the other tables, and stores these
	 * columns as text of any length.
	 */
	public static final String CREAT_PHOTOBOOK_CACHE = "create table photocache("
			+ "id integer primary key autoincrement,"
			+"workid integer,"
			+ "photolist varchar(5000))";

	// 定义照片冲印
	public static final String CREAT_PHOTO_PREVIEW = "create table print_photo("
					+ "_id integer primary key autoincrement,"
					+ "name varchar(50)," + "photo_count varchar(1000),"
					+ "photo_list varchar(1000)," + "templatewidth integer,"
					+ "pepertype varchar(50)," 	+ "paper varchar(1000),"
					+ "templateheight integer," + "papersize varchar(50),"
					+ "workid integer," 
					+"printworkid integer,"
					+"xml_text varchar(1000),"
					+"photo_list_md5 varchar(1000),"+"templatename varchar(1000))";

	// 定义照片冲印纸张类型信息
	public static final String CREAT_PRINT_PHOTO = "create table printpaper("
					+ "id integer primary key autoincrement,"
					+ "product_id integer," 	+ "paper_id integer,"
					+ "paper varchar(5000))";
	
	// 定义照片冲印模版信息
	public static final String CREAT_PRINT_TEMPLATELIST = "create table photoprinttemplatelist("
					+ "id integer primary key autoincrement,"
					+ "product_id integer," 	+ "templatelist varchar(5000))";

	// 定义图书单价信息
	public static final String CREAT_BOOKPRICE = "create table bookprice("
					+ "id integer primary key autoincrement,"
					+ "product_id integer," + "price varchar(5000))";

	// 定义图书尺寸信息
	public static final String CREAT_BOOKFORAT = "create table bookformat("
					+ "id integer primary key autoincrement,"
					+ "product_id integer," + "format varchar(5000))";

	private String TABLE_IMAGE = "image_data";

	public String T_ID = "_id";
	public String T_BLOB = "T_BLOB";

	/**
	 * DBManager.getData looks up image_data rows by psid and reads _id and T_BLOB by position.
	 */
	private String TABLE_IMAGE_CREATE = "Create table " + TABLE_IMAGE + "("
			+ T_ID
			+ " INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT ,"
			+ "psid integer," + T_BLOB + " BLOB );";

	private String[] col = new String[] { T_ID, T_BLOB };

	private Context mContext;

	public SQLDataBaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// SQLiteOpenHelper opens the file lazily, so onCreate or onUpgrade runs on the first
		// getWritableDatabase or getReadableDatabase call, not here.
		super(context, name, factory, version);
		mContext = context;
	}

	/**
	 * Runs only when the file does not exist yet; it creates the latest layout directly, so no
	 * upgrade step follows for a new file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREAT_CARD);
		db.execSQL(CREAT_HANDLERBOOK);
		db.execSQL(CREAT_CRADSTATE);
		db.execSQL(CREAT_SHOPPING_CART);
		db.execSQL(CREAT_BOOKFORAT);
		db.execSQL(CREAT_PENDANTSHADING);
		db.execSQL(TABLE_IMAGE_CREATE);
		db.execSQL(CREAT_PHOTO_PREVIEW);
		db.execSQL(CREAT_PRINT_PHOTO);
		db.execSQL(CREAT_BOOKPRICE);
		db.execSQL(CREAT_PRINT_TEMPLATELIST);
		db.execSQL(CREAT_PHOTOBOOK_CACHE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Going from 2 to 4 takes this branch: shopping_cart is recreated empty while its old rows
		// stay in temp_shopping_cart_A, then the cardstate step below runs. Going from 3 to 4
		// skips all three branches and runs only that step. Going from 1 to 3 or higher takes the
		// third branch and stops there, since the last block needs oldVersion of at least 2.
		if (oldVersion ==2&&newVersion>=3) {
			db.execSQL(TEMP_SQL_CREATE_TABLE_CREAT_SHOPPING_CART);
			db.execSQL(CREAT_SHOPPING_CART);
		
		}else if (oldVersion ==1&&newVersion==2) {
			// The renames, creates and copy are committed together by setTransactionSuccessful
			// followed by endTransaction.
			db.beginTransaction();
			db.execSQL(TEMP_SQL_CREATE_TABLE_SUBSCRIBE);
			db.execSQL(TEMP_SQL_CREATE_TABLE_CREAT_SHOPPING_CART);

			db.execSQL(CREAT_CRADSTATE);
			db.execSQL(CREAT_SHOPPING_CART);
			db.execSQL(CREAT_PENDANTSHADING);
			db.execSQL(CREAT_PHOTO_PREVIEW);
			db.execSQL(CREAT_PRINT_PHOTO);
			db.execSQL(CREAT_BOOKPRICE);
			db.execSQL(CREAT_PRINT_TEMPLATELIST);
			db.execSQL(CREAT_PHOTOBOOK_CACHE);
			
			db.execSQL("INSERT INTO cardstate "
					+ "SELECT _id,_statuslist, _numlist,_cardname,_type,_binding,_cover,_cropimg,_papertype,"+'"'+'"'+","+'"'+'"'+"FROM temp_cardstate");

			db.setTransactionSuccessful();
			db.endTransaction();
		}else if (oldVersion ==1&&newVersion>=3) {
			db.beginTransaction();
			db.execSQL(TEMP_SQL_CREATE_TABLE_SUBSCRIBE);
			db.execSQL(TEMP_SQL_CREATE_TABLE_CREAT_SHOPPING_CART);

			db.execSQL(CREAT_CRADSTATE);
			db.execSQL(CREAT_SHOPPING_CART);
			db.execSQL(CREAT_PENDANTSHADING);
			db.execSQL(CREAT_PHOTO_PREVIEW);
			db.execSQL(CREAT_PRINT_PHOTO);
			db.execSQL(CREAT_BOOKPRICE);
			db.execSQL(CREAT_PRINT_TEMPLATELIST);
			db.execSQL(CREAT_PHOTOBOOK_CACHE);
			// INSERT ... SELECT maps columns by position: _cropimg is selected twice so the new
			// _cropimgtopreview starts as a copy of it, and the two trailing values fill
			// _updatetime and _workid.
			db.execSQL("INSERT INTO cardstate "
					+ "SELECT _id,_statuslist, _numlist,_cardname,_type,_binding,_cover,_cropimg,_cropimg,_papertype,"+'"'+'"'+","+'"'+'"'+"FROM temp_cardstate_old");

			db.setTransactionSuccessful();
			db.endTransaction();
		}
		// Sits outside the if-else chain above, so it can run right after the version-2 branch.
		if (oldVersion >=2&&oldVersion<=3&&newVersion>=4) {
			db.beginTransaction();
			db.execSQL(TEMP_SQL_CREATE_TABLE_SUBSCRIBE);
			db.execSQL(CREAT_CRADSTATE);
			// The twelve selected columns line up with cardstate's twelve, with _cropimg repeated
			// to seed _cropimgtopreview.
			db.execSQL("INSERT INTO cardstate "
					+ "SELECT _id,_statuslist, _numlist,_cardname,_type,_binding,_cover,_cropimg,_cropimg,_papertype,_updatetime,_workid FROM temp_cardstate_old");
			db.setTransactionSuccessful();
			db.endTransaction();
			Log.e("xxxx", "更新数据库");
		}
	}

}
