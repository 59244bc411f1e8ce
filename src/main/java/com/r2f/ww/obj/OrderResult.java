/*
 * Reply that adds a list of orders, initialised empty, to the CallResult status fields.
 */
package com.r2f.ww.obj;

import java.util.ArrayList;
import java.util.List;

public class OrderResult extends CallResult{

	public List<OrderInfo> orders = new ArrayList<OrderInfo>();
}
