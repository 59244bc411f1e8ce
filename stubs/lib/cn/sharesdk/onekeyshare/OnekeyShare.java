package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/*
 * Stand-in for ShareSDK's one-key-share page, written from GuiUtil.doShare. It shares
 * nothing: show() reports what would be shared, in a Toast (title and link) and a log line
 * (every field). The options about the share page and authorising have no effect here.
 */
public class OnekeyShare {

	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;

	public void setSilent(boolean silent) {
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setShareFromQQAuthSupport(boolean support) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void show(Context context) {
		Log.i("OnekeyShare", "share title=" + title + " titleUrl=" + titleUrl + " text=" + text
				+ " imageUrl=" + imageUrl + " url=" + url + " comment=" + comment + " site=" + site
				+ " siteUrl=" + siteUrl);
		Toast.makeText(context, "分享：" + title + " " + url, Toast.LENGTH_SHORT).show();
	}
}
