/*
 * Payment order reply that adds a return message, a prepay session id and a business result code.
 */
package com.r2f.ww.obj;

public class WxOrderResult extends CallResult{
	/**
     * 返回信息
     */
	public String return_msg;
	
	/**
     * 预支付对话ID
     */
	public String prepay_id; 
	
	/**
	 *业务结果
	 */
	public String result_code;
}
