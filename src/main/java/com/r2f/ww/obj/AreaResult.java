/*
 * Reply that adds a list of areas, initialised empty, to the CallResult status fields.
 */
package com.r2f.ww.obj;

import java.util.ArrayList;
import java.util.List;

public class AreaResult extends CallResult{
	
	public List<Area> areas = new ArrayList<Area>();

}
