/*
 * Reply that adds a list of history records, initialised empty, to the CallResult status fields.
 */
package com.r2f.ww.obj;

import java.util.ArrayList;
import java.util.List;

public class HistoryResult extends CallResult{
	
	public List<History> histories = new ArrayList<History>();

}
