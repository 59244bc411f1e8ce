package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/*
 * Stand-in for the WeChat SDK (billing), written from the app's callers. No payment is made.
 * registerApp succeeds and getWXAppSupportAPI reports a WeChat that can pay. sendReq(PayReq)
 * answers, as the real SDK does later, through an Intent: it starts the app's launcher
 * activity with the answer in the extras, always ERR_USER_CANCEL (not paid); handleIntent
 * decodes that Intent and calls the handler's onResp. Only test code may set answerPaid to
 * get ERR_OK; the app's code never sets it.
 */
public class WXAPIFactory {

	/** For tests only: true makes payment requests answer ERR_OK. */
	public static boolean answerPaid = false;

	private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 570425345;
			}

			@Override
			public void sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return;
				}
				Intent answer = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				answer.putExtra(EXTRA_ERR_CODE, answerPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
				context.startActivity(answer);
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
