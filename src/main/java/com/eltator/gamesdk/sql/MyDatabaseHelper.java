/*
 * Opens the SQLite file eltator.db at version 1 and, on first creation, builds one order table.
 * Each row holds an autoincrement id plus order id and payment parameter text columns, and the DAO
 * layer addresses it through the public column constants.
 */
package com.eltator.gamesdk.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDatabaseHelper extends SQLiteOpenHelper {
    //订单号
    public static final String ORDER_ID = "order_id";
    //支付参数
    public static final String ORDER_PAYPARAMS = "pay_params";
    //表名
    public static final String TABLE_ELTATOR = "eltator_order_table";
    //id
    public static final String ELTATOR_ID = "id";
    //创建表格的sql语句
    public static final String CREATE_ORDER_TABLE = "create table " + TABLE_ELTATOR + " ( "
            + ELTATOR_ID + " integer primary key autoincrement, " + ORDER_ID + " text, "
            + ORDER_PAYPARAMS + " text" + ")";

    //数据库名称
    private static final String DB_NAME = "eltator.db";
    //数据库版本号
    private static final int DB_VERSION = 1;


    public MyDatabaseHelper(Context context) {
        // A null cursor factory makes the platform use its default cursors, and the version number
        // passed here decides when onCreate or onUpgrade runs.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("eltator", "数据表格创建成功");
        // This runs only when the database file does not exist yet. With onUpgrade empty, schema
        // edits here never reach a file that was created earlier.
        db.execSQL(CREATE_ORDER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
