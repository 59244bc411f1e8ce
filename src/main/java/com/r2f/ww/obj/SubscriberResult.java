/*
 * Reply that carries a single Subscriber, which may be null, alongside the CallResult status
 * fields.
 */
package com.r2f.ww.obj;

public class SubscriberResult extends CallResult{
	
	public Subscriber subscriber;

}
