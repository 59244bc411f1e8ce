/*
 * Reply that adds a list of brands, initialised empty, to the CallResult status fields.
 */
package com.r2f.ww.obj;

import java.util.ArrayList;
import java.util.List;

public class BrandResult extends CallResult{
	
	public List<Brand> brands = new ArrayList<Brand>();

}
