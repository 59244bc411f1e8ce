/*
 * Reply that adds a list of vouchers, initialised empty, to the CallResult status fields.
 */
package com.r2f.ww.obj;

import java.util.ArrayList;
import java.util.List;

public class VouchersResult extends CallResult{

	public List<Vouchers> vouchers = new ArrayList<Vouchers>();
}
