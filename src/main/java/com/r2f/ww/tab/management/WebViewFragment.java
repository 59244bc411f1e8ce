package com.r2f.ww.tab.management;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.r2f.ww.R;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.util.GuiUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a web page inside the app. The caller sets the title bar text before pushing it.
 */
@EFragment(R.layout.webview_layout)
public class WebViewFragment extends Fragment implements BaseUi {
	@ViewById
	protected WebView webView;

	private String url;
	private String title;

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void uiShowed() {
		GuiUtil.mainUi.setLeftBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuiUtil.mainUi.popUi();
			}
		});
		GuiUtil.mainUi.setRightBtn(null, 0, null);
		// The first time the title is the one the caller just set; it is kept for when this screen
		// is shown again.
		if (title == null)
			title = GuiUtil.mainUi.getLblTitle().getText().toString();
		else
			GuiUtil.setMainTitle(title);
	}

	@AfterViews
	protected void viewInited() {
		webView.getSettings().setJavaScriptEnabled(true);
		// With a client set, links open in this view instead of a browser.
		webView.setWebViewClient(new WebViewClient());
		if (url != null)
			webView.loadUrl(url);
	}
}
