/*
 * Reply that adds a list of SIMs, initialised empty, to the CallResult status fields.
 */
package com.r2f.ww.obj;

import java.util.ArrayList;
import java.util.List;

public class SimResult extends CallResult{
	
	public List<Sim> sims = new ArrayList<Sim>();
}
