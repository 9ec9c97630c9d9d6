/*
 * Reads and writes Order rows in the single order table through MyDatabaseHelper, fetching a
 * database from the helper in every call. add, update and delete match rows by the order_id
 * column. query and queryFirst map columns back into Order objects. replace swaps the whole table
 * for one row inside a transaction.
 */
package com.eltator.gamesdk.sql.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltator.gamesdk.sql.MyDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class OrderDaoImpl implements OrderDao {
    /**
     * Holds one helper per DAO, so each new OrderDaoImpl opens its own connection to eltator.db.
     */
    MyDatabaseHelper myDatabaseHelper;

    public OrderDaoImpl(Context context) {
        myDatabaseHelper = new MyDatabaseHelper(context);
    }

    @Override
    public void add(Order order) {
        SQLiteDatabase sqLiteDatabases = myDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MyDatabaseHelper.ORDER_ID, order.getOrderId());
        values.put(MyDatabaseHelper.ORDER_PAYPARAMS, order.getPayParams());
        // insert returns the new row id, or -1 on a constraint or write error, and that result is
        // not checked here. add does not look for an existing order id, so saving the same id
        // twice gives two rows.
        sqLiteDatabases.insert(MyDatabaseHelper.TABLE_ELTATOR, null, values);
        values.clear();
    }

    @Override
    public void delete(String orderId) {
        SQLiteDatabase sqLiteDatabases = myDatabaseHelper.getWritableDatabase();
        // Removes every row whose order_id matches, so duplicates all go. A null orderId becomes
        // the text "null" through String.valueOf and then matches only a row holding that text.
        sqLiteDatabases.delete(MyDatabaseHelper.TABLE_ELTATOR, MyDatabaseHelper.ORDER_ID + "=?", new String[]{String.valueOf(orderId)});
    }

    @Override
    public void update(Order order) {
        SQLiteDatabase sqLiteDatabases = myDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MyDatabaseHelper.ORDER_ID, order.getOrderId());
        values.put(MyDatabaseHelper.ORDER_PAYPARAMS, order.getPayParams());
        // Rewrites every row with this order id and sets order_id to the same value. If no row
        // matches, nothing is inserted.
        sqLiteDatabases.update(MyDatabaseHelper.TABLE_ELTATOR, values, MyDatabaseHelper.ORDER_ID + "=?", new String[]{String.valueOf(order.getOrderId())});
        values.clear();
    }

    @Override
    public List<Order> query() {
        SQLiteDatabase sqLiteDatabases = myDatabaseHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabases.query(MyDatabaseHelper.TABLE_ELTATOR, null, null, null, null, null, null);
        // Stays null only if the cursor is null. An empty table gives an empty list.
        List<Order> orders = null;
        if (cursor != null) {
            orders = new ArrayList<>();
            while (cursor.moveToNext()) {
                Order order = new Order();
                int id = cursor.getInt(cursor.getColumnIndex(MyDatabaseHelper.ELTATOR_ID));
                order.setId(id);
                order.setOrderId(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper.ORDER_ID)));
                order.setPayParams(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper.ORDER_PAYPARAMS)));
                orders.add(order);
            }
        }
        cursor.close();
        return orders;
    }

    /**
     * 查询第一个订单信息
     */

    public Order queryFirst() {
        SQLiteDatabase sqLiteDatabases = myDatabaseHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabases.query(MyDatabaseHelper.TABLE_ELTATOR, null, null, null, null, null, null);
        // moveToFirst is false on an empty table, which leads to the null return. No ORDER BY is
        // given, so which row counts as first is left to SQLite.
        if (cursor!=null&& cursor.moveToFirst()) {
            Order order = new Order();
            int id = cursor.getInt(cursor.getColumnIndex(MyDatabaseHelper.ELTATOR_ID));
            order.setId(id);
            order.setOrderId(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper.ORDER_ID)));
            order.setPayParams(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper.ORDER_PAYPARAMS)));
            cursor.close();
            return order;
        }
        cursor.close();
        return null;
    }


    @Override
    public void replace(Order order) {
        SQLiteDatabase sqLiteDatabases = myDatabaseHelper.getWritableDatabase();
        // The delete and insert commit together. endTransaction rolls both back unless
        // setTransactionSuccessful was reached.
        sqLiteDatabases.beginTransaction();
        try {
            // A null where clause removes all rows, so after replace the table holds only this
            // order.
            sqLiteDatabases.delete(MyDatabaseHelper.TABLE_ELTATOR, null, null);
            ContentValues values = new ContentValues();
            values.put(MyDatabaseHelper.ORDER_ID, order.getOrderId());
            values.put(MyDatabaseHelper.ORDER_PAYPARAMS, order.getPayParams());
            sqLiteDatabases.insert(MyDatabaseHelper.TABLE_ELTATOR, null, values);
            sqLiteDatabases.setTransactionSuccessful();
            values.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabases.endTransaction();
        }
    }
}
