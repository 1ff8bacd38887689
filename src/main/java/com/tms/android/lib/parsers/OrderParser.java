/*
 * MOVEMENT_ORDERS reads the "orders" children of a movement answer; every other query type reads
 * orders from a list or detail answer.
 */
package com.tms.android.lib.parsers;

import com.tms.android.lib.models.RowOrders;

/**
 * Reads orders: an order answer (GET /orders/{id}) or list, or the orders of a movement.
 */
public class OrderParser extends RowClassParser<RowOrders> {

	public static final int ORDER_DETAIL = 1;
	public static final int MOVEMENT_ORDERS = 2;

	public OrderParser(int queryType) {
		super(RowOrders.class, queryType == MOVEMENT_ORDERS ? "orders" : null);
	}
}
