package com.eltator.game.sdk.order;

import java.io.Serializable;

/**
 * 订单查询返回的订单（GetOrderResult.data）。本版本中没有代码读取它的字段。
 */
public class TWOrder implements Serializable {
}
