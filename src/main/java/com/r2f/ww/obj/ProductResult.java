/*
 * Reply that adds a list of products, initialised empty, to the CallResult status fields.
 */
package com.r2f.ww.obj;

import java.util.ArrayList;
import java.util.List;

public class ProductResult extends CallResult{
	
	public List<Product> products = new ArrayList<Product>();

}
