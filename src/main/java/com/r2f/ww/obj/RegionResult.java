/*
 * Reply that adds a list of region records, initialised empty, to the CallResult status fields.
 */
package com.r2f.ww.obj;

import java.util.ArrayList;
import java.util.List;

public class RegionResult extends CallResult{

	public List<RegionRcd> region = new ArrayList<RegionRcd>();
}
