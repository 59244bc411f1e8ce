/*
 * Signs a user in either with a phone number plus an SMS verification code, or through a Weibo,
 * WeChat (both via ShareSDK and LoginApi) or QQ (via the Tencent SDK) account. Each path follows
 * the same pattern: a UI-thread handler validates input and sets a busy flag. An @Background
 * method then calls ApiCall and stores the reply in login_cr, and an @UiThread method clears the
 * flag, closes the HUD and either calls GuiUtil.mainUi.after_login or toasts the server message.
 * On success the subscriber and token are copied into the shared AppEnu and CallParam statics. A
 * phone login answered with result code 2 goes on to registration and a second login.
 */
package com.r2f.ww.tab.management;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.r2f.ww.R;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.http.CallParam;
import com.r2f.ww.obj.CallResult;
import com.r2f.ww.obj.P3AuthUser;
import com.r2f.ww.obj.SubscriberResult;
import com.r2f.ww.share.login.LoginApi;
import com.r2f.ww.share.login.OnLoginListener;
import com.r2f.ww.share.login.Tool;
import com.r2f.ww.share.login.UserInfo;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.util.NumUtil;
import com.r2f.ww.util.Str;
import com.r2f.ww.view.OverImage;
import com.r2f.ww.view.OverText;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * AndroidAnnotations generates the LoginUi_ subclass, which inflates login_ui and injects the
 * annotated fields before viewInited runs.
 */
@EFragment(R.layout.login_ui)
public class LoginUi extends Fragment implements BaseUi,View.OnClickListener {
	
	@SystemService
	protected InputMethodManager imm;
	
	@ViewById(R.id.topLayout_login)
	protected LinearLayout topLayout;
	
	@ViewById
	protected OverImage btnQq, btnWeibo, btnWeixin;
	
	@ViewById
	protected OverText btnLogin,login_but_obtain;
	
	@ViewById
	protected EditText txt_verification,txtUser;
	
	/**
	 * logining blocks a second login request until a result method clears it; getting does the
	 * same for a verification-code request in flight.
	 */
	private boolean logining,getting;
	private SubscriberResult login_cr;
	
	/**
	 * Filled by setData and copied into the fields by viewInited; a verificationCode of 0 means
	 * there is nothing to prefill.
	 */
	private String username;
	private int verificationCode=0;
	

	@Override
	public void uiShowed() {
		GuiUtil.mainUi.resetBtnSizes();
		GuiUtil.mainUi.setLeftBtn(null, 0, null);
		GuiUtil.mainUi.setRightBtn(null, 0, null);
		GuiUtil.setMainTitle("登录");
	}

	@Override
	public void onStop() {
		super.onStop();
		closeKb();
	}
	
	private void closeKb() {
		imm.hideSoftInputFromWindow(txtUser.getWindowToken(), 0);
	}
	
	@AfterViews
	protected void viewInited() {
		Log.i("LOGIN", "viewInited... ");
		// Tapping the empty area dismisses the keyboard; returning false leaves the touch
		// unconsumed.
		topLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKb();
				v.performClick();
				return false;
			}
		});
		
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
		
		btnLogin.getTextView().setText("登录");
		btnLogin.getTextView().setTextColor(Color.parseColor("#09C7F7"));
		btnLogin.setClickLntnr(this);
				
		login_but_obtain.getTextView().setText("获取验证码");
		login_but_obtain.getTextView().setTextColor(Color.parseColor("#09C7F7"));
		login_but_obtain.setClickLntnr(this);
		
		btnQq.getImage().setBackgroundResource(R.drawable.blue_qq);
		btnWeibo.getImage().setBackgroundResource(R.drawable.blue_weibo);
		btnWeixin.getImage().setBackgroundResource(R.drawable.blue_weixin);
		
		btnQq.setClickLntnr(this);
		btnWeibo.setClickLntnr(this);
		btnWeixin.setClickLntnr(this);
		
		// The WeChat button is shown only when the platform exists and Tool.canGetUserInfo accepts
		// it; otherwise it is removed from the layout.
		Platform plat=ShareSDK.getPlatform(Wechat.NAME);
		if(plat!=null && Tool.canGetUserInfo(plat)){
			btnWeixin.setOnClickListener(this);
		}else{
			btnWeixin.setVisibility(View.GONE);
		}
		
		btnQq.setOnClickListener(this);
		btnWeibo.setOnClickListener(this);
		
		// viewInited runs after the views exist, so values handed over through setData beforehand
		// are shown here.
		if(username!=null){
			txtUser.setText(username);
		}
		if(verificationCode!=0){
			txt_verification.setText(String.valueOf(verificationCode));
		}
	}
	
	@Override
	public void onClick(View v) {
		closeKb();
		switch (v.getId()) {
		case R.id.login_but_obtain:
			doLogin_obtain();
			break;
		case R.id.btnLogin:
			doLogin();
			break;
		case R.id.btnWeixin:
			login_wx();
			break;
		case R.id.btnWeibo:
			login_sina();
			break;
		case R.id.btnQq:
			login_qq();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns true, with a toast, when a user is already signed in; only the third-party paths
	 * call it.
	 */
	private boolean chkLogin() {
		boolean ret=false;
		if(AppEnu.g_user!=null){
			GuiUtil.showToast("目前已经登录，不需要再用第三方进行登录！");
			ret=true;
		}
		return ret;
	}
	
	private void doLogin() {
		AppEnu.g_dh2.clear();
		String phone=txtUser.getText().toString().trim();
		// The non-empty check on the next line uses the untrimmed text, while the code itself is
		// parsed from the trimmed text.
		int verification = NumUtil.str2int(txt_verification.getText().toString().trim());
		if(!Str.isBlank(phone) && txt_verification.getText().toString().length()>0 ){
			if(!NumUtil.isPhone(phone)){
				GuiUtil.showToast("手机号错误！");
				return;
			}
			// A tap while a request is pending is ignored silently.
			if(!logining){
				logining=true;
				GuiUtil.showHud("请等待...");
				doLogin_bg(phone,verification);
			}
			
		}else{
			GuiUtil.showToast("请输入手机号和验证码！");
		}
	}
	
	@Background
	protected void doLogin_bg(String phone,int verification) {
		// The phone goes in the second argument and the code in the last; the third-party login in
		// login3p_bg passes 1 and a uid instead.
		login_cr=ApiCall.login(7, phone, null, 0, null, verification);
		if(login_cr.resultCode==0){
			// The statics must be set before doLogin_ui runs, so that after_login sees the new
			// user and token.
			AppEnu.g_user=login_cr.subscriber;
			AppEnu.roam2freeId=AppEnu.g_user.roam2freeId;
			AppEnu.g_user.authCode=verification;
			CallParam.g_userToken=login_cr.userToken;
			AppEnu.g_dh2.user=AppEnu.g_user;
			AppEnu.g_dh2.userToken=login_cr.userToken;
		}
		doLogin_ui();
	}
	
	@UiThread
	protected void doLogin_ui() {
		logining=false;
		GuiUtil.closeHud();
		// Code 0 means success and code 2 triggers registration; any other code shows resultStr.
		if(login_cr.resultCode==0){
			Toast.makeText(getActivity(), "登录成功！", Toast.LENGTH_SHORT).show();
			GuiUtil.mainUi.after_login();
		}else if(login_cr.resultCode==2){
			// unknown user: register first, then log in
			doReg_bg();
		}else{
			GuiUtil.showToast(login_cr.resultStr);		
		}
	}
	
	@Background
	protected void doReg_bg() {
		String phone=txtUser.getText().toString().trim();
		int verification = NumUtil.str2int(txt_verification.getText().toString().trim());
		CallResult cr=null;
		// Registers the phone as both the first and third argument, with the code passed as a
		// string and "android" as the platform.
		cr=ApiCall.add_user(phone, null, phone, ""+verification, null, null, null, null, null, "android",null);
		SubscriberResult login_add_user=null;
		// After registration succeeds, the same credentials log in at once, and doReg_res reports
		// that login result. If registration fails, its own result is reported. Example:
		// registration returns 0 and login returns 5, so the toast shows the login's resultStr.
		if(cr.resultCode==0){
			//user reg ok
			login_cr=ApiCall.login(7, phone, null, 0, null, verification);
			if(login_cr.resultCode==0){
				AppEnu.g_user=login_cr.subscriber;
				AppEnu.roam2freeId=AppEnu.g_user.roam2freeId;
				AppEnu.g_user.authCode=verification;
				CallParam.g_userToken=login_cr.userToken;
				AppEnu.g_dh2.user=AppEnu.g_user;
				AppEnu.g_dh2.userToken=login_cr.userToken;
			}
			login_add_user=login_cr;
		}
		doReg_res(login_add_user != null ? login_add_user : cr);
	}
	
	@UiThread
	protected void doReg_res(CallResult cr) {
		GuiUtil.closeHud();
		if(cr==null){
			return;
		}
		if(cr.resultCode==0){
			//user reg ok
			UserFragment ui=new UserFragment_();
			ui.setAdd_user(0);
			Toast.makeText(getActivity(), "登录成功！", Toast.LENGTH_SHORT).show();
			GuiUtil.mainUi.after_login(ui);
		}else {
			GuiUtil.showToast(cr.resultStr);
		}
	}

	private void doLogin_obtain() {
		closeKb();
		String phone=txtUser.getText().toString().trim();
		// ticking blocks requests during the countdown; getting blocks them while a request is in
		// flight.
		if(ticking || getting){
			return;
		}
		if(!NumUtil.isPhone(phone)){
			GuiUtil.showToast("请输入11位合法的手机号码！");
		}else {
			getting=true;
			GuiUtil.showHud("请稍等...");
			doLogin_obtain_bg();
		}
		
	}
	
	@Background
	protected void doLogin_obtain_bg() {
		String phone=txtUser.getText().toString().trim();
		CallResult cr=ApiCall.send_auth_code(phone);
		doLogin_obtain_res(cr);
	}
	
	@UiThread
	protected void doLogin_obtain_res(CallResult cr) {
		// getting is cleared whatever the result, so the user can retry after a failure.
		getting=false;
		GuiUtil.closeHud();
		if(cr.resultCode==0){
			// ticking is set before the thread starts, so doLogin_obtain refuses further requests
			// at once.
			ticking=true;
			restSecond=60;
			tickThrd=new Thread(new Runnable(){
				@Override
				public void run() {
					// Counts restSecond from 60 down to 0 with about one second between steps, so
					// updSecond runs 61 times before ticking is cleared.
					for(;restSecond>=0;restSecond--){
						updSecond();
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
					}
					ticking=false;
				}
			});
			tickThrd.start();
		}else {
			GuiUtil.showToast("获取验证码失败，请检查网络！");
		}
	}
	
	/**
	 * These fields are shared between the countdown thread and the UI thread.
	 */
	private Thread tickThrd;
	private int restSecond;
	private boolean ticking;
	@UiThread
	protected void updSecond() {
		// Example: restSecond 60 shows the label with "60" before the resend text; at 0 the
		// original label returns and ticking is cleared.
		if(restSecond>0){
			login_but_obtain.getTextView().setText(restSecond+"秒重发");
		}else{
			ticking=false;
			login_but_obtain.getTextView().setText("获取验证码");
		}
		System.out.println("updSecond:"+restSecond);
	}


	private void login_sina(){
		System.out.println("login_sina ...");
		if(chkLogin()) return;
		login(SinaWeibo.NAME);
	}
	
	private void login_wx(){
		System.out.println("login_wx ...");
		if(chkLogin()) return;
		login(Wechat.NAME);
	}

	//tencent：
	public static Tencent mTencent;
	/**
	 * Receives the Tencent login callbacks started from login_qq.
	 */
	public IUiListener listener = new BaseUiListener();
	
	private void login_qq(){
		System.out.println("login_qq ...");
		if(chkLogin()) return;
		// mTencent is created in viewInited, so this needs the views to have been set up.
		mTencent.login(this, "all", listener);
	}
	
    /**
     * onComplete casts the response to JSONObject and hands it to doComplete; errors and cancels
     * are shown as toasts.
     */
    public class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
        }
        
        @Override
        public void onError(UiError e) {
             Toast.makeText(getActivity(), "onError: " + e.errorDetail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
             Toast.makeText(getActivity(), "onCancel: ", Toast.LENGTH_SHORT).show();
        }
    }
    

	/**
	 * Returns without feedback when the platform is missing or Tool.canGetUserInfo rejects it.
	 * Otherwise it starts LoginApi, whose onLogin callback passes the profile map to login3user.
	 */
	private void login(String platformName) {
		System.out.println("login:"+platformName);
    	Platform plat = ShareSDK.getPlatform(platformName);
    	if(plat!=null){
    		
    		if(!Tool.canGetUserInfo(plat)){
    			System.out.println("not canGetUserInfo ...");
    			return;
	    	}	
	    	
	    	LoginApi api = new LoginApi();
			//设置登陆的平台后执行登陆的方法
	    	api.setPlatform(platformName);
			api.setOnLoginListener(new OnLoginListener() {

				@Override
				public boolean onLogin(String platform, HashMap<String, Object> res) {
					GuiUtil.showToast("onLogin:"+res.size());
					System.out.println("onLogin:" + platform+" res=>"+res);
					login3user(platform,res);
					return false;
				}
				
				@Override
				public boolean onRegister(UserInfo info) {
					System.out.println("onRegister info=>"+info);
					// Returning true from onRegister is passed back to LoginApi.
					return true;
				}

				@Override
				public void onLogout(String platform) {
					//登出时移除缓存中的第三方登陆信息
					System.out.println("onLogout:" + platform);
					// Logging out of the platform drops the cached third-party user.
					AppEnu.g_p3user=null;
				}
			});
			api.login(GuiUtil.mainUi);
    	}
	}

	/**
	 * Builds AppEnu.g_p3user from the platform's profile map and then starts the server login. The
	 * uid comes from "unionid" for WeChat, "openid" for QQ and "id" otherwise. Concatenating with
	 * "" turns a missing key into the text "null".
	 */
	public void login3user(String platform, HashMap<String, Object> res) {
		AppEnu.g_p3user=new P3AuthUser();
		if(platform.equals(Wechat.NAME)){
			AppEnu.g_p3user.p3uid=res.get("unionid")+"";
		}else if(platform.equals(QQ.NAME)){
			AppEnu.g_p3user.p3uid=res.get("openid")+"";
		}else{
			AppEnu.g_p3user.p3uid=res.get("id")+"";
		}
		AppEnu.g_p3user.p3name=res.get("name")+"";
		// The type codes are 1 for Weibo, 2 for WeChat and 3 for QQ; any other platform leaves
		// type and p3type as they were constructed.
		if(platform.equals(SinaWeibo.NAME)) {
			AppEnu.g_p3user.type=1;
			AppEnu.g_p3user.p3type="新浪微博";
		}else if(platform.equals(Wechat.NAME)){
			AppEnu.g_p3user.type=2;
			AppEnu.g_p3user.p3type="腾讯微信";
	    }else if(platform.equals(QQ.NAME)){
	    	AppEnu.g_p3user.type=3;
	    	AppEnu.g_p3user.p3type="腾讯QQ";
	    }
		
		// This uses the same logining guard as the phone login.
		if(!logining){
			logining=true;
			GuiUtil.showHud("请等待...");
			login3p_bg();
		}
	}

	@Background
	protected void login3p_bg() {
		// The phone and code arguments are empty here; the server matches the user by
		// g_p3user.type and p3uid.
		login_cr=ApiCall.login(1, null, null, AppEnu.g_p3user.type, AppEnu.g_p3user.p3uid,0);
		login3p_res();
	}
	
	@UiThread
	protected void login3p_res() {
		logining=false;
		GuiUtil.closeHud();
		// On success the third-party user, the token and the subscriber are published; unlike
		// doLogin, g_dh2 is not cleared first.
		if(login_cr.resultCode==0){
			AppEnu.g_dh2.p3user=AppEnu.g_p3user;
			AppEnu.g_dh2.userToken=login_cr.userToken;
			CallParam.g_userToken=login_cr.userToken;
			AppEnu.g_user=login_cr.subscriber;
			AppEnu.roam2freeId=AppEnu.g_user.roam2freeId;
			AppEnu.g_dh2.user=AppEnu.g_user;
			Toast.makeText(getActivity(), "登录成功！", Toast.LENGTH_SHORT).show();
			GuiUtil.mainUi.after_login();
		}else {
			GuiUtil.showToast(login_cr.resultStr);
		}
		
	}

	/**
	 * Must be called before the views are built for the values to appear, because only viewInited
	 * copies them into the fields.
	 */
	public void setData(String phone, int verification) {
		this.username=phone;
		this.verificationCode=verification;
	}
	
}
