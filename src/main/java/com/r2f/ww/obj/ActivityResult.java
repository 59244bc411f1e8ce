/*
 * Reply that adds a list of activities, initialised empty, to the CallResult status fields.
 */
package com.r2f.ww.obj;

import java.util.ArrayList;
import java.util.List;

public class ActivityResult extends CallResult{
	public List<Activity> activities = new ArrayList<Activity>();

}
