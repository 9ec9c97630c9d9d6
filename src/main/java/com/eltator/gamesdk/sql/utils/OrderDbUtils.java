/*
 * Lazily created singleton facade over OrderDaoImpl. Each call builds a fresh DAO, and with it a
 * new database helper, from the given context, then saves, deletes or reads orders. Saves and
 * deletes are logged with the order id.
 */
package com.eltator.gamesdk.sql.utils;

import android.content.Context;
import android.util.Log;

import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.dao.OrderDaoImpl;

import java.util.List;

public class OrderDbUtils {
    /**
     * volatile makes the double-checked locking in getDefault publish a fully built instance to
     * other threads.
     */
    static volatile OrderDbUtils defaultInstance;

    public static OrderDbUtils getDefault() {
        if (defaultInstance == null) {
            synchronized (OrderDbUtils.class) {
                if (defaultInstance == null) {
                    defaultInstance = new OrderDbUtils();
                }
            }
        }
        return defaultInstance;
    }

    //保存订单
    public void saveOrderInfo(Context context, Order order) {
        OrderDaoImpl orderDao = new OrderDaoImpl(context);
        orderDao.add(order);
        Log.e("eltator", "OrderDbUtils---保存订单:" + order.getOrderId());
    }

    //删除订单
    public void delOrderInfo(Context context, String orderId) {
        OrderDaoImpl orderDao = new OrderDaoImpl(context);
        orderDao.delete(orderId);
        Log.e("eltator", "OrderDbUtils---删除订单:" + orderId);

    }

    //查询订单
    public List<Order> queryOrderInfo(Context context) {
        OrderDaoImpl orderDao = new OrderDaoImpl(context);
        // Null only when the DAO gets a null cursor; an empty table gives an empty list.
        List<Order> orders = orderDao.query();
        return orders;
    }
    //查询第一个订单
    public Order queryFirstOrderInfo(Context context) {
        OrderDaoImpl orderDao = new OrderDaoImpl(context);
        // Null when no order is stored.
        Order order= orderDao.queryFirst();
        return order;
    }
}
