/*
 * Upload reply that adds the stored file's URL to the status fields.
 */
package com.r2f.ww.obj;

public class UploadResult extends CallResult {
	/**
	 * 文件地址
	 */
	public String fileUrl;
}
