/*
 * Turns the server's JSON replies into the app's result objects using Gson's tree model. Almost
 * every public parser follows one path: it creates its result (a CallResult subtype), asks
 * parse_chkNull whether the input is empty, and lets parse_CallResult_obj unwrap the first object
 * of the top-level array and copy the shared status fields into the result. It then reads its own
 * keys from that same object, often looping over a nested array and appending one record per
 * object. Failures are reported in resultCode and resultStr as -1001 for empty input, -1002 for a
 * reply with no usable object and -1004 for a missing or mistyped payload key. parseAppVersion
 * stands apart: it expects a bare object and returns null on failure.
 */
package com.r2f.ww.http;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.r2f.ww.obj.Activity;
import com.r2f.ww.obj.ActivityResult;
import com.r2f.ww.obj.Address;
import com.r2f.ww.obj.AddressResult;
import com.r2f.ww.obj.AppVersion;
import com.r2f.ww.obj.Area;
import com.r2f.ww.obj.AreaResult;
import com.r2f.ww.obj.Brand;
import com.r2f.ww.obj.BrandResult;
import com.r2f.ww.obj.CallResult;
import com.r2f.ww.obj.History;
import com.r2f.ww.obj.HistoryResult;
import com.r2f.ww.obj.OrderInfo;
import com.r2f.ww.obj.OrderResult;
import com.r2f.ww.obj.OrderStatus;
import com.r2f.ww.obj.PackageResult;
import com.r2f.ww.obj.Package_;
import com.r2f.ww.obj.Product;
import com.r2f.ww.obj.ProductResult;
import com.r2f.ww.obj.RegionRcd;
import com.r2f.ww.obj.RegionResult;
import com.r2f.ww.obj.ServiceConfig;
import com.r2f.ww.obj.Sim;
import com.r2f.ww.obj.SimBalance;
import com.r2f.ww.obj.SimResult;
import com.r2f.ww.obj.SubscribeInfo;
import com.r2f.ww.obj.Subscriber;
import com.r2f.ww.obj.SubscriberResult;
import com.r2f.ww.obj.ToprcdResult;
import com.r2f.ww.obj.TopupRcd;
import com.r2f.ww.obj.TopupStatus;
import com.r2f.ww.obj.UploadResult;
import com.r2f.ww.obj.Vouchers;
import com.r2f.ww.obj.VouchersResult;
import com.r2f.ww.obj.WxOrderResult;
import com.r2f.ww.util.NumUtil;
import com.r2f.ww.util.Str;

/**
 * json解析类
 */
public class JsonUtil {

	/**
	 * Log tag used by the single Log.i call, which prints each offer's goodsBrief in
	 * parseTopupOffersResult.
	 */
	private static final String TAG = "JsonUtil";
/**
 * 该方法用于解析文件上传接口返回的数据
 * @param json
 * @return
 */

public static UploadResult parseUploadResult(String json) {
	// Reads fileUrl from the first reply object. The two early returns keep the code the helpers
	// set: -1001 from parse_chkNull for empty input, -1002 from parse_CallResult_obj when no
	// object could be unwrapped. Whatever resultCode the server sends, fileUrl is still copied if
	// present, so callers must check resultCode themselves. Example:
	// [{"resultCode":0,"fileUrl":"a/b.png"}] sets resultCode through NumUtil.str2int and fileUrl
	// to "a/b.png".
	UploadResult result = new UploadResult();
	if (parse_chkNull(json, result))
		return result;
	JsonObject obj = parse_CallResult_obj(json, result);
	if (obj == null)
		return result;
	JsonElement el = null;
	el = obj.get("fileUrl");
	// Gson's getAsString also accepts a number or boolean primitive and returns its text, so a
	// field is filled whether the server sends a string or a number; an explicit JSON null is
	// skipped by isJsonNull and leaves the default.
	if (el != null && !el.isJsonNull())// 文件上传后在服务器的保存路径
		result.fileUrl = el.getAsString();

	return result;
}

/**
 * 该方法用于解析微信获取的支付ID  prepay_id
 * @param json
 * @return
 */
public static WxOrderResult parseWxOrderResult(String json) {
	// Copies prepay_id, result_code and return_msg from the first reply object as plain strings,
	// with no check on their content. Each key that is absent or JSON null leaves its field at the
	// default, so a reply lacking prepay_id still returns normally with whatever status the
	// helpers set.
	WxOrderResult result = new WxOrderResult();
	if (parse_chkNull(json, result))
		return result;
	JsonObject obj = parse_CallResult_obj(json, result);
	if (obj == null)
		return result;
	JsonElement el = null;
	el = obj.get("prepay_id");
	if (el != null && !el.isJsonNull())
		result.prepay_id = el.getAsString();

	el = obj.get("result_code");
	if (el != null && !el.isJsonNull())
		result.result_code = el.getAsString();
	el = obj.get("return_msg");
	if (el != null && !el.isJsonNull())
		result.return_msg = el.getAsString();
	return result;
}


//---------升级接口-------------//
		public static AppVersion parseAppVersion(String json) {
			// Unlike the other parsers, this one skips parse_chkNull and parse_CallResult_obj: it
			// expects the reply to be a single JSON object rather than an array, and reads no
			// resultCode. Any exception in the try block turns the whole result into null, so
			// callers must null-check instead of reading a status code.
			AppVersion result = new AppVersion();
			JsonParser jsonParser = new JsonParser();
			try {
				// The cast throws ClassCastException when the top-level value is an array or a
				// primitive, and malformed text makes the parse throw; both land in the catch
				// below. Example: [{"versionCode":3}] returns null, while {"versionCode":3} fills
				// versionCode through NumUtil.str2int.
				JsonObject App = (JsonObject) jsonParser.parse(json);
				JsonElement el = null;
				el = App.get("versionCode");
				if (el != null && !el.isJsonNull())
					result.versionCode = NumUtil.str2int(el.getAsString());
				el = App.get("versionName");
				if (el != null && !el.isJsonNull())
					result.versionName = el.getAsString();
				el = App.get("apkName");
				if (el != null && !el.isJsonNull())
					result.apkName = el.getAsString();
				el = App.get("url");
				if (el != null && !el.isJsonNull())
					result.url = el.getAsString();
				el = App.get("descr");
				if (el != null && !el.isJsonNull())
					result.descr = el.getAsString();

			} catch (Exception e) {
				e.printStackTrace();
				// Nulling the result after logging discards any fields that were read before the
				// failure.
				result = null;
			}
			return result;
		}

/**
 * 该方法是获取商城地址URL、充值点换算的人民币价格、充值点等服务配置
 * 
 * @param json
 * @return
 */
public static ServiceConfig parseServiceConfig(String json) {

	// Shop, point and delivery settings sit one level deeper, under a config object inside the
	// first reply object.
	ServiceConfig result = new ServiceConfig();
	if (parse_chkNull(json, result))
		return result;
	JsonObject obj = parse_CallResult_obj(json, result);
	if (obj == null)
		return result;
	// A missing, null or non-object config returns the result with only the status fields the
	// helper set. Unlike the list parsers, no -1004 is written here, so this case leaves the same
	// resultCode as a config object whose keys are all absent.
	JsonElement el = obj.get("config");
	if (el == null || el.isJsonNull() || el.isJsonObject() == false)// 错误数据格式
		return result;

	// obj is repointed to the nested object; from here every key is looked up inside config, not
	// in the outer reply.
	obj = (JsonObject) el;
	el = obj.get("webShopUrl");
	if (el != null && !el.isJsonNull())
		result.webShopUrl = el.getAsString();

	el = obj.get("r2fPointRMBValue");
	// r2fPointRMBValue is the only float setting here; the remaining numeric settings go through
	// NumUtil.str2int.
	if (el != null && !el.isJsonNull())
		result.r2fPointRMBValue = NumUtil.str2float(el.getAsString());

	el = obj.get("promotionUrl");
	if (el != null && !el.isJsonNull())
		result.promotionUrl = el.getAsString();

	el = obj.get("backendUrl");
	if (el != null && !el.isJsonNull())
		result.backendUrl = el.getAsString();

	el = obj.get("payGoodsByPoint");
	if (el != null && !el.isJsonNull())
		result.payGoodsByPoint = NumUtil.str2int(el.getAsString());
	el = obj.get("deliverFee");
	if (el != null && !el.isJsonNull())
		result.deliverFee = NumUtil.str2int(el.getAsString());

	el = obj.get("freeDeliverPrice");
	if (el != null && !el.isJsonNull())
		result.freeDeliverPrice = NumUtil.str2int(el.getAsString());

	// Each brandIdListOf key is read as one number through NumUtil.str2int and stored as a single
	// int.
	el = obj.get("brandIdListOfCM");
	if (el != null && !el.isJsonNull())
		result.brandIdListOfCM = NumUtil.str2int(el.getAsString());

	el = obj.get("brandIdListOfCU");
	if (el != null && !el.isJsonNull())
		result.brandIdListOfCU = NumUtil.str2int(el.getAsString());

	el = obj.get("brandIdListOfCT");
	if (el != null && !el.isJsonNull())
		result.brandIdListOfCT = NumUtil.str2int(el.getAsString());
	return result;
}
 /**
 * 该方法用于解析充值点、消费点记录
 * 
 * @param json
 * @return
 */
public static HistoryResult parseHistoryResult(String json) {

	// Collects history records from the histories array of the first reply object.
	HistoryResult result = new HistoryResult();
	if (parse_chkNull(json, result))
		return result;
	JsonObject obj = parse_CallResult_obj(json, result);
	if (obj == null)
		return result;
	// The list parsers share this guard. When the array key is absent, JSON null or not an array,
	// resultCode is overwritten with -1004 and resultStr with the matching message, replacing
	// whatever the server sent, and the list stays as created. An empty array passes the guard and
	// returns with no records and the server's own code.
	JsonElement el = obj.get("histories");
	if (el == null || el.isJsonNull() || el.isJsonArray() == false) {
		result.resultCode = -1004;
		result.resultStr = "\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01";
		return result;
	}
	JsonArray objAy = (JsonArray) el;
	History history = null;
	// Elements that are not objects, such as a stray number or a nested array, are skipped without
	// any error, so the record count can be lower than objAy.size(). Example: [{...},7,{...}]
	// yields two histories.
	for (int i = 0; i < objAy.size(); i++) {
		el = objAy.get(i);
		if (el instanceof JsonObject == false)
			continue;
		obj = (JsonObject) el;
		// A fresh History is created per element; reusing one instance would make every list slot
		// point at the same object.
		history = new History();
		el = obj.get("channelId");
		if (el != null && !el.isJsonNull())
			history.channelId = NumUtil.str2long(el.getAsString());
		el = obj.get("activityId");
		if (el != null && !el.isJsonNull())
			history.activityId = NumUtil.str2long(el.getAsString());
		el = obj.get("orderId");
		if (el != null && !el.isJsonNull())
			history.orderId = el.getAsString();
		el = obj.get("topupId");
		if (el != null && !el.isJsonNull())
			history.topupId = el.getAsString();
		el = obj.get("orgRoam2freePoint");
		if (el != null && !el.isJsonNull())
			history.orgRoam2freePoint = NumUtil.str2int(el.getAsString());

		el = obj.get("transactionPoint");
		if (el != null && !el.isJsonNull())
			history.transactionPoint = NumUtil.str2int(el.getAsString());
		el = obj.get("destRoam2freePoint");
		if (el != null && !el.isJsonNull())
			history.destRoam2freePoint = NumUtil.str2int(el.getAsString());

		el = obj.get("transType");
		if (el != null && !el.isJsonNull())
			history.transType = NumUtil.str2int(el.getAsString());

		el = obj.get("transactionTime");
		if (el != null && !el.isJsonNull())
			history.transactionTime = el.getAsString();

		el = obj.get("iconUrl");
		if (el != null && !el.isJsonNull())
			history.iconUrl = el.getAsString();

		// Records are appended in array order, so the list keeps the server's ordering.
		result.histories.add(history);
	}

	return result;
}
 
/**
 * 该方法用于解析活动信息
 * 
 * @param json
 * @return
 */
public static ActivityResult parseActivityResult(String json) {
	// Builds the activity list from the activities array with the same guard and skip rules as
	// parseHistoryResult. needLogin and pointLimit stay ints, with no conversion to boolean.
	ActivityResult result = new ActivityResult();
	if (parse_chkNull(json, result))
		return result;
	JsonObject obj = parse_CallResult_obj(json, result);
	if (obj == null)
		return result;
	JsonElement el = obj.get("activities");
	if (el == null || el.isJsonNull() || el.isJsonArray() == false) {
		result.resultCode = -1004;
		result.resultStr = "\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01";
		return result;
	}
	JsonArray objAy = (JsonArray) el;
	Activity activity = null;
	for (int i = 0; i < objAy.size(); i++) {
		el = objAy.get(i);
		if (el instanceof JsonObject == false)
			continue;
		obj = (JsonObject) el;
		activity = new Activity();
		el = obj.get("activityId");
		if (el != null && !el.isJsonNull())
			activity.activityId = NumUtil.str2long(el.getAsString());
		el = obj.get("activityType");
		if (el != null && !el.isJsonNull())
			activity.activityType = NumUtil.str2int(el.getAsString());
		el = obj.get("channel");
		if (el != null && !el.isJsonNull())
			activity.channel = el.getAsString();
		el = obj.get("iconUrl");
		if (el != null && !el.isJsonNull())
			activity.iconUrl = el.getAsString();
		el = obj.get("banUrl");
		if (el != null && !el.isJsonNull())
			activity.banUrl = el.getAsString();
		el = obj.get("name");
		if (el != null && !el.isJsonNull())
			activity.name = el.getAsString();
		el = obj.get("siteUrl");
		if (el != null && !el.isJsonNull())
			activity.siteUrl = el.getAsString();
		el = obj.get("pointLimit");
		if (el != null && !el.isJsonNull())
			activity.pointLimit = NumUtil.str2int(el.getAsString());
		el = obj.get("validFrom");
		if (el != null && !el.isJsonNull())
			activity.validFrom = el.getAsString();
		el = obj.get("validTo");
		if (el != null && !el.isJsonNull())
			activity.validTo = el.getAsString();
		el = obj.get("needLogin");
		if (el != null && !el.isJsonNull())
			activity.needLogin = NumUtil.str2int(el.getAsString());

		result.activities.add(activity);
	}

	return result;
}

/**
 * 该方法用于解析品牌信息
 * 
 * @param json
 * @return
 */
public static BrandResult parseBrandResult(String json) {
	// Brand records come from the brands array; brandId, goodsId and promotion are read as longs
	// through NumUtil.str2long, while status is an int.
	BrandResult result = new BrandResult();
	if (parse_chkNull(json, result))
		return result;
	JsonObject obj = parse_CallResult_obj(json, result);
	if (obj == null)
		return result;
	JsonElement el = obj.get("brands");
	if (el == null || el.isJsonNull() || el.isJsonArray() == false) {
		result.resultCode = -1004;
		result.resultStr = "\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01";
		return result;
	}
	JsonArray objAy = (JsonArray) el;
	Brand brand = null;
	for (int i = 0; i < objAy.size(); i++) {
		el = objAy.get(i);
		if (el instanceof JsonObject == false)
			continue;
		obj = (JsonObject) el;
		brand = new Brand();
		el = obj.get("brandId");
		if (el != null && !el.isJsonNull())
			brand.brandId = NumUtil.str2long(el.getAsString());
		el = obj.get("brandName");
		if (el != null && !el.isJsonNull())
			brand.brandName = el.getAsString();

		el = obj.get("zone");
		if (el != null && !el.isJsonNull())
			brand.zone = el.getAsString();

		el = obj.get("countryList");
		if (el != null && !el.isJsonNull())
			brand.countryList = el.getAsString();
		el = obj.get("goodsId");
		if (el != null && !el.isJsonNull())
			brand.goodsId = NumUtil.str2long(el.getAsString());

		el = obj.get("status");
		if (el != null && !el.isJsonNull())
			brand.status = NumUtil.str2int(el.getAsString());
		el = obj.get("promotion");
		if (el != null && !el.isJsonNull())
			brand.promotion = NumUtil.str2long(el.getAsString());

		el = obj.get("brandIconUrl");
		if (el != null && !el.isJsonNull())
			brand.brandIconUrl = el.getAsString();

		el = obj.get("promotionIconUrl");
		if (el != null && !el.isJsonNull())
			brand.promotionIconUrl = el.getAsString();

		result.brands.add(brand);
	}
	return result;
}
 
/**
 * 该方法用于解析SIM卡余量信息
 * 
 * @param json
 * @return
 */
public static SimBalance parseSimBalance(String json) {
	// Reads a flat balance object with no nested array, so there is no -1004 path here and any
	// missing key simply leaves its default. The day counts are parsed as floats, which allows
	// fractional values, while the data counters are longs.
	SimBalance result = new SimBalance();
	if (parse_chkNull(json, result))
		return result;
	JsonObject obj = parse_CallResult_obj(json, result);
	if (obj == null)
		return result;
	JsonElement el;
	el = obj.get("dataRemaining");
	if (el != null && !el.isJsonNull())
		result.dataRemaining = NumUtil.str2long(el.getAsString()); // long

	el = obj.get("dataUsed");
	if (el != null && !el.isJsonNull())
		result.dataUsed = NumUtil.str2long(el.getAsString()); // long

	el = obj.get("dataTotal");
	if (el != null && !el.isJsonNull())
		result.dataTotal = NumUtil.str2long(el.getAsString()); // long

	el = obj.get("expiration");
	if (el != null && !el.isJsonNull())
		result.expiration = el.getAsString(); // String

	el = obj.get("dataPackageType");
	if (el != null && !el.isJsonNull())
		result.dataPackageType = NumUtil.str2int(el.getAsString()); // int

	el = obj.get("daysRemaining");
	if (el != null && !el.isJsonNull())
		result.daysRemaining = NumUtil.str2float(el.getAsString()); // float

	el = obj.get("daysUsed");
	if (el != null && !el.isJsonNull())
		result.daysUsed = NumUtil.str2float(el.getAsString());

	el = obj.get("daysTotal");
	if (el != null && !el.isJsonNull())
		result.daysTotal = NumUtil.str2float(el.getAsString());

	el = obj.get("details");
	if (el != null && !el.isJsonNull())
		result.details = el.getAsString();

	return result;
}

/**
 * Parses top-up history from the topupRecords array. Keys are matched by exact spelling, including
 * vaildFrom and vaildTo, which the TopupRcd fields mirror.
 */
public static ToprcdResult parseToprcdResult(String json) {
	ToprcdResult result = new ToprcdResult();
	if (parse_chkNull(json, result))
		return result;
	JsonObject obj = parse_CallResult_obj(json, result);
	if (obj == null)
		return result;
	JsonElement el = obj.get("topupRecords");
	if (el == null || el.isJsonNull() || el.isJsonArray() == false) {
		result.resultCode = -1004;
		result.resultStr = "\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01";
		return result;
	}
	JsonArray objAy = (JsonArray) el;
	TopupRcd topupRcd = null;
	for (int i = 0; i < objAy.size(); i++) {
		el = objAy.get(i);
		if (el instanceof JsonObject == false)
			continue;
		obj = (JsonObject) el;
		topupRcd = new TopupRcd();

		el = obj.get("channelId");
		if (el != null && !el.isJsonNull())
			topupRcd.channelId = NumUtil.str2long(el.getAsString());

		el = obj.get("roam2freeId");
		if (el != null && !el.isJsonNull())
			topupRcd.roam2freeId = NumUtil.str2long(el.getAsString());

		el = obj.get("simType");
		if (el != null && !el.isJsonNull())
			topupRcd.simType = NumUtil.str2int(el.getAsString());
 
		el = obj.get("iccid");
		if (el != null && !el.isJsonNull())
			topupRcd.iccid = el.getAsString();
		el = obj.get("msisdn");
		if (el != null && !el.isJsonNull())
			topupRcd.msisdn = el.getAsString();

		el = obj.get("packageId");
		if (el != null && !el.isJsonNull())
			topupRcd.packageId = NumUtil.str2long(el.getAsString());
		el = obj.get("paymentType");
		if (el != null && !el.isJsonNull())
			topupRcd.paymentType = NumUtil.str2int(el.getAsString());
		el = obj.get("r2fPoint");
		if (el != null && !el.isJsonNull())
			topupRcd.r2fPoint = NumUtil.str2int(el.getAsString());
		// rmb is the only float field in a record; r2fPoint and the other amounts stay ints.
		el = obj.get("rmb");
		if (el != null && !el.isJsonNull())
			topupRcd.rmb = NumUtil.str2float(el.getAsString());
		el = obj.get("topupId");
		if (el != null && !el.isJsonNull())
			topupRcd.topupId = el.getAsString();
		el = obj.get("activeType");
		if (el != null && !el.isJsonNull())
			topupRcd.activeType = NumUtil.str2int(el.getAsString());
		el = obj.get("createTime");
		if (el != null && !el.isJsonNull())
			topupRcd.createTime = el.getAsString();
		el = obj.get("activeTime");
		if (el != null && !el.isJsonNull())
			topupRcd.activeTime = el.getAsString();
		el = obj.get("vaildFrom");
		if (el != null && !el.isJsonNull())
			topupRcd.vaildFrom = el.getAsString();
		el = obj.get("vaildTo");
		if (el != null && !el.isJsonNull())
			topupRcd.vaildTo = el.getAsString();
		el = obj.get("packageCount");
		if (el != null && !el.isJsonNull())
			topupRcd.packageCount = NumUtil.str2int(el.getAsString());

		el = obj.get("status");
		if (el != null && !el.isJsonNull())
			topupRcd.status = NumUtil.str2int(el.getAsString());

		el = obj.get("paymentExpireTime");
		if (el != null && !el.isJsonNull())
			topupRcd.paymentExpireTime = el.getAsString();

		el = obj.get("packageName");
		if (el != null && !el.isJsonNull())
			topupRcd.packageName = el.getAsString();

		el = obj.get("brandIconUrl");
		if (el != null && !el.isJsonNull())
			topupRcd.brandIconUrl = el.getAsString();

		el = obj.get("brandName");
		if (el != null && !el.isJsonNull())
			topupRcd.brandName = el.getAsString();

		result.topupRecords.add(topupRcd);
	}
	return result;
} 



/**
 * 该方法用于解析可充值的套餐列表
 * 
 * @param json
 * @return
 */
public static ToprcdResult parseTopupOffersResult(String json) {
	// Reuses ToprcdResult and TopupRcd for the offer catalogue: offers from topupOffers are
	// appended to the same topupRecords list that parseToprcdResult fills, so callers read offers
	// through topupRecords. Only the offer-related fields of each TopupRcd are set; history fields
	// such as iccid or status keep their defaults.
	ToprcdResult result = new ToprcdResult();
	if (parse_chkNull(json, result))
		return result;
	JsonObject obj = parse_CallResult_obj(json, result);
	if (obj == null)
		return result;
	JsonElement el = obj.get("topupOffers");
	if (el == null || el.isJsonNull() || el.isJsonArray() == false) {
		result.resultCode = -1004;
		result.resultStr = "\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01";
		return result;
	}
	JsonArray objAy = (JsonArray) el;
	TopupRcd topupRcd = null;
	for (int i = 0; i < objAy.size(); i++) {
		el = objAy.get(i);
		if (el instanceof JsonObject == false)
			continue;
		obj = (JsonObject) el;
		topupRcd = new TopupRcd();
		el = obj.get("channelId");
		if (el != null && !el.isJsonNull())
			topupRcd.channelId = NumUtil.str2long(el.getAsString()); 

		el = obj.get("roam2freeId");
		if (el != null && !el.isJsonNull())
			topupRcd.roam2freeId = NumUtil.str2long(el.getAsString());
		
 		el = obj.get("dataPackageType");
 		if (el != null && !el.isJsonNull())
 			topupRcd.dataPackageType = NumUtil.str2int(el.getAsString());
 	 		 
		el = obj.get("dataVolume");
		if (el != null && !el.isJsonNull())
			topupRcd.dataVolume = NumUtil.str2int(el.getAsString());

		el = obj.get("description");
		if (el != null && !el.isJsonNull())
			topupRcd.description = el.getAsString();

		el = obj.get("mccList");
		if (el != null && !el.isJsonNull())
			topupRcd.mccList = el.getAsString();
		el = obj.get("offerType");
		if (el != null && !el.isJsonNull())
			topupRcd.offerType = NumUtil.str2int(el.getAsString());
		el = obj.get("price");
		if (el != null && !el.isJsonNull())
			topupRcd.price = NumUtil.str2int(el.getAsString()); 
 
		el = obj.get("quantityEnabled");
		if (el != null && !el.isJsonNull())
			topupRcd.quantityEnabled = NumUtil.str2int(el.getAsString());

		el = obj.get("validDays");
		if (el != null && !el.isJsonNull())
			topupRcd.validDays = NumUtil.str2int(el.getAsString());

		// packageId goes through NumUtil.str2int here but through str2long in parseToprcdResult;
		// brandId is likewise stored as an int.
		el = obj.get("packageId");
		if (el != null && !el.isJsonNull())
			topupRcd.packageId = NumUtil.str2int(el.getAsString());

 		el = obj.get("packageName");
		if (el != null && !el.isJsonNull())
			topupRcd.packageName = el.getAsString();

		el = obj.get("brandName");
		if (el != null && !el.isJsonNull())
			topupRcd.brandName = el.getAsString();

		el = obj.get("brandId");
		if (el != null && !el.isJsonNull())
			topupRcd.brandId = NumUtil.str2int(el.getAsString());
 
		el = obj.get("goodsBrief");
		if (el != null && !el.isJsonNull()){
			topupRcd.goodsBrief = el.getAsString();
			// Logs every goodsBrief at info level under TAG, once for each offer that carries one.
			Log.i(TAG, el.getAsString()) ;
		}

		result.topupRecords.add(topupRcd);
	}
	return result;
}

 
		
		/**
		 * 该方法用于解析充值状态 json数据
		 * @param json
		 * @return
		 */
		public static TopupStatus  parseTopupStatus(String json) {
			// Reads topupStatus and expireTime straight from the first reply object. There is no
			// nested payload, so absent keys leave defaults and no -1004 is ever set.
			TopupStatus result = new TopupStatus();
			if (parse_chkNull(json, result))
				return result;
			JsonObject obj = parse_CallResult_obj(json, result);
			if (obj == null)
				return result;
			
			JsonElement el = null;
			el = obj.get("topupStatus");
			if (el != null && !el.isJsonNull())// 充值状态
				result.topupStatus = NumUtil.str2int(el.getAsString());
			
			el = obj.get("expireTime");
			if (el != null && !el.isJsonNull())// 支付超时时间
				result.expireTime = el.getAsString();
 
			return result;
		}


		/**
		 * Parses the order list from the orders array. The server key status is stored in
		 * orderStatus, and goods_id and goods_thumb keep the server's underscore names, so a
		 * renamed key must be matched here exactly.
		 */
		public static OrderResult parse_all_orders(String json) {
			OrderResult result = new OrderResult();
			if (parse_chkNull(json, result))
				return result;
			JsonObject obj = parse_CallResult_obj(json, result);
			if (obj == null)
				return result;
			JsonElement el = obj.get("orders");
			if (el == null || el.isJsonNull() || el.isJsonArray() == false) {
				result.resultCode = -1004;
				result.resultStr = "\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01";
				return result;
			}
			JsonArray objAy = (JsonArray) el;
			OrderInfo orderinfo = null;
			for (int i = 0; i < objAy.size(); i++) {
				el = objAy.get(i);
				if (el instanceof JsonObject == false)
					continue;
				obj = (JsonObject) el;
				orderinfo = new OrderInfo();
				el = obj.get("channelId");
				if (el != null && !el.isJsonNull())
					orderinfo.channelId = NumUtil.str2long(el.getAsString());

				el = obj.get("roam2freeId");
				if (el != null && !el.isJsonNull())
					orderinfo.roam2freeId = NumUtil.str2long(el.getAsString());
				
				el = obj.get("goods_id");
				if (el != null && !el.isJsonNull())
					orderinfo.goods_id = NumUtil.str2long(el.getAsString());

				el = obj.get("paymentType");
				if (el != null && !el.isJsonNull())
					orderinfo.paymentType = NumUtil.str2int(el.getAsString());
				el = obj.get("r2fPoint");
				if (el != null && !el.isJsonNull())
					orderinfo.r2fPoint = NumUtil.str2int(el.getAsString());
				el = obj.get("rmb");
				if (el != null && !el.isJsonNull())
					orderinfo.rmb = NumUtil.str2float(el.getAsString());
 				 
				el = obj.get("orderId");
				if (el != null && !el.isJsonNull())
					orderinfo.orderId = el.getAsString();

				el = obj.get("deliveryType");
				if (el != null && !el.isJsonNull())
					orderinfo.deliveryType = NumUtil.str2int(el.getAsString());

				el = obj.get("name");
				if (el != null && !el.isJsonNull())
					orderinfo.name = el.getAsString();
				el = obj.get("address");
				if (el != null && !el.isJsonNull())
					orderinfo.address = el.getAsString();
				el = obj.get("phone");
				if (el != null && !el.isJsonNull())
					orderinfo.phone = el.getAsString();
				el = obj.get("paidTime");
				if (el != null && !el.isJsonNull())
					orderinfo.paidTime = el.getAsString();
				el = obj.get("deliverTime");
				if (el != null && !el.isJsonNull())
					orderinfo.deliverTime = el.getAsString();
				el = obj.get("expireTime");
				if (el != null && !el.isJsonNull())
					orderinfo.expireTime = el.getAsString();
				el = obj.get("status");
				if (el != null && !el.isJsonNull())
					orderinfo.orderStatus = NumUtil.str2int(el.getAsString());
				el = obj.get("deliverInfo");
				if (el != null && !el.isJsonNull())
					orderinfo.deliverInfo = el.getAsString();
			 
				el = obj.get("goods_thumb");
				if (el != null && !el.isJsonNull())
					orderinfo.goods_thumb = el.getAsString();
				
				el = obj.get("createTime");
				if (el != null && !el.isJsonNull())
					orderinfo.createTime = el.getAsString();
 
				result.orders.add(orderinfo);
			}
			return result;
		}
		
		
		/**
		 * 该方法用于解析当前订单状态信息 JSONobject
		 * @param json
		 * @return
		 */

		public static OrderStatus  parseOrderStatus(String json) {
			// Same flat shape as parseTopupStatus, plus delivery text. The key is deliveryInfo
			// here but deliverInfo in parse_all_orders, and each parser looks up only its own
			// spelling.
			OrderStatus result = new OrderStatus();
			if (parse_chkNull(json, result))
				return result;
			JsonObject obj = parse_CallResult_obj(json, result);
			if (obj == null)
				return result;
			JsonElement el = null;
			el = obj.get("orderStatus");
			if (el != null && !el.isJsonNull())// 订单状态
				result.orderStatus = NumUtil.str2int(el.getAsString());
			el = obj.get("deliveryInfo");
			if (el != null && !el.isJsonNull())// 物流信息
				result.deliveryInfo = el.getAsString();
			el = obj.get("expireTime");
			if (el != null && !el.isJsonNull())// 支付超时时间
				result.expireTime = el.getAsString();
			return result;
		}
		
/**
 * 该方法用于解析商品列表
 * @param json
 * @return
 */
		
public static ProductResult parseProductResult(String json) {
	// Builds the product list from the products array with the shared guard and skip rules.
	ProductResult result = new ProductResult();
	if (parse_chkNull(json, result))
		return result;
	JsonObject obj = parse_CallResult_obj(json, result);
	if (obj == null)
		return result;
	JsonElement el = obj.get("products");
	if (el == null || el.isJsonNull() || el.isJsonArray() == false) {
		result.resultCode = -1004;
		result.resultStr = "\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01";
		return result;
	}
	JsonArray objAy = (JsonArray) el;
	Product product = null;
	for (int i = 0; i < objAy.size(); i++) {
		el = objAy.get(i);
		if (el instanceof JsonObject == false)
			continue;
		obj = (JsonObject) el;
		product = new Product();
		el = obj.get("goods_id");
		if (el != null && !el.isJsonNull())
			product.goods_id = NumUtil.str2long(el.getAsString());

		el = obj.get("goods_name");
		if (el != null && !el.isJsonNull())
			product.goods_name = el.getAsString();

		el = obj.get("goods_img");
		if (el != null && !el.isJsonNull())
			product.goods_img = el.getAsString();

		el = obj.get("goods_thumb");
		if (el != null && !el.isJsonNull())
			product.goods_thumb = el.getAsString();

		el = obj.get("ban_img");
		if (el != null && !el.isJsonNull())
			product.ban_img = el.getAsString();

		el = obj.get("goods_brief");
		if (el != null && !el.isJsonNull())
			product.goods_brief = el.getAsString();

		el = obj.get("goods_desc");
		if (el != null && !el.isJsonNull())
			product.goods_desc = el.getAsString();

		el = obj.get("market_price");
		if (el != null && !el.isJsonNull())
			product.market_price = NumUtil.str2float(el.getAsString());

		el = obj.get("shop_price");
		if (el != null && !el.isJsonNull())
			product.shop_price = NumUtil.str2float(el.getAsString());

		el = obj.get("sales_count");
		if (el != null && !el.isJsonNull())
			product.sales_count = NumUtil.str2int(el.getAsString());
		el = obj.get("is_hot");
		// The flag is true only when NumUtil.str2int returns exactly 1; 0, 2 or any other number
		// gives false, and a missing key leaves the Product default untouched.
		if (el != null && !el.isJsonNull())
			product.is_hot = NumUtil.str2int(el.getAsString()) == 1;
		el = obj.get("is_new");
		if (el != null && !el.isJsonNull())
			product.is_new = NumUtil.str2int(el.getAsString()) == 1;
		el = obj.get("is_on_sale");
		if (el != null && !el.isJsonNull())
			product.is_on_sale = NumUtil.str2int(el.getAsString()) == 1;
		el = obj.get("deliverFee");
		if (el != null && !el.isJsonNull())
			product.deliverFee = NumUtil.str2float(el.getAsString());
		el = obj.get("cat_name");
		if (el != null && !el.isJsonNull())
			product.cat_name = el.getAsString();
		el = obj.get("keywords");
		if (el != null && !el.isJsonNull())
			product.keywords = el.getAsString();
 		el = obj.get("coverage");
 		if (el != null && !el.isJsonNull())
 			product.coverage = el.getAsString();
 		el = obj.get("speed");
 		if (el != null && !el.isJsonNull())
 			product.speed = el.getAsString();
		// simType is kept as a string here, while Sim and TopupRcd store it as an int.
		el = obj.get("simType");
		if (el != null && !el.isJsonNull())
 			product.simType = el.getAsString();
				
		result.products.add(product);
	}
	return result;
}

public static AreaResult parseAreaResult(String json) {
	// Reads the categories array into Area records; the key is categories, but the list filled is
	// areas.
	AreaResult result = new AreaResult();
	if (parse_chkNull(json, result))
		return result;
	JsonObject obj = parse_CallResult_obj(json, result);
	if (obj == null)
		return result;
	JsonElement el = obj.get("categories");
	if (el == null || el.isJsonNull() || el.isJsonArray() == false) {
		result.resultCode = -1004;
		result.resultStr = "\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01";
		return result;
	}
	JsonArray objAy = (JsonArray) el;
	Area area = null;
	for (int i = 0; i < objAy.size(); i++) {
		el = objAy.get(i);
		if (el instanceof JsonObject == false)
			continue;
		obj = (JsonObject) el;
		area = new Area();
		el = obj.get("cat_id");
		if (el != null && !el.isJsonNull())
			area.cat_id = NumUtil.str2int(el.getAsString());

		el = obj.get("cat_name");
		if (el != null && !el.isJsonNull())
			area.cat_name = el.getAsString();

		el = obj.get("goodsNum");
		if (el != null && !el.isJsonNull())
			area.goodsNum = NumUtil.str2int(el.getAsString());
		result.areas.add(area);
	}
	return result;
}


/**
 * 该方法用于解析地址信息
 * @param json
 * @return
 */

public static AddressResult parse_AddressResult(String json) {
	// Parses saved addresses from the addresses array; isDefaultAddress and addressType stay ints,
	// with no conversion to boolean.
	AddressResult result = new AddressResult();
	if (parse_chkNull(json, result))
		return result;
	JsonObject obj = parse_CallResult_obj(json, result);
	if (obj == null)
		return result;
	JsonElement el = obj.get("addresses");
	if (el == null || el.isJsonNull() || el.isJsonArray() == false) {
		result.resultCode = -1004;
		result.resultStr = "\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01";
		return result;
	}
	JsonArray objAy = (JsonArray) el;
	Address address = null;
	for (int i = 0; i < objAy.size(); i++) {
		el = objAy.get(i);
		if (el instanceof JsonObject == false)
			continue;
		obj = (JsonObject) el;
		address = new Address();
		el = obj.get("recordId");
		if (el != null && !el.isJsonNull())
			address.recordId = NumUtil.str2long(el.getAsString());

		el = obj.get("name");
		if (el != null && !el.isJsonNull())
			address.name = el.getAsString();

		el = obj.get("area");
		if (el != null && !el.isJsonNull())
			address.area = el.getAsString();

		el = obj.get("address");
		if (el != null && !el.isJsonNull())
			address.address = el.getAsString();
		el = obj.get("phone");
		if (el != null && !el.isJsonNull())
			address.phone = el.getAsString();
		el = obj.get("addressType");
		if (el != null && !el.isJsonNull())
			address.addressType = NumUtil.str2int(el.getAsString());

		el = obj.get("isDefaultAddress");
		if (el != null && !el.isJsonNull())
			address.isDefaultAddress = NumUtil.str2int(el.getAsString());

		result.addresses.add(address);
	}
	return result;
}


		
		/**
		 * 该方法用于解析套餐列表
		 * @param json
		 * @return
		 */
		
		public static PackageResult parse_PackageResult(String json) {
			 // The brand header fields brandName, zone and countryList are read before the
			 // topUpOffering check. When that array is missing they stay filled while resultCode
			 // becomes -1004.
			 PackageResult result = new  PackageResult();
			if (parse_chkNull(json, result))
				return result;
			JsonObject obj = parse_CallResult_obj(json, result);
			if (obj == null)
				return result;
			JsonElement el = null;
			el = obj.get("brandName");
			if (el != null && !el.isJsonNull())
				result.brandName = el.getAsString();
			el = obj.get("zone");
			if (el != null && !el.isJsonNull())
				result.zone = el.getAsString();
			el = obj.get("countryList");
			if (el != null && !el.isJsonNull())
				result.countryList = el.getAsString();
			el = obj.get("topUpOffering");
			if (el == null || el.isJsonNull() || el.isJsonArray() == false) {
				result.resultCode = -1004;
				result.resultStr = "\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01";
				return result;
			}
		 
			JsonArray objAy = (JsonArray) el;
			 // The local variable shares the Package_ class name. In expression positions the name
			 // means the variable; only type positions, such as new Package_(), mean the class.
			 Package_ Package_ = null;
			for (int i = 0; i < objAy.size(); i++) {
				el = objAy.get(i);
				if (el instanceof JsonObject == false)
					continue;
				obj = (JsonObject) el;
				Package_ = new  Package_();
				//packageId        套餐ID
				el = obj.get("packageId");
				if (el != null && !el.isJsonNull())
					Package_.packageId = NumUtil.str2long(el.getAsString());
				//packageName      套餐名称
				el = obj.get("packageName");
				if (el != null && !el.isJsonNull())
					Package_.packageName = el.getAsString();
				//offerType        套餐类型
				el = obj.get("offerType");
				if (el != null && !el.isJsonNull())
					Package_.offerType = NumUtil.str2int(el.getAsString());
				//dataPackageType  流量套餐类型
				el = obj.get("dataPackageType");
				if (el != null && !el.isJsonNull())
					Package_.dataPackageType = NumUtil.str2int(el.getAsString());
				//price            价格
				el = obj.get("price");
				if (el != null && !el.isJsonNull())
					Package_.price = NumUtil.str2float(el.getAsString());
				//dataVolume       流量
				el = obj.get("dataVolume");
				if (el != null && !el.isJsonNull())
					Package_.dataVolume = NumUtil.str2int(el.getAsString());
				//validDays        有效期(天)
				el = obj.get("validDays");
				if (el != null && !el.isJsonNull())
					Package_.validDays = NumUtil.str2int(el.getAsString());
				//voiceLength      语音时长
				el = obj.get("voiceLength");
				if (el != null && !el.isJsonNull())
					Package_.voiceLength = NumUtil.str2int(el.getAsString());
				//smsNum           SMS 数量
				el = obj.get("smsNum");
				if (el != null && !el.isJsonNull())
					Package_.smsNum = NumUtil.str2int(el.getAsString());				 
				//description      套餐描述
				el = obj.get("description");
				if (el != null && !el.isJsonNull())
					Package_.description = el.getAsString();
			 
				el = obj.get("quantityEnabled");
				if (el != null && !el.isJsonNull())
					Package_.quantityEnabled = NumUtil.str2int(el.getAsString());
			 
				result.packages.add(Package_);
			}	 
			return result;
		}
		
		/**
		 * 该方法用于解析SIM卡列表
		 * @param json
		 * @return
		 */
		public static SimResult parse_SimResult(String json) {
			// Parses bound SIM cards from the sims array. roam2freeId is kept as a string in Sim,
			// while the other parsers convert that key to long.
			SimResult result = new  SimResult();
			if (parse_chkNull(json, result))
				return result;
			JsonObject obj = parse_CallResult_obj(json, result);
			if (obj == null)
				return result;
 
			JsonElement el = obj.get("sims");
			if (el == null || el.isJsonNull() || el.isJsonArray() == false) {
				result.resultCode = -1004;
				result.resultStr = "\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01";
				return result;
			}
		 
			JsonArray objAy = (JsonArray) el;
			 Sim sim = null;
			for (int i = 0; i < objAy.size(); i++) {
				el = objAy.get(i);
				if (el instanceof JsonObject == false)
					continue;
				obj = (JsonObject) el;
				
				sim = new  Sim();
				//simType          SIM卡类型
				el = obj.get("simType");
				if (el != null && !el.isJsonNull())
					sim.simType = NumUtil.str2int(el.getAsString());
				//iccid            SIM ICCID号
				el = obj.get("iccid");
				if (el != null && !el.isJsonNull())
					sim.iccid = el.getAsString();
				//msisdn           SIM 号码
				el = obj.get("msisdn");
				if (el != null && !el.isJsonNull())
					sim.msisdn = el.getAsString();
				//brandId          品牌ID
				el = obj.get("brandId");
				if (el != null && !el.isJsonNull())
					sim.brandId = NumUtil.str2long(el.getAsString());
				//brandName        品牌名
				el = obj.get("brandName");
				if (el != null && !el.isJsonNull())
					sim.brandName = el.getAsString();
				//brandIconUrl     品牌Logo 图片
				el = obj.get("brandIconUrl");
				if (el != null && !el.isJsonNull())
					sim.brandIconUrl = el.getAsString();
				//roam2freeId      订购ID
				el = obj.get("roam2freeId");
				if (el != null && !el.isJsonNull())
					sim.roam2freeId = el.getAsString();
				//countryList      当前支持国家列表
				el = obj.get("countryList");
				if (el != null && !el.isJsonNull())
					sim.countryList = el.getAsString();
				el = obj.get("recordId");
				if (el != null && !el.isJsonNull())
					sim.recordId = NumUtil.str2long(el.getAsString());
				el = obj.get("bindingDate");
				if (el != null && !el.isJsonNull())
					sim.bindingDate = el.getAsString();
				el = obj.get("zone");
				if (el != null && !el.isJsonNull())
					sim.zone = el.getAsString();
				
				result.sims.add(sim);
			}	 
			return result;
		}


		/**
		 * 该方法用于解析用户订阅信息
		 * @param json
		 * @return
		 */
		public static SubscribeInfo parse_SubscribeInfo(String json){

			// Reads roam2freeId, userName, nickName and userIcon directly from the first reply
			// object, with no nested subscriber object, unlike parse_SubscriberResult.
			SubscribeInfo subscribeInfo  = new SubscribeInfo();
			if (parse_chkNull(json, subscribeInfo))
				return subscribeInfo ;
			JsonObject obj = parse_CallResult_obj(json, subscribeInfo);
			if (obj == null)
				return subscribeInfo ;
			JsonElement el = null;
			
			el = obj.get("roam2freeId");
			if (el != null && !el.isJsonNull())
				subscribeInfo.roam2freeId = NumUtil.str2long(el.getAsString());
			 
			el = obj.get("userName");
			if (el != null && !el.isJsonNull())
				subscribeInfo.userName = el.getAsString();
			 
			el = obj.get("nickName");
			if (el != null && !el.isJsonNull())
				subscribeInfo.nickName = el.getAsString();
			 
			el = obj.get("userIcon");
			if (el != null && !el.isJsonNull())
				subscribeInfo.userIcon = el.getAsString();
				
			return subscribeInfo;
		}
		/**
	 * 该方法用于解析登录或注册返回的 subscriber
	 * @param json
	 * @return
	 */

public static SubscriberResult parse_SubscriberResult(String json) {

	// Parses the login or registration reply. It looks for the nested subscriber object only when
	// resultCode is 0 after parse_CallResult_obj. Any other code, whether sent by the server or
	// set to -1002 by the helper, returns with subscriber left at its default.
	SubscriberResult result = new SubscriberResult();
	if (parse_chkNull(json, result))
		return result;
	JsonObject obj = parse_CallResult_obj(json, result);
 
	if (result.resultCode== 0) {
		if (obj == null)
			return result;
		JsonElement el = obj.get("subscriber");
		// Debug output goes to standard output, not to the Android log, and runs for every reply
		// that reaches this point.
		System.out.println("==null==>" +(el == null));
		if (el != null) {
			System.out.println("isJsonNull:" +(el.isJsonNull()) + "==>" +el.isJsonNull());
			System.out.println("isJsonObject:" +(el.isJsonObject()) + "==>" +(!(el.isJsonObject())));
		}
					 
		// The nested subscriber must be a JSON object; a missing key, JSON null, string or array
		// yields -1004 even though the server reported 0.
		if (el == null || el.isJsonNull() || el.isJsonObject() == false) {
			result.resultCode = -1004;
			result.resultStr = "\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01";
			return result;
		}

		obj = (JsonObject) el;
		// parse_Subscriber may return null, and in that case it rewrites resultCode to -1004 on
		// this same result. Callers therefore see either a filled subscriber or that code.
		result.subscriber = parse_Subscriber(obj, result);
	}

	return result;
}
/**
 * Returns only the shared status fields as a standalone CallResult, for calls whose reply carries
 * no payload. It repeats the unwrapping of parse_CallResult_obj: the reply must be an array whose
 * first element is an object, otherwise resultCode becomes -1002.
 */
public static CallResult parse_CallResult(String json) {

	CallResult callResult = new CallResult();
	if (parse_chkNull(json, callResult))
		return callResult;

	JsonParser jsonParser = new JsonParser();
	JsonObject obj = null;
	JsonElement el = null;
	try {
		// Malformed JSON throws from parse and is caught below. A top-level object parses fine but
		// leaves obj null, so both cases end at -1002. Example: {"resultCode":0} gives -1002,
		// while [{"resultCode":0}] keeps the server's code.
		el = jsonParser.parse(json);// 可能发生运行异常
		if (el.isJsonArray()) {
			JsonArray jsonArray = (JsonArray) el;
			if (jsonArray.size() > 0) {
				el = jsonArray.get(0);
				if (el.isJsonObject())
					obj = (JsonObject) el;
			}
		}
		if (obj != null && obj.isJsonObject()) {
			el = obj.get("resultCode");
			if (el != null && !el.isJsonNull())
				callResult.resultCode = NumUtil.str2int(el.getAsString());

			el = obj.get("resultStr");
			if (el != null && !el.isJsonNull())
				callResult.resultStr = el.getAsString();

			el = obj.get("r2fPoint");
			if (el != null && !el.isJsonNull())
				callResult.r2fPoint = NumUtil.str2int(el.getAsString());
			el = obj.get("userToken");
			if (el != null && !el.isJsonNull())
				callResult.userToken = el.getAsString();

			// 额外读取的充值相关字段
			TopupRcd topupRcd = new TopupRcd();
			el = obj.get("voucherCode");
			if (el != null && !el.isJsonNull())
				topupRcd.voucherCode = NumUtil.str2int(el.getAsString());
			
			el = obj.get("status");
			if (el != null && !el.isJsonNull())
				topupRcd.status = NumUtil.str2int(el.getAsString()); // 充值状态
			
			el = obj.get("paymentExpireTime");
			if (el != null && !el.isJsonNull())
				topupRcd.paymentExpireTime = el.getAsString(); // 支付超时时间
			
			el = obj.get("packageName");
			if (el != null && !el.isJsonNull())
				topupRcd.packageName = el.getAsString(); // 套餐名称
			
			el = obj.get("brandIconUrl");
			if (el != null && !el.isJsonNull())
				topupRcd.brandIconUrl = el.getAsString();
			
			el = obj.get("brandName");
			if (el != null && !el.isJsonNull())
				topupRcd.brandName = el.getAsString();
		}
	} catch (Exception e) {
		
		obj = null;
	}
	// This check after the try covers three cases: a parse exception, a top-level value that is
	// not an array, and an empty array or a first element that is not an object.
	if (obj == null) {
		callResult.resultCode = -1002;
		callResult.resultStr = "\u8fd4\u56de\u6570\u636e\u4e3a\u7a7a\u3002";
	}
	return callResult;
}


	/**
	 * 解析用户资料，失败时在 callResult 中记录格式错误并返回 null
	 * @param obj
	 * @param callResult
	 * @return
	 */
	public static Subscriber parse_Subscriber(JsonObject obj, CallResult callResult){
		// Copies profile fields from an already unwrapped subscriber object. The whole read sits
		// in a try, so any exception discards the partial subscriber. That includes a
		// NullPointerException from a null obj and Gson throwing from getAsString on a nested
		// object or array.
		Subscriber subscriber = new Subscriber();
		try{
			JsonElement el = null;
			el = obj.get("birthday");
			if (el != null && !el.isJsonNull())
				subscriber.birthday = el.getAsString();
			el = obj.get("channelId");
			if (el != null && !el.isJsonNull())
				subscriber.channelId = NumUtil.str2long(el.getAsString());

			el = obj.get("city");
			if (el != null && !el.isJsonNull())
				subscriber.city = el.getAsString();

			el = obj.get("createTime");
			if (el != null && !el.isJsonNull())
				subscriber.createTime = el.getAsString();

			el = obj.get("email");
			if (el != null && !el.isJsonNull())
				subscriber.email = el.getAsString();

			el = obj.get("gender");
			if (el != null && !el.isJsonNull())
				subscriber.gender = NumUtil.str2int(el.getAsString());

			el = obj.get("icon");
			if (el != null && !el.isJsonNull())
				subscriber.icon = el.getAsString();

			el = obj.get("imei");
			if (el != null && !el.isJsonNull())
				subscriber.imei = el.getAsString();

			el = obj.get("level");
			if (el != null && !el.isJsonNull())
				subscriber.level = NumUtil.str2int(el.getAsString());

			el = obj.get("md5Password");
			if (el != null && !el.isJsonNull())
				subscriber.md5Password = el.getAsString();
			el = obj.get("mobile");
			if (el != null && !el.isJsonNull())
				subscriber.mobile = el.getAsString();
			el = obj.get("nickName");
			if (el != null && !el.isJsonNull())
				subscriber.nickName = el.getAsString();
			el = obj.get("province");
			if (el != null && !el.isJsonNull())
				subscriber.province = el.getAsString();
			el = obj.get("roam2freeId");
			if (el != null && !el.isJsonNull())
				subscriber.roam2freeId = NumUtil.str2long(el.getAsString());
			el = obj.get("roam2freePoint");
			if (el != null && !el.isJsonNull())
				subscriber.roam2freePoint = NumUtil.str2int(el.getAsString());
			el = obj.get("state");
			if (el != null && !el.isJsonNull())
				subscriber.state = el.getAsString();
			el = obj.get("status");
			if (el != null && !el.isJsonNull())
				subscriber.status = NumUtil.str2int(el.getAsString());
			el = obj.get("thirdpartyType");
			if (el != null && !el.isJsonNull())
				subscriber.thirdpartyType = NumUtil.str2int(el.getAsString());
			el = obj.get("thirdpartyUserId");
			if (el != null && !el.isJsonNull())
				subscriber.thirdpartyUserId = el.getAsString();
			el = obj.get("username");
			if (el != null && !el.isJsonNull())
				subscriber.username = el.getAsString(); 			 
		}catch (Exception e) {
			e.printStackTrace();
			subscriber=null;
		}
		// On failure the caller's callResult is marked -1004 and null is returned, so the caller
		// has both the return value and the code to test.
		if(subscriber==null){
			callResult.resultCode=-1004;
			callResult.resultStr="\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01";
		}
		
		return subscriber;
	}

	/**
	 * 解析返回数组中第一个对象的公共结果字段，解析失败时返回 null
	 * 
	 * @param json
	 * @return
	 */

	private static JsonObject parse_CallResult_obj(String json,
			CallResult callResult) {
		// Shared unwrapping step for the parsers. The reply must be a JSON array, and only element
		// 0 is read, only if it is an object. Its resultCode, resultStr, r2fPoint and userToken
		// are written into callResult, and the same object is returned so the caller can read its
		// own keys from it. Example: [5,{"resultCode":0}] returns null with -1002, because element
		// 0 is a number and later elements are never examined.
		JsonParser jsonParser = new JsonParser();
		JsonObject obj = null;
		JsonElement el = null;
		try {
			el = jsonParser.parse(json);// 可能发生运行异常
			if (el.isJsonArray()) {
				JsonArray jsonArray = (JsonArray) el;
				if (jsonArray.size() > 0) {
					el = jsonArray.get(0);
					if (el.isJsonObject())
						obj = (JsonObject) el;
				}
			}
			// Status keys missing from the object leave callResult's existing values, so a reply
			// without resultCode keeps whatever the result held when it was constructed.
			if (obj != null && obj.isJsonObject()) {
				el = obj.get("resultCode");
				if (el != null && !el.isJsonNull())
					callResult.resultCode = NumUtil.str2int(el.getAsString());

				el = obj.get("resultStr");
				if (el != null && !el.isJsonNull())
					callResult.resultStr = el.getAsString();

				el = obj.get("r2fPoint");
				if (el != null && !el.isJsonNull())
					callResult.r2fPoint = NumUtil.str2int(el.getAsString());

				el = obj.get("userToken");
				if (el != null && !el.isJsonNull())
					callResult.userToken = el.getAsString();

			}
		} catch (Exception e) {
			// Gson parse errors and any exception while reading the status fields both discard
			// obj, so a half-read status has its resultCode and resultStr overwritten with -1002
			// below.
			obj = null;
		}
		// The returned null is the signal callers test; the code and message written here are what
		// those callers pass back to their own callers.
		if (obj == null) {
			callResult.resultCode = -1002;
			callResult.resultStr = "\u8fd4\u56de\u6570\u636e\u4e3a\u7a7a\u3002";
		}
		return obj;
	}




	/**
	 * 解析用户所有代金券
	 * @param json
	 * @return
	 */
	public static VouchersResult parse_all_vouchers(String json) {
		// Parses vouchers from the vouchers array. orderId and topupId are read as longs here,
		// while orders and histories carry orderId as a string.
		VouchersResult result = new VouchersResult();
		if (parse_chkNull(json, result))
			return result;
		JsonObject obj = parse_CallResult_obj(json, result);
		if (obj == null)
			return result;
		JsonElement el = obj.get("vouchers");
		if (el == null || el.isJsonNull() || el.isJsonArray() == false) {
			result.resultCode = -1004;
			result.resultStr = "\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01";
			return result;
		}
		JsonArray objAy = (JsonArray) el;
		Vouchers voudata = null;
		for (int i = 0; i < objAy.size(); i++) {
			el = objAy.get(i);
			if (el instanceof JsonObject == false)
				continue;
			obj = (JsonObject) el;
			voudata = new Vouchers();
			el = obj.get("voucherCode");
			if (el != null && !el.isJsonNull())
				voudata.voucherCode = el.getAsString();

			el = obj.get("channelId");
			if (el != null && !el.isJsonNull())
				voudata.channelId = NumUtil.str2long(el.getAsString());
			el = obj.get("roam2freeId");
			if (el != null && !el.isJsonNull())
				voudata.roam2freeId = NumUtil.str2long(el.getAsString());

			el = obj.get("orderId");
			if (el != null && !el.isJsonNull())
			{
				voudata.orderId = NumUtil.str2long(el.getAsString());
			}
			el = obj.get("topupId");
			if (el != null && !el.isJsonNull())
				voudata.topupId = NumUtil.str2long(el.getAsString());

			el = obj.get("status");
			if (el != null && !el.isJsonNull())
				voudata.status = NumUtil.str2int(el.getAsString());
			el = obj.get("createTime");// 创建时间
			if (el != null && !el.isJsonNull())
				voudata.createTime = el.getAsString();
			el = obj.get("validFrom");
			if (el != null && !el.isJsonNull())
				voudata.validFrom = el.getAsString();
			el = obj.get("validTo");
			if (el != null && !el.isJsonNull())
				voudata.validTo = el.getAsString();
			el = obj.get("bindTime");
			if (el != null && !el.isJsonNull())
				voudata.bindTime = el.getAsString();
			el = obj.get("lockTime");
			if (el != null && !el.isJsonNull())
				voudata.lockTime = el.getAsString();
			el = obj.get("consumeTime");
			if (el != null && !el.isJsonNull())
				voudata.consumeTime = el.getAsString();
  
 			el = obj.get("issueRecord");  // 对象
 			// obj now refers to the nested issueRecord object. The loop is unaffected because each
 			// pass reassigns obj from objAy. Voucher name, description, value type, rmb and
 			// discount come only from this nested object; a voucher without it keeps the fields above.
 			result.vouchers.add(voudata);
 			// The list holds a reference to voudata, so the fields filled below from issueRecord
 			// still appear in the listed voucher. Adding it before this check is what keeps
 			// vouchers without an issueRecord object in the result.
 			if (el instanceof JsonObject == false)
 				continue;
 			obj = (JsonObject) el;
 			 
 			el = obj.get("voucherName");  
			if (el != null && !el.isJsonNull())
				voudata.voucherName = el.getAsString();
 	
 			el = obj.get("description");  
			if (el != null && !el.isJsonNull())
				voudata.description = el.getAsString();
 			
 			el = obj.get("valueType");  
			if (el != null && !el.isJsonNull())
				voudata.valueType = NumUtil.str2int(el.getAsString());
  		
  			el = obj.get("rmb");  
			if (el != null && !el.isJsonNull())
				voudata.rmb = NumUtil.str2float(el.getAsString());
   			
   			el = obj.get("discount");  
			if (el != null && !el.isJsonNull())
				voudata.discount = NumUtil.str2float(el.getAsString());
		}
		return result;
	}
	


/**
 * 解析当前支持的国家列表 (mccList)
 * @param json
 * @return
 */
public static RegionResult parse_available_mcc_list (String json) {
	// Builds RegionRcd entries from the mccList array. countryCode and mcc are stored as ints, so
	// any leading zeros in the server's text are not kept in the stored value.
	RegionResult result = new RegionResult();
	if (parse_chkNull(json, result))
		return result;
	JsonObject obj = parse_CallResult_obj(json, result);
	if (obj == null)
		return result;
	JsonElement el = obj.get("mccList");
	if (el == null || el.isJsonNull() || el.isJsonArray() == false) {
		result.resultCode = -1004;
		result.resultStr = "\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01";
		return result;
	}
	JsonArray objAy = (JsonArray) el;
	RegionRcd regionRcd = null;
	for (int i = 0; i < objAy.size(); i++) {
		el = objAy.get(i);
		if (el instanceof JsonObject == false)
			continue;
		obj = (JsonObject) el;
		regionRcd = new RegionRcd();

		el = obj.get("continent"); // String
		if (el != null && !el.isJsonNull())
			regionRcd.continent = el.getAsString();

		el = obj.get("country"); // String
		if (el != null && !el.isJsonNull())
			regionRcd.country = el.getAsString();

		el = obj.get("countryChineseName"); // String
		if (el != null && !el.isJsonNull())
			regionRcd.countryChineseName = el.getAsString();

		el = obj.get("countryCode");
		if (el != null && !el.isJsonNull())
			regionRcd.countryCode = NumUtil.str2int(el.getAsString());

		el = obj.get("iso");
		if (el != null && !el.isJsonNull())
			regionRcd.iso = el.getAsString();

		el = obj.get("mcc");
		if (el != null && !el.isJsonNull())
			regionRcd.mcc = NumUtil.str2int(el.getAsString());
		// Entries are appended to the list held in the region field, in the server's order.
		result.region.add(regionRcd);
	}
 
	return result;
	
}

		/**
		 * 判断json数据是否为空
		 * @param json
		 * @param callResult
		 * @return
		 */
		private static boolean parse_chkNull(String json, CallResult callResult){
			// Returns true when the caller should stop: for a null callResult, or for input that
			// Str.isNull rejects. With a null callResult it returns true without writing anything.
			// Empty input sets -1001 and its message. Only a false return lets parsing go on to
			// parse_CallResult_obj.
			boolean ret = true;
			if (callResult == null)
				return ret;
	
			if (Str.isNull(json)) {
				callResult.resultCode = -1001;
				callResult.resultStr = "\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u6b63\u5e38\u3002";
				return ret;
			}
	
			return false;
		}
	 
}
