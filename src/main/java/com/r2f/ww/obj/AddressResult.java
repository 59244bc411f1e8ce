/*
 * Reply that adds a list of addresses, initialised empty, to the CallResult status fields.
 */
package com.r2f.ww.obj;

import java.util.ArrayList;
import java.util.List;

public class AddressResult extends CallResult{
	
	public List<Address> addresses = new ArrayList<Address>();

}
