/*
 * Contract for storing orders: add, delete by order id, update, list all, and replace everything.
 */
package com.eltator.gamesdk.sql.dao;

import java.util.List;

/**
 * 对订单进行数据库操作
 */
public interface OrderDao {

    public void add(Order order);

    public void delete(String orderId);

    public void update(Order order);

    public List<Order> query();

    public void replace(Order order);
}
