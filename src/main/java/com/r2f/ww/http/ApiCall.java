/*
 * Wraps each server command as one static method that returns a parsed result object, so callers
 * get a typed reply or a validation message. Almost every method follows the same path: check its
 * arguments, and on bad input return a fresh result with only resultStr set, without any network
 * traffic. Otherwise it fills a parameter map that always holds "command" and the shared
 * CallParam.g_channelId, lists the parameter names in a key list, and hands both to
 * HttpUtil.getGetUrl. It then fetches the URL with HttpUtil.doGet and passes the returned text to
 * the matching JsonUtil parser, whose object replaces the default one. The one exception is
 * login_async, which starts the request and reports back through a callback.
 */
package com.r2f.ww.http;

import android.util.Log;

import com.r2f.ww.obj.ActivityResult;
import com.r2f.ww.obj.AddressResult;
import com.r2f.ww.obj.AppVersion;
import com.r2f.ww.obj.AreaResult;
import com.r2f.ww.obj.BrandResult;
import com.r2f.ww.obj.CallResult;
import com.r2f.ww.obj.HistoryResult;
import com.r2f.ww.obj.OrderResult;
import com.r2f.ww.obj.OrderStatus;
import com.r2f.ww.obj.PackageResult;
import com.r2f.ww.obj.ProductResult;
import com.r2f.ww.obj.RegionResult;
import com.r2f.ww.obj.ServiceConfig;
import com.r2f.ww.obj.SimBalance;
import com.r2f.ww.obj.SimResult;
import com.r2f.ww.obj.SubscribeInfo;
import com.r2f.ww.obj.SubscriberResult;
import com.r2f.ww.obj.ToprcdResult;
import com.r2f.ww.obj.TopupStatus;
import com.r2f.ww.obj.VouchersResult;
import com.r2f.ww.obj.WxOrderResult;
import com.r2f.ww.util.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless holder of static calls; the only state read across methods is CallParam's channel id
 * and update URL, so every request carries the same channel.
 */
public class ApiCall {
	/**
	 * Log tag used by the Log.d calls in get_all_topup_records and get_topup_offers.
	 */
	private static final String TAG = "ApiCall";

	/**
	 * Rejects only a non-positive userType; roam2freeId, mobile, userName, authCode and password
	 * are sent exactly as given, so the server decides which of them identify the account.
	 */
	public static CallResult reset_password(int userType, long roam2freeId, String mobile,
											String userName, String authCode, String password) {

		CallResult cr = new CallResult();
		// For example, userType 0 returns at once with the generic "parameters incorrect" text and
		// no resultCode from the server.
		if (userType<=0) {
			cr.resultStr = "参数不正确！";
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "reset_password");
			params.put("channelId", CallParam.g_channelId);
			params.put("userType", userType+"");
			params.put("roam2freeId", roam2freeId+"");
			params.put("mobile", mobile);
			params.put("userName", userName);
			params.put("authCode", authCode);
			params.put("password", password);

			// The key list names every parameter in the order handed to getGetUrl, alongside the
			// map that holds the values; each method keeps its key list in step with the map it
			// builds.
			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("userType");
			keys.add("roam2freeId");
			keys.add("mobile");
			keys.add("userName");
			keys.add("authCode");
			keys.add("password");


			String url = HttpUtil.getGetUrl(keys, params);

			// doGet returns the response body as text directly, so the calling thread waits here
			// until the server answers.
			String res = HttpUtil.doGet(url);
			// The parsed object replaces the locally created one, so the server's reply supplies
			// resultCode and resultStr.
			cr = JsonUtil.parse_CallResult(res);
		}
		return cr;
	}

	/**
	 * Takes no arguments and goes to CallParam.g_updateUrl rather than a command URL built by
	 * getGetUrl.
	 */
	public static AppVersion chkUpdate() {
		// The current time in milliseconds makes each request URL unique, so HTTP caches cannot
		// hand back an earlier update reply.
		String url = CallParam.g_updateUrl + "?t="
				+ System.currentTimeMillis();
		String json = HttpUtil.doGet(url);
		return JsonUtil.parseAppVersion(json);
	}

	/**
	 * Registers an account; mobile and authCode must be non-blank, while username, password and
	 * email are put into the map as given.
	 */
	public static CallResult add_user(String username, String password,
									  String mobile, String authCode, String email,
									  String thirdpartyType, String thirdpartyUserId,
									  String thirdpartyInfo, String imei, String platform,
									  String version) {
		CallResult cr = new CallResult();
		if (Str.isBlank(mobile) || Str.isBlank(authCode)|| Str.isBlank(authCode)) {
			cr.resultStr = "参数不正确！";
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "add_user");
			params.put("channelId", CallParam.g_channelId);
			params.put("username", username);
			params.put("password", password);
			params.put("mobile", mobile);
			params.put("authCode", authCode);
			params.put("email", email);
			// Each third-party and device field is added to the map only when non-blank, yet its
			// name stays in the key list below, so the key list can name entries the map does not
			// hold.
			if(!Str.isBlank(thirdpartyType)){
				params.put("thirdpartyType", thirdpartyType);
			}
			if(!Str.isBlank(thirdpartyUserId)){
				params.put("thirdpartyUserId", thirdpartyUserId);
			}
			if(!Str.isBlank(thirdpartyInfo)){
				params.put("thirdpartyInfo", thirdpartyInfo);
			}
			if(!Str.isBlank(imei)){
				params.put("imei", imei);
			}
			if(!Str.isBlank(platform)){
				params.put("platform", platform);
			}
			if(!Str.isBlank(version)){
				params.put("version", version);
			}
			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("username");
			keys.add("password");
			keys.add("mobile");
			keys.add("authCode");
			keys.add("email");
			keys.add("thirdpartyType");
			keys.add("thirdpartyUserId");
			keys.add("thirdpartyInfo");
			keys.add("imei");
			keys.add("platform");
			keys.add("version");

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			// Writes the raw server reply to standard output before parsing.
			System.out.println("res==>"+res);
			cr = JsonUtil.parse_CallResult(res);
		}
		return cr;
	}

	/**
	 * Needs a positive roam2freeId and a non-blank password; the profile fields that follow are
	 * not checked and are sent as given.
	 */
	public static CallResult update_user(long roam2freeId, String password,
										 String nickName, String email, int gender,
										 String birthday, String imei, String state,
										 String province, String city) {
		CallResult cr = new CallResult();
		if (roam2freeId<=0||Str.isBlank(password)) {
			cr.resultStr = "参数不正确！";
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "update_user");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");
			params.put("password", password);
			params.put("nickName", nickName);
			params.put("email", email);
			// gender is an int, so it is always sent, as "0" when the caller passes 0.
			params.put("gender", gender+"");
			params.put("birthday", birthday);
			params.put("imei", imei);
			params.put("state", state);
			params.put("province", province);
			params.put("city", city);



			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");
			keys.add("password");
			keys.add("nickName");
			keys.add("email");
			keys.add("gender");
			keys.add("birthday");
			keys.add("imei");
			keys.add("state");
			keys.add("province");
			keys.add("city");

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parse_CallResult(res);
		}
		return cr;
	}

	/**
	 * Accepts the call when at least one of roam2freeId, username, mobile or thirdpartyUserId
	 * identifies the user; thirdpartyInfo alone does not count.
	 */
	public static SubscribeInfo get_subscriber_info(long roam2freeId,
											   String username,  String mobile, String thirdpartyUserId,String thirdpartyInfo) {
		SubscribeInfo cr = new SubscribeInfo();
		// The test joins all four conditions with AND, so for example roam2freeId 0 with a
		// non-blank mobile passes and the lookup goes by mobile.
		if (roam2freeId <= 0 && Str.isBlank(username) && Str.isBlank(mobile) && Str.isBlank(thirdpartyUserId)) {
			cr.resultStr = "参数不正确！";
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "get_subscriber_info");
			params.put("channelId", CallParam.g_channelId);
			// roam2freeId is always put into the map, so a lookup by name or mobile still sends
			// "0" for it.
			params.put("roam2freeId", roam2freeId + "");
			if (!Str.isBlank(username)) {
				params.put("username", username);
			}
			if (!Str.isBlank(mobile)) {
				params.put("mobile", mobile);
			}
			if(!Str.isBlank(thirdpartyUserId)){
				params.put("thirdpartyUserId", thirdpartyUserId);
			}
			if(!Str.isBlank(thirdpartyInfo)){
				params.put("thirdpartyInfo", thirdpartyInfo);
			}

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");
			keys.add("username");
			keys.add("mobile");
			keys.add("thirdpartyUserId");
			keys.add("thirdpartyInfo");

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parse_SubscribeInfo(res);
		}
		return cr;
	}


	/**
	 * Validates by loginType: 0 needs username and password, 1 needs a positive thirdpartyType and
	 * a thirdpartyUserId, 7 needs a non-zero authCode; any other type is sent with no checks.
	 */
	public static SubscriberResult login(int loginType, String username, String password ,int thirdpartyType,
								   String thirdpartyUserId, int authCode) {
		SubscriberResult cr = new SubscriberResult();
		// For example, loginType 1 with thirdpartyType 0 stops at the second branch and returns
		// the generic error without contacting the server.
		if (loginType==0 && (Str.isBlank(username) || Str.isBlank(password) )) {
			cr.resultStr = "参数不正确！";
		}else if(loginType==1 && (thirdpartyType<=0|| Str.isBlank(thirdpartyUserId))){
			cr.resultStr = "参数不正确！";
		}else if(loginType==7 && authCode==0){
			cr.resultStr = "参数不正确！";
		}else{
			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("loginType");
			keys.add("username");
			keys.add("password");
			keys.add("thirdpartyType");
			keys.add("thirdpartyUserId");
			keys.add("authCode");
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "login");
			params.put("channelId", CallParam.g_channelId);
			params.put("loginType", loginType+"");
			// username and password go into the map even for third-party logins, where they may be
			// blank or null.
			params.put("username", username);
			params.put("password", password);
			params.put("thirdpartyType", thirdpartyType+"");
			if(!Str.isBlank(thirdpartyUserId)){
				params.put("thirdpartyUserId", thirdpartyUserId);
			}
			// authCode is an int here, so it is always sent, as "0" for login types that do not
			// use it.
			params.put("authCode", authCode+"");

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parse_SubscriberResult(res);
		}
		return cr;
	}

	/**
	 * 异步登陆的方式
	 * 0：使用用户名和密码登陆
	 * 1: 使用第三方用户标识登陆
	 */
	public static CallResult login_async(int loginType, String username, String password,
                                         int thirdpartyType, String thirdpartyUserId, final int callId,
                                         final HttpCallback callback) {
		// Unlike login, this variant has no loginType 7 check and no authCode parameter.
		CallResult cr = new CallResult();
		//使用用户名和密码登陆
		if (loginType==0 && (Str.isBlank(username) || Str.isBlank(password) )) {
			cr.resultStr = "参数不正确！";
		//使用第三方用户的ID进行登陆
		}else if(loginType==1 && (thirdpartyType<=0|| Str.isBlank(thirdpartyUserId))){
			cr.resultStr = "参数不正确！";
		}else{
			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("loginType");
			keys.add("username");
			keys.add("password");
			keys.add("thirdpartyType");
			keys.add("thirdpartyUserId");
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "login");
			params.put("channelId", CallParam.g_channelId);
			params.put("loginType", loginType+"");
			params.put("username", username);
			params.put("password", password);
			params.put("thirdpartyType", thirdpartyType+"");
			if(!Str.isBlank(thirdpartyUserId)){
				params.put("thirdpartyUserId", thirdpartyUserId);
			}
			String url = HttpUtil.getGetUrl(keys, params);
			// The request runs in the background; the real login reply reaches callback tagged
			// with callId, not this method's return value.
			HttpUtil.doGet_async(url,callId,callback);
			// resultCode 0 here only says the request was started; callers must wait for the
			// callback to learn whether the login succeeded.
			cr.resultCode = 0;
		}
		return cr;
	}

	/**
	 * @param simType iccid or msisdn
	 * @param iccid use iccid
	 * @param msisdn use msisdn
	 */
	public static CallResult add_sim(long roam2freeId, int simType, String iccid, String msisdn) {

		// Needs a positive roam2freeId and simType, and at least one of iccid or msisdn; the same
		// three checks guard remove_sim, get_sim and get_sim_balance.
		CallResult cr = new CallResult();
		if(roam2freeId<=0 || simType<=0){
			cr.resultStr = "参数不正确！";
		}else if(Str.isBlank(iccid) && Str.isBlank(msisdn)){
			cr.resultStr = "参数不正确！";
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "add_sim");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");
			params.put("simType", simType+"");
			// Both identifiers are put into the map even when one is blank, so the server reads
			// simType to pick which one applies.
			params.put("iccid",iccid);
			params.put("msisdn",msisdn);

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");
			keys.add("simType");
			keys.add("iccid");
			keys.add("msisdn");

			String url = HttpUtil.getGetUrl(keys, params);
			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parse_CallResult(res);
		}
		return cr;
	}

	/**
	 * @param simType iccid or msisdn
	 * @param iccid use iccid
	 * @param msisdn use msisdn
	 */
	public static CallResult remove_sim(long roam2freeId, int simType, String iccid, String msisdn) {
		// Validates exactly as add_sim does and differs only in the command name and the printed
		// reply.
		CallResult cr = new CallResult();
		if(roam2freeId<=0 || simType<=0){
			cr.resultStr = "参数不正确！";
		}else if(Str.isBlank(iccid) && Str.isBlank(msisdn)){
			cr.resultStr = "参数不正确！";
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "remove_sim");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");
			params.put("simType", simType+"");
			params.put("iccid",iccid);
			params.put("msisdn",msisdn);

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");
			keys.add("simType");
			keys.add("iccid");
			keys.add("msisdn");

			String url = HttpUtil.getGetUrl(keys, params);
			String res = HttpUtil.doGet(url);
			System.out.println("res==>" + res);
			cr = JsonUtil.parse_CallResult(res);
		}
		return cr;
	}

	/**
	 * Returns every SIM bound to the account; a roam2freeId of 0 or less is refused before any
	 * request.
	 */
	public static SimResult get_all_sims(long roam2freeId) {

		SimResult cr = new SimResult();
		if(roam2freeId<=0 ){
			cr.resultStr = "参数不正确！";
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "get_all_sims");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+"");

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");

			String url = HttpUtil.getGetUrl(keys, params);
			// Prints the full URL and the reply to standard output, so the account id appears in
			// the console log.
			System.out.println("url==>" + url);
			String res = HttpUtil.doGet(url);
			System.out.println("res==>"+res);
			cr = JsonUtil.parse_SimResult(res);
		}

		return cr;
	}

	/**
	 * @param iccid use iccid
	 * @param msisdn use msisdn
	 */
	public static PackageResult get_sim(long roam2freeId, int simType, String iccid, String msisdn) {

		// Reads one SIM's details into a PackageResult, with the same argument checks as add_sim.
		PackageResult cr = new PackageResult();
		if(roam2freeId<=0 || simType<=0){
			cr.resultStr = "参数不正确！";
		}else if(Str.isBlank(iccid) && Str.isBlank(msisdn)){
			cr.resultStr = "参数不正确！";
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "get_sim");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");
			params.put("simType", simType+"");
			params.put("iccid",iccid);
			params.put("msisdn",msisdn);

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");
			keys.add("simType");
			keys.add("iccid");
			keys.add("msisdn");

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parse_PackageResult(res);
		}
		return cr;
	}

	/**
	 * Shorter overload that sends only name, address and phone; all three must be non-blank and
	 * roam2freeId positive.
	 */
	public static CallResult add_address(long roam2freeId,
										 String name, String address,String phone) {
		CallResult cr = new CallResult();
		if(roam2freeId<=0 ||  Str.isBlank(name) || Str.isBlank(address) || Str.isBlank(phone)){
			cr.resultStr = "参数不正确！";
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "add_address");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");
			params.put("name", name);
			params.put("address",address);
			params.put("phone",phone);

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");
			keys.add("name");
			keys.add("address");
			keys.add("phone");

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parse_CallResult(res);
		}
		return cr;
	}

	/**
	 * Same checks as the shorter overload; area is not checked, and addressType and
	 * isDefaultAddress are always sent as numbers.
	 */
	public static CallResult add_address(long roam2freeId,
										String name, String address,String area,String phone,
										int addressType,int isDefaultAddress) {
		CallResult cr = new CallResult();
		if(roam2freeId<=0 ||  Str.isBlank(name) || Str.isBlank(address) || Str.isBlank(phone)){
			cr.resultStr = "参数不正确！";
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "add_address");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");
			params.put("name", name);
			params.put("address",address);
			params.put("area",area);
			params.put("phone",phone);
			params.put("addressType",addressType + "");
			params.put("isDefaultAddress",isDefaultAddress + "");

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");
			keys.add("name");
			keys.add("address");
			keys.add("area");
			keys.add("phone");
			keys.add("addressType");
			keys.add("isDefaultAddress");

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parse_CallResult(res);
		}
		return cr;
	}



	/**
	 * Lists the saved addresses of one account; only a positive roam2freeId is accepted.
	 */
	public static AddressResult get_all_addresses(long roam2freeId) {
		AddressResult cr = new AddressResult();
		if(roam2freeId<=0){
			cr.resultStr = "参数不正确！";
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "get_all_addresses");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parse_AddressResult(res);
		}
		return cr;
	}

	/**
	 * Both ids must be positive, since recordId picks the address to delete.
	 */
	public static CallResult remove_address(long roam2freeId, long recordId) {
		CallResult cr = new CallResult();
		if(roam2freeId<=0 || recordId<=0){
			cr.resultStr = "参数不正确！";
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "remove_address");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");
			params.put("recordId", recordId + "");

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");
			keys.add("recordId");

			String url = HttpUtil.getGetUrl(keys, params);
			System.out.println("url==>" + url);

			String res = HttpUtil.doGet(url);
			System.out.println("res==>"+res);
			cr = JsonUtil.parse_CallResult(res);
		}

		return cr;
	}

	/**
	 * The guard is roam2freeId < 0, so 0 is accepted here, unlike most methods in this class, and
	 * the catalogue can be read without an account.
	 */
	public static AreaResult get_all_categories(long roam2freeId) {
		AreaResult cr = new AreaResult();
		if(roam2freeId<0){
			cr.resultStr = "参数不正确！";
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "get_all_categories");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");



			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parseAreaResult(res);
		}
		return cr;
	}



	/**
	 * Runs with no argument checks, so any roam2freeId, start or limit goes straight to the
	 * server.
	 */
	public static ProductResult get_all_products(long roam2freeId,int cat_id,int start, int limit) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "get_all_products");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");
			// cat_id is put into the map only when positive, so 0 or a negative value lists
			// products from every category while the name stays in the key list.
			if (cat_id>0){
				params.put("cat_id", cat_id + "");
			}
			// start and limit are sent as given for paging; for example start 0 and limit 20 ask
			// for the first twenty items.
			params.put("start", start + "");
			params.put("limit", limit + "");

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");
			keys.add("cat_id");
			keys.add("start");
			keys.add("limit");

			String url = HttpUtil.getGetUrl(keys, params);
			System.out.println("url==>" + url);

			String res = HttpUtil.doGet(url);
			return  JsonUtil.parseProductResult(res);
	}

	/**
	 * Fetches a single product by goods_id, which must be positive, and parses it with the same
	 * parser as get_all_products.
	 */
	public static ProductResult get_product(long goods_id) {
		ProductResult cr = new ProductResult();
		if(goods_id<=0){
			cr.resultStr = "参数不正确！";
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "get_product");
			params.put("channelId", CallParam.g_channelId);
			params.put("goods_id", goods_id+ "");

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("goods_id");

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parseProductResult(res);
		}
		return cr;
	}

	/**
	 * Places an order; roam2freeId must be positive and orderId non-blank before anything else is
	 * checked.
	 */
	public static CallResult order(long roam2freeId,long goods_id, int paymentType,
								   int r2fPoint, String rmb, String orderId,
								   int deliveryType,
								   String name, String address, String phone,
								   int goodsQuantity, String voucherCode) {
	CallResult cr = new CallResult();
		if(roam2freeId<=0 || Str.isBlank(orderId))
		{
			cr.resultStr = "参数不正确！";
		}
		else
			if(deliveryType==1 && (Str.isBlank(name) || Str.isBlank(address) || Str.isBlank(phone)))
			{
				cr.resultStr = "请添加收货信息！";
			}
			else
			{
				Map<String, String> params = new HashMap<String, String>();
				// goods_id, paymentType, r2fPoint and goodsQuantity are not checked here, so the
				// server must reject bad amounts.
				params.put("command", "order");
				params.put("channelId", CallParam.g_channelId);
				params.put("roam2freeId", roam2freeId+ "");
				params.put("goods_id", goods_id+ "");
				params.put("paymentType", paymentType+ "");
				params.put("r2fPoint", r2fPoint+ "");
				// rmb arrives as a String and is sent without any number formatting.
				params.put("rmb", rmb);
				params.put("orderId", orderId);
				params.put("deliveryType", deliveryType+ "");
				params.put("name", name);
				params.put("address", address);
				params.put("phone", phone);
				params.put("goodsQuantity", goodsQuantity+ "");
				params.put("voucherCode", voucherCode+"");

				List<String> keys = new ArrayList<String>();
				keys.add("command");
				keys.add("channelId");
				keys.add("roam2freeId");
				keys.add("goods_id");
				keys.add("paymentType");
				keys.add("r2fPoint");
				keys.add("rmb");
				keys.add("orderId");
				keys.add("deliveryType");
				keys.add("name");
				keys.add("address");
				keys.add("phone");
				keys.add("goodsQuantity");
				keys.add("voucherCode");

				String url = HttpUtil.getGetUrl(keys, params);

				String res = HttpUtil.doGet(url);
				cr = JsonUtil.parse_CallResult(res);
			}
		return cr;
	}

	/**
	 * orderId must be non-blank; no account id is sent, so the order is looked up by its id alone.
	 */
	public static OrderStatus get_order_status(String orderId) {
		OrderStatus cr = new OrderStatus();
		if(Str.isBlank(orderId)){
			cr.resultStr = "参数不正确！";
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "get_order_status");
			params.put("channelId", CallParam.g_channelId);
			params.put("orderId", orderId+ "");

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("orderId");

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parseOrderStatus(res);
		}
		return cr;
	}

	/**
	 * Lists all orders of one account; only a positive roam2freeId is accepted.
	 */
	public static OrderResult get_all_orders(long roam2freeId) {
		OrderResult cr = new OrderResult();
		if(roam2freeId<=0){
			cr.resultStr = "参数不正确！";
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "get_all_orders");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parse_all_orders(res);
		}
		return cr;
	}

	/**
	 * Only roam2freeId and topupId are checked; unlike add_sim, the SIM identifiers, package and
	 * payment fields go out unchecked.
	 */
	public static CallResult topup(long roam2freeId, int simType, String iccid,
								   String msisdn, long packageId, int paymentType,
								   int r2fPoint, String rmb, String topupId, int activeType,String vaildDate,
								   int packageCount, String voucherCode) {
		CallResult cr = new CallResult();
		if (roam2freeId <= 0 || Str.isBlank(topupId)) {
			cr.resultStr = "参数不正确！";
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "topup");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");
			params.put("simType", simType+ "");
			params.put("iccid", iccid);
			params.put("msisdn", msisdn);
			params.put("packageId", packageId+ "");
			params.put("paymentType", paymentType+ "");
			params.put("r2fPoint", r2fPoint+ "");
			params.put("rmb", rmb);
			params.put("topupId", topupId);
			params.put("activeType", activeType + "");
			// The value of the vaildDate argument is sent under the key "validDate", matching the
			// key list below.
			params.put("validDate", vaildDate);
			params.put("packageCount", packageCount+"");
			params.put("voucherCode", voucherCode);


			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");
			keys.add("simType");
			keys.add("iccid");
			keys.add("msisdn");
			keys.add("packageId");
			keys.add("paymentType");
			keys.add("r2fPoint");
			keys.add("rmb");
			keys.add("topupId");
			keys.add("activeType");
			keys.add("validDate");
			keys.add("packageCount");
			keys.add("voucherCode");

			String url = HttpUtil.getGetUrl(keys, params);
			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parse_CallResult(res);
		}
		return cr;
	}

	/**
	 * Needs a positive roam2freeId and a non-blank topupId; validDate and the SIM fields are sent
	 * as given.
	 */
	public static CallResult active_topup(long roam2freeId, String topupId,String validDate,
								   int simType, String iccid,  String msisdn) {
		CallResult cr = new CallResult();
		if (roam2freeId <= 0 || Str.isBlank(topupId)) {
			cr.resultStr = "参数不正确！";
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "active_topup");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");
			params.put("topupId", topupId + "");
			params.put("validDate",validDate);
			params.put("simType", simType+ "");
			params.put("iccid", iccid);
			params.put("msisdn", msisdn);


			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");
			keys.add("topupId");
			keys.add("validDate");
			keys.add("simType");
			keys.add("iccid");
			keys.add("msisdn");

			String url = HttpUtil.getGetUrl(keys, params);
			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parse_CallResult(res);
		}
		return cr;
	}

	/**
	 * Only topupId is checked, so roam2freeId is sent even when it is 0.
	 */
	public static TopupStatus get_topup_status(long roam2freeId,String topupId) {
		TopupStatus cr = new TopupStatus();
		if(Str.isBlank(topupId)){
			cr.resultStr = "参数不正确！";
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "get_topup_status");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");
			params.put("topupId", topupId + "");

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");
			keys.add("topupId");

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parseTopupStatus(res);
		}
		return cr;
	}

	/**
	 * Lists the top-up records of one account; only a positive roam2freeId is accepted.
	 */
	public static ToprcdResult get_all_topup_records(long roam2freeId) {
		ToprcdResult cr = new ToprcdResult();
		if(roam2freeId<=0){
			cr.resultStr = "参数不正确！";
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "get_all_topup_records");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");


			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");

			String url = HttpUtil.getGetUrl(keys, params);
			// Logs the full request URL under TAG at debug level.
			Log.d(TAG, url);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parseToprcdResult(res);
		}
		return cr;
	}

	/**
	 * @param iccid use iccid
	 * @param msisdn use msisdn
	 */
	public static SimBalance get_sim_balance(long roam2freeId, int simType, String iccid, String msisdn) {

		// Same checks as add_sim; the reply is parsed into a SimBalance.
		SimBalance cr = new SimBalance();
		if(roam2freeId<=0 || simType<=0){
			cr.resultStr = "参数不正确！";
		}else if(Str.isBlank(iccid) && Str.isBlank(msisdn)){
			cr.resultStr = "参数不正确！";
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "get_sim_balance");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");
			params.put("simType", simType+"");
			params.put("iccid",iccid);
			params.put("msisdn",msisdn);

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");
			keys.add("simType");
			keys.add("iccid");
			keys.add("msisdn");

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parseSimBalance(res);
		}
		return cr;
	}

	/**
	 * Reads the account's r2f points; the reply is parsed as a plain CallResult, so the value must
	 * come from that object's fields.
	 */
	public static CallResult get_r2f_point(long roam2freeId) {

		CallResult cr = new CallResult();
		if(roam2freeId<=0 ){
			cr.resultStr = "参数不正确！";
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "get_r2f_point");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+"");

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parse_CallResult(res);
		}
		return cr;
	}
/**
 * Every one of roam2freeId, activityId and r2fPoint must be positive; for example r2fPoint 0
 * returns the generic error without a request.
 */
public static CallResult add_r2f_point(long roam2freeId,long activityId,int r2fPoint){

	CallResult cr = new CallResult();
	if(roam2freeId<=0  || activityId<=0 || r2fPoint<=0){
		cr.resultStr = "参数不正确！";
	} else {
		Map<String, String> params = new HashMap<String, String>();
		params.put("command", "add_r2f_point");
		params.put("channelId", CallParam.g_channelId);
		params.put("roam2freeId", roam2freeId+"");
		params.put("activityId",activityId+"");
		params.put("r2fPoint",r2fPoint+"");

		List<String> keys = new ArrayList<String>();
		keys.add("command");
		keys.add("channelId");
		keys.add("roam2freeId");
		keys.add("activityId");
		keys.add("r2fPoint");

		String url = HttpUtil.getGetUrl(keys, params);

		String res = HttpUtil.doGet(url);
		cr = JsonUtil.parse_CallResult(res);
	}
	return cr;
}



	/**
	 * Runs with no argument checks and sends roam2freeId as given, even 0.
	 */
	public static BrandResult get_promotions(long roam2freeId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("command", "get_promotions");
		params.put("channelId", CallParam.g_channelId);
		params.put("roam2freeId", roam2freeId+ "");

		List<String> keys = new ArrayList<String>();
		keys.add("command");
		keys.add("channelId");
		keys.add("roam2freeId");

		String url = HttpUtil.getGetUrl(keys, params);

		String res = HttpUtil.doGet(url);
		return JsonUtil.parseBrandResult(res);
	}
	/**
	 * activityType:
	 * 0:Get all activities
	 * 1:Get sim activities
	 * 2:Get topup activities
	 * 3: Get activities for web display
	 */
	public static ActivityResult get_all_activities(String zone,int start,int limit,int activityType,int brandId){
		// Only start and limit are checked, each must be positive; for example start 0 is refused
		// even though it could be the first page.
		ActivityResult cr = new ActivityResult();
		if(start<=0||limit<=0){
			cr.resultStr = "参数不正确！";
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "get_all_activities");
			params.put("channelId", CallParam.g_channelId);
			// activityType 3 selects the "WEB" channel; every other value, 0 included, sends
			// "IOSAPP".
			if (activityType == 3){
				params.put("channel", "WEB");
			}
			else {
				params.put("channel", "IOSAPP");
			}
			// For type 0 the activityType entry is set to null instead of "0", so the map holds
			// the key with no value and getGetUrl decides how that is written.
			if (activityType == 0){
				params.put("activityType", null);
			}
			else {
				params.put("activityType", activityType+"");
			}
			// brandId is always sent, as "0" when the caller passes 0.
			params.put("brandId", brandId+"");

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("channel");
			keys.add("activityType");
			keys.add("brandId");

			String url = HttpUtil.getGetUrl(keys, params);
			String res = HttpUtil.doGet(url);

			cr = JsonUtil.parseActivityResult(res);
		}
		return cr;
	}

	/**
	 * Lists the point history of one account; only a positive roam2freeId is accepted.
	 */
	public static HistoryResult get_point_histories(long roam2freeId){
		HistoryResult cr = new HistoryResult();
		if(roam2freeId<=0){
			cr.resultStr = "参数不正确！";
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "get_point_histories");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+"");

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");


			String url = HttpUtil.getGetUrl(keys, params);
			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parseHistoryResult(res);
		}
		return cr;

	}

	/**
	 * Needs no account and no checks, only the command and channel id.
	 */
	public static ServiceConfig get_service_config(){

		Map<String, String> params = new HashMap<String, String>();
		params.put("command", "get_service_config");
		params.put("channelId", CallParam.g_channelId);
		List<String> keys = new ArrayList<String>();
		keys.add("command");
		keys.add("channelId");
		String url = HttpUtil.getGetUrl(keys, params);
		String res = HttpUtil.doGet(url);
		// Prints the raw configuration reply to standard output before parsing.
		System.out.println("srvcfg==>"+res);
		return JsonUtil.parseServiceConfig(res);
	}

	/**
	 * 请求短信校验码
	 */
	public static CallResult send_auth_code(String mobile) {
		// mobile must be non-blank; the reply only shows whether the server accepted the send
		// request.
		CallResult cr = new CallResult();
		if ( Str.isBlank(mobile)) {
			cr.resultStr = "参数不正确！";
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "send_auth_code");
			params.put("channelId", CallParam.g_channelId);
			params.put("mobile", mobile);

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("mobile");

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parse_CallResult(res);
		}
		return cr;
	}

	/**
	 * 验证短信校验码
	 */
	public static CallResult verify_auth_code(String mobile,String authCode) {
		// Both mobile and authCode must be non-blank; the code is checked by the server, not here.
		CallResult cr = new CallResult();
		if ( Str.isBlank(mobile) || Str.isBlank(authCode)) {
			cr.resultStr = "参数不正确！";
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "verify_auth_code");
			params.put("channelId", CallParam.g_channelId);
			params.put("mobile", mobile);
			params.put("authCode", authCode);

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("mobile");
			keys.add("authCode");

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parse_CallResult(res);
		}
		return cr;
	}

	/**
	 * 积分转赠
	 */
	public static CallResult transfer_point(long fromRoam2freeId,int toUserType,
											long toRoam2freeId,String toMobile,
											int toThirdPartyType,String toThirdPartyId,
											int point) {
		// Only the sender id and a positive point count are checked; the recipient fields are all
		// sent as given and the server picks which to use.
		CallResult cr = new CallResult();
		if (fromRoam2freeId <= 0 || point <=0 ) {
			cr.resultStr = "参数不正确！";
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "transfer_point");
			params.put("channelId", CallParam.g_channelId);
			params.put("fromRoam2freeId", fromRoam2freeId + "");
			// toUserType, toRoam2freeId and toThirdPartyType are ints, so unused ones still go out
			// as "0".
			params.put("toUserType",toUserType+"");
			params.put("toRoam2freeId",toRoam2freeId+"");
			params.put("toMobile",toMobile);
			params.put("toThirdPartyType",toThirdPartyType+"");
			params.put("toThirdPartyId",toThirdPartyId+"");
			params.put("point",point+"");

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("fromRoam2freeId");
			keys.add("toUserType");
			keys.add("toRoam2freeId");
			keys.add("toMobile");
			keys.add("toThirdPartyType");
			keys.add("toThirdPartyId");
			keys.add("point");

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parse_CallResult(res);
		}
		return cr;
	}

	/**
	 * 更新收货地址
	 */
	public static CallResult update_address(long roam2freeId, long recordId,
											String name, String area, String address,
											String phone, int addressType, int isDefaultAddress) {
		// Same required fields as add_address; recordId and area are not checked and are sent as
		// given.
		CallResult cr = new CallResult();
		if (roam2freeId <= 0 || Str.isBlank(name)||
				Str.isBlank(address) || Str.isBlank(phone)) {
			cr.resultStr = "参数不正确！";
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "update_address");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");
			params.put("recordId",recordId+ "");
			params.put("name", name);
			params.put("area",area);
			params.put("address", address );
			params.put("phone", phone);
			params.put("addressType", addressType + "");
			params.put("isDefaultAddress", isDefaultAddress + "");

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");
			keys.add("recordId");
			keys.add("name");
			keys.add("area");
			keys.add("address");
			keys.add("phone");
			keys.add("addressType");
			keys.add("isDefaultAddress");

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parse_CallResult(res);
		}
		return cr;
	}

	/**
	 * 把用户subscriber id 用于app消息推送
	 * idType: 2 表示android用户
	 */
	public static CallResult register_notification_id(long roam2freeId,
													  String subscriberId) {
		// Runs with no argument checks, so a null subscriberId or a zero roam2freeId is still
		// sent.
		Map<String, String> params = new HashMap<String, String>();
		params.put("command", "register_notification_id");
		params.put("channelId", CallParam.g_channelId);
		params.put("roam2freeId", roam2freeId + "");
		params.put("idType", "2");
		params.put("subscriberId", subscriberId);

		List<String> keys = new ArrayList<String>();
		keys.add("command");
		keys.add("channelId");
		keys.add("roam2freeId");
		keys.add("idType");
		keys.add("subscriberId");

		String url = HttpUtil.getGetUrl(keys, params);
		System.out.println("url==>" + url);

		String res = HttpUtil.doGet(url);
		System.out.println("res==>" + res);
		// The reply goes through the same parser as create_weixin_order, and that result is
		// returned as this method's CallResult.
		return JsonUtil.parseWxOrderResult(res);
	}

	/**
	 * WeChat使用
	 *
	 * @param body         商品名称
	 * @param out_trade_no 商户系统内部的订单号
	 * @param total_fee    总金额
	 */
	public static WxOrderResult create_weixin_order(String body, String out_trade_no, String total_fee) {
		// All three strings must be non-blank; total_fee is sent as the caller formatted it, with
		// no conversion.
		WxOrderResult cr = new WxOrderResult();
		if (Str.isBlank(body) || Str.isBlank(out_trade_no) ||
				Str.isBlank(total_fee)) {
			cr.resultStr = "参数不正确！";
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "create_weixin_order");
			params.put("channelId", CallParam.g_channelId);
			params.put("body", body + "");
			params.put("out_trade_no", out_trade_no);
			params.put("total_fee", total_fee);

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("body");
			keys.add("out_trade_no");
			keys.add("total_fee");

			String url = HttpUtil.getGetUrl(keys, params);
			// Prints the URL and reply to standard output, so the order number and amount appear
			// in the console log.
			System.out.println("url==>" + url);

			String res = HttpUtil.doGet(url);
			System.out.println("res==>" + res);
			cr = JsonUtil.parseWxOrderResult(res);
		}
		return cr;
	}
	/**
	 * @param queryType 1.按品牌;2.按国家
	 * @param brandId 品牌id,按品牌查询时,这种参数不能为空
	 * @param mcc 国家id,按国家查询时,这种参数不能为空
	 */
	public static ToprcdResult get_topup_offers(long roam2freeId, int queryType,
												long brandId, long mcc) {
		// The parsed reply comes from parseTopupOffersResult, not parseToprcdResult, even though
		// both fill a ToprcdResult.
		ToprcdResult cr = new ToprcdResult();
		// queryType = 1 按品牌查询时,brandId不能为0;queryType=2,按国家mcc查询时，mcc不能为0;
		if((queryType==1 && brandId==0) || (queryType==2 && mcc==0)){
			cr.resultStr = "参数不正确！";
		}else if(roam2freeId<=0){
			cr.resultStr = "参数不正确！";
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "get_topup_offers");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");
			params.put("queryType", queryType + "");
			// Both brandId and mcc are always sent, so the one the query type does not use still
			// goes out, usually as "0".
			params.put("brandId", brandId + "");
			params.put("mcc", mcc + "");

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");
			keys.add("queryType");
			keys.add("brandId");
			keys.add("mcc");

			String url = HttpUtil.getGetUrl(keys, params);
			Log.d(TAG, url);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parseTopupOffersResult(res);

		}
		return cr;
	}

	/**
	 * Lists all vouchers of one account; only a positive roam2freeId is accepted.
	 */
	public static VouchersResult get_all_vouchers(long roam2freeId) {
		VouchersResult cr = new VouchersResult();
		if(roam2freeId<=0){
			cr.resultStr = "参数不正确！";
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "get_all_vouchers");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parse_all_vouchers(res);
		}
		return cr;
	}

	public static VouchersResult get_valid_vouchers(long roam2freeId,String action,long goodsId,long packageId) {
		// action must not be null, since equals is called on it before any request is built.
		VouchersResult cr = new VouchersResult();
		if(roam2freeId<=0){
			cr.resultStr = "参数不正确！";
		}else if(action.equals("order") && goodsId<=0){
			cr.resultStr = "参数不正确！";
		}else if(action.equals("topup") && packageId<=0){
			cr.resultStr = "参数不正确！";
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "get_valid_vouchers");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");
			params.put("action", action);
			// Only "order" sends goodsId; every other action, unknown ones included, sends
			// packageId, and the key list below follows the same branch so it names exactly the
			// entries put into the map.
			if(action.equals("order"))
			{
				params.put("goodsId", goodsId+ "");
			}
			else
			{
				params.put("packageId", packageId+ "");
			}

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");
			keys.add("action");
			if(action.equals("order"))
			{
				keys.add("goodsId");
			}
			else
			{
				keys.add("packageId");
			}

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			// Uses the same parser as get_all_vouchers, so both return VouchersResult in one
			// shape.
			cr = JsonUtil.parse_all_vouchers(res);
		}
		return cr;
	}

	/**
	 * Lists the mcc values the account can use; only a positive roam2freeId is accepted.
	 */
	public static RegionResult get_available_mcc_list(long roam2freeId) {
		RegionResult cr = new RegionResult();
		if(roam2freeId<=0){
			cr.resultStr = "参数不正确！";
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("command", "get_available_mcc_list");
			params.put("channelId", CallParam.g_channelId);
			params.put("roam2freeId", roam2freeId+ "");

			List<String> keys = new ArrayList<String>();
			keys.add("command");
			keys.add("channelId");
			keys.add("roam2freeId");

			String url = HttpUtil.getGetUrl(keys, params);

			String res = HttpUtil.doGet(url);
			cr = JsonUtil.parse_available_mcc_list(res);
		}
		return cr;
	}

}
