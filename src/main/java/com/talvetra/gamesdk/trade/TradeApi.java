/*
 * Sends the SDK's trade requests with doPostWithToken and copies fields from each JSON reply into
 * the objects passed in. fetchPayList, fetchQuickPay and fetchH5Pay fill a Product with names, ids
 * and one fee per payment channel, and fetchPayList also fills a PayerInfo. The sign methods fill
 * a per-channel order object with a signature and trade number, while reportPaySuccess and
 * sendShareIep only post. A missing required key raises JSONException from getJSONObject or
 * getString, possibly after some fields were already written. One lazily created instance is
 * shared through getInstance.
 */
package com.talvetra.gamesdk.trade;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.manager.BaseAPI;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * web网络请求 电商相关
 */
class TradeApi extends BaseAPI {
	/**
	 * Created on the first getInstance call and reused afterwards; the private constructor leaves
	 * getInstance as the way to obtain it.
	 */
	private static TradeApi instance = null;

	private TradeApi() {
	}

	static TradeApi getInstance() {
		if (instance == null) {
			instance = new TradeApi();
		}
		return instance;
	}

	/**
	 * SIM type 1, 2 and 3 map to cm, un and ct; -1 and any other value send an empty operator, so
	 * a type of 4 also gives an empty string.
	 */
	private void putOperator(Map<String, String> params) {
		String operator = "";
		// Requires SDKKit's context to be set, since getApplicationContext is called on it
		// directly.
		int simType = NetworkInfoUtils.getSimType(SDKKit.defaultkit().getContext().getApplicationContext());
		if (simType == -1) {
			operator = "";
		} else if (simType == 1) {
			operator = "cm";
		} else if (simType == 2) {
			operator = "un";
		} else if (simType == 3) {
			operator = "ct";
		}
		params.put("operator", operator);
	}

	// 拉取支付方式
	void fetchPayList(Product product, PayerInfo payer) throws MDKException, JSONException {
		// 获取参数
		Map<String, String> params = new HashMap<String, String>();
		// Sends product id, game version and operator; the reply's productid then overwrites
		// product.productId, so later sign requests use the server's value.
		params.put("productid", product.productId);
		params.put("game_version", SDKKit.defaultkit().getGameVersionName());
		putOperator(params);

		// 回包json做解析
		String response = doPostWithToken(GAMEAPIURL + "/2/trade/product/paylist", params);
		MoMoLog.i(response);
		JSONObject jsonResponse = new JSONObject(response);
		// data, product and payment are required: getJSONObject throws JSONException if one is
		// missing, and whatever was already assigned stays.
		JSONObject jsonData = jsonResponse.getJSONObject("data");

		// product JSONProduct = product
		JSONObject jsonProduct = jsonData.getJSONObject("product");
		product.productName = jsonProduct.optString("name");
		product.productId = jsonProduct.optString("productid");
		product.default_channel = jsonProduct.optInt("default_channel");

		// Optional keys are guarded with has, so absent ones leave the Product's existing values
		// rather than overwriting them with empty strings.
		if (jsonProduct.has("appid")) {
			product.app_id = jsonProduct.optString("appid");
		}
		if (jsonProduct.has("phone")) {
			product.phone = jsonProduct.optString("phone");
		}
		if (jsonProduct.has("phone_msg")) {
			product.phoneMsg = jsonProduct.optString("phone_msg");
		}
		// payment JSONPayment
		JSONObject JSONPayment = jsonData.getJSONObject("payment");
		if (JSONPayment.has("more")) {
			product.morePayUrl = JSONPayment.optString("more");
		}
		// Each channel key present in payment passes its fee to setFee under that channel's type;
		// a present but non-numeric value becomes -1 through the optDouble default. Channels
		// absent from the reply keep whatever fee the Product already had.
		if (JSONPayment.has("alipay")) {
			product.setFee(JSONPayment.optDouble("alipay", -1),
					Product.TypeAliPay);
		}
		if (JSONPayment.has("mmpay")) {
			product.setFee(JSONPayment.optDouble("mmpay", -1),
					Product.TypeMMPay);
		}
		if (JSONPayment.has("unipay")) {
			product.setFee(JSONPayment.optDouble("unipay", -1),
					Product.TypeUnipay);
		}
		if (JSONPayment.has("ct_sms")) {
			product.setFee(JSONPayment.optDouble("ct_sms", -1),
					Product.TypeCtePay);
		}

		if (JSONPayment.has("igame")) {
			product.setFee(JSONPayment.optDouble("igame", -1), Product.TypeIgamePay);
		}
		if (JSONPayment.has("unionpay")) {
			product.setFee(JSONPayment.optDouble("unionpay", -1), Product.TypeUppPay);
		}
		if (JSONPayment.has("gamebase")) {
			// These logs print has() and the value read; they do not change what is stored.
			MoMoLog.d(JSONPayment.has("gamebase") + " paymentJson.has(JSONGameBase)===" + JSONPayment.optDouble("gamebase", -1));
			product.setFee(JSONPayment.optDouble("gamebase", -1), Product.TypeGameBasePay);
		}
		if (JSONPayment.has("unigame")) {
			MoMoLog.d(JSONPayment.has("unigame") + " paymentJson.has(JSONUnibroad)===" + JSONPayment.optDouble("unigame", -1));
			product.setFee(JSONPayment.optDouble("unigame", -1), Product.TypeUniBroadbandPay);
		}
		if (JSONPayment.has("yoyipay")) {
			MoMoLog.d(JSONPayment.has("yoyipay") + " paymentJson.has(JSONYYF)===" + JSONPayment.optDouble("yoyipay", -1));
			product.setFee(JSONPayment.optDouble("yoyipay", -1), Product.TypeYouYiFuPay);
		}
		if (JSONPayment.has("upay")) {
			MoMoLog.d(JSONPayment.has("upay") + " paymentJson.has(JSONUPAY)===" + JSONPayment.optDouble("upay", -1));
			product.setFee(JSONPayment.optDouble("upay", -1), Product.TypeUPay);
		}
		if (JSONPayment.has("sms_aidongman")) {
			MoMoLog.d(JSONPayment.has("sms_aidongman") + " paymentJson.has(JSONAIDONGMANPAY)===" + JSONPayment.optDouble("sms_aidongman", -1));
			product.setFee(JSONPayment.optDouble("sms_aidongman", -1), Product.TypeAidongmanPay);
		}

		if (JSONPayment.has("sms_uniwopay")) {
			product.setFee(JSONPayment.optDouble("sms_uniwopay", -1), Product.TypeUniWoPay);
		}

		if (JSONPayment.has("wechat")) {
			product.setFee(JSONPayment.optDouble("wechat", -1), Product.TypeWechatPay);
		}

		if (JSONPayment.has("wechat_friendpay")) {
			product.setFee(JSONPayment.optDouble("wechat_friendpay", -1), Product.TypeWechatSharePay);
		}

		// account
		JSONObject JSONAccount = jsonData.optJSONObject("account");
		// The account block is optional. An avatar shorter than 4 characters (a user without a
		// photo) makes buildImageUrl throw; that is swallowed and the photos keep their old
		// values, while the fields after them are still read.
		if (JSONAccount != null) {
			payer.setName(JSONAccount.optString("name"));
			payer.setUserId(JSONAccount.optString("userid"));
			// balance is stored as the payer type, -1 when missing.
			payer.setPayerType(JSONAccount.optInt("balance", -1));
			try {
				String photoUrls[] = new String[1];
				// Built with isSmallPhoto false, so the same one-element array holding the _L url
				// is given as both large and small photos.
				photoUrls[0] = buildImageUrl(
						JSONAccount.optString("avatar"), false,
						TradeApi.ALBUM_TYPE);
				payer.setLargePhotoUrls(photoUrls);
				payer.setSmallPhotoUrls(photoUrls);
			} catch (Exception e) {
			}
			payer.setRecommend(JSONAccount.optString("recommend"));

			// These product fields come from account, not product, and are set only when account
			// is present.
			product.moreInfo = JSONAccount.optString("more");
			product.iep_switch = JSONAccount.optInt("iep_switch");
			product.pay_bind_account = JSONAccount.optInt("pay_bind_account");
			MoMoLog.i("pay_bind_account ========" + product.pay_bind_account);
		}
	}

	//快捷支付
	void fetchQuickPay(Product product) throws MDKException, JSONException {
		// 获取参数
		Map<String, String> params = new HashMap<String, String>();
		// Unlike fetchPayList, no game version or default_channel is involved, and a narrower set
		// of channel keys is read plus the redirect switch; alipay, wechat, unionpay and more are
		// not read here.
		params.put("productid", product.productId);
		putOperator(params);

		// 回包json做解析
		String response = doPostWithToken(GAMEAPIURL + "/2/trade/product/quickpayv2", params);
		JSONObject jsonResponse = new JSONObject(response);
		JSONObject jsonData = jsonResponse.getJSONObject("data");

		// product JSONProduct = product
		JSONObject JSONProduct = jsonData.getJSONObject("product");
		product.productName = JSONProduct.optString("name");
		product.productId = JSONProduct.optString("productid");
		if (JSONProduct.has("appid")) {
			product.app_id = JSONProduct.optString("appid");
		}
		// payment JSONPayment
		JSONObject JSONPayment = jsonData.getJSONObject("payment");
		// account is optional here and consulted only for pay_bind_account.
		JSONObject JSONAccount = jsonData.optJSONObject("account");
		if (JSONPayment.has("mmpay")) {
			product.setFee(JSONPayment.optDouble("mmpay", -1),
					Product.TypeMMPay);
		}

		if (JSONPayment.has("unipay")) {
			product.setFee(JSONPayment.optDouble("unipay", -1),
					Product.TypeUnipay);
		}
		if (JSONPayment.has("ct_sms")) {
			product.setFee(JSONPayment.optDouble("ct_sms", -1),
					Product.TypeCtePay);
			MoMoLog.i(product.getCurrentFee(Product.TypeCtePay) + "  快捷支付天机空间");
		}
		if (JSONPayment.has("igame")) {
			product.setFee(JSONPayment.optDouble("igame", -1), Product.TypeIgamePay);
		}
		if (JSONPayment.has("gamebase")) {
			MoMoLog.d(JSONPayment.has("gamebase") + " paymentJson.has(JSONGameBase)===" + JSONPayment.optDouble("gamebase", -1));
			product.setFee(JSONPayment.optDouble("gamebase", -1), Product.TypeGameBasePay);
		}
		if (JSONPayment.has("unigame")) {
			MoMoLog.d(JSONPayment.has("unigame") + " paymentJson.has(JSONUnibroad)===" + JSONPayment.optDouble("unigame", -1));
			product.setFee(JSONPayment.optDouble("unigame", -1), Product.TypeUniBroadbandPay);
		}
		if (JSONPayment.has("yoyipay")) {
			MoMoLog.d(JSONPayment.has("yoyipay") + " paymentJson.has(JSONYYF)===" + JSONPayment.optDouble("yoyipay", -1));
			product.setFee(JSONPayment.optDouble("yoyipay", -1), Product.TypeYouYiFuPay);
		}
		if (JSONPayment.has("upay")) {
			MoMoLog.d(JSONPayment.has("upay") + " paymentJson.has(JSONUPAY)===" + JSONPayment.optDouble("upay", -1));
			product.setFee(JSONPayment.optDouble("upay", -1), Product.TypeUPay);
		}
		if (JSONPayment.has("sms_aidongman")) {
			MoMoLog.d(JSONPayment.has("sms_aidongman") + " paymentJson.has(JSONAIDONGMANPAY)===" + JSONPayment.optDouble("sms_aidongman", -1));
			product.setFee(JSONPayment.optDouble("sms_aidongman", -1), Product.TypeAidongmanPay);
		}
		if (JSONPayment.has("sms_uniwopay")) {
			product.setFee(JSONPayment.optDouble("sms_uniwopay", -1), Product.TypeUniWoPay);
		}
		if (JSONPayment.has("redirect_to_common_pay_switch")) {
			product.redirect_comm_switch = JSONPayment.optInt("redirect_to_common_pay_switch");
		}
		if (JSONAccount != null && JSONAccount.has("pay_bind_account")) {
			product.pay_bind_account = JSONAccount.optInt("pay_bind_account");
			MoMoLog.i("pay_bind_account ========" + product.pay_bind_account);
		}
	}

	//H5支付
	void fetchH5Pay(Product product,PayerInfo payer) throws MDKException, JSONException {
		// 获取参数
		Map<String, String> params = new HashMap<String, String>();
		// No operator is sent for H5; the single fee is stored under TypeH5Pay from payment.price.
		params.put("productid", product.productId);
		params.put("game_version", SDKKit.defaultkit().getGameVersionName());

		// 回包json做解析
		String response = doPostWithToken(GAMEAPIURL + "/2/trade/product/h5pay", params);
		JSONObject jsonResponse = new JSONObject(response);
		JSONObject jsonData = jsonResponse.getJSONObject("data");
		// account JSONAccount
		JSONObject JSONAccount = jsonData.optJSONObject("account");
		// product JSONProduct
		JSONObject JSONProduct = jsonData.getJSONObject("product");

		product.productName = JSONProduct.optString("name");
		product.productId = JSONProduct.optString("productid");
		product.default_channel = JSONProduct.optInt("default_channel");

		if (JSONProduct.has("appid")) {
			product.app_id = JSONProduct.optString("appid");
		}
		// payment JSONPayment
		JSONObject JSONPayment = jsonData.getJSONObject("payment");
		// 设置电话的字段
		if (JSONPayment.has("phone")) {
			// Here phone and phone_msg are read from payment, whereas fetchPayList reads them from
			// product.
			product.phone = JSONPayment.optString("phone");
		}
		if (JSONPayment.has("phone_msg")) {
			product.phoneMsg = JSONPayment.optString("phone_msg");
		}
		if (JSONPayment.has("price")) {
			MoMoLog.d(JSONPayment.has("price") + " paymentJson.has(JSONH5)===" + JSONPayment.optDouble("price", -1));
			product.setFee(JSONPayment.optDouble("price", -1), Product.TypeH5Pay);
		}
		if (JSONAccount != null && JSONAccount.has("pay_bind_account")) {
			product.pay_bind_account = JSONAccount.optInt("pay_bind_account");
			MoMoLog.i("pay_bind_account ========" + product.pay_bind_account);
		}
	}
	// 支付宝支付获取sign
	void fetchAlipaySign(Product product, AlipayPayInfo alipayPayInfo) throws MDKException, JSONException {
		// 构建参数
		Map<String, String> params = new HashMap<String, String>();
		// 电商内部编号
		params.put("productid", product.productId);
		// 自己请求的id增加参数
		if (!StringUtils.isEmpty(product.extendNumber)) {
			// app_trade_no is sent only when extendNumber is non-empty, and the reply's
			// app_trade_no is copied only if present, so appTradeNo otherwise keeps its
			// empty-string default.
			params.put("app_trade_no", product.extendNumber);
		}

		// json解析
		String response = doPostWithToken(GAMEAPIURL + "/2/trade/alipay/signv2", params);
		JSONObject jsonResponse = new JSONObject(response);
		JSONObject jsonData = jsonResponse.getJSONObject("data");
		// sign_url, sign and trade_no are required; getString throws if one is missing, after the
		// earlier ones were assigned.
		alipayPayInfo.signUrl = jsonData.getString("sign_url");
		alipayPayInfo.sign = jsonData.getString("sign");
		alipayPayInfo.tradeNo = jsonData.getString("trade_no");
		if (jsonData.has("app_trade_no")) {
			alipayPayInfo.appTradeNo = jsonData.getString("app_trade_no");
		}
	}

	/**
	 * Same request pattern as fetchAlipaySign against the unionpay sign path, with tn as an extra
	 * required field.
	 */
	void fetchUnionPaySign(Product product, UPPay.UPPayInfo unionPayment) throws MDKException, JSONException {
		// 构建参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("productid", product.productId);
		// 自己请求的id增加参数
		if (!StringUtils.isEmpty(product.extendNumber)) {
			params.put("app_trade_no", product.extendNumber);
		}
		String response = doPostWithToken(GAMEAPIURL + "/2/trade/sign/unionpay", params);
		JSONObject jsonResponse = new JSONObject(response);
		JSONObject jsonData = jsonResponse.getJSONObject("data");
		unionPayment.sign = jsonData.getString("sign");
		unionPayment.tradeNo = jsonData.getString("trade_no");
		unionPayment.tn = jsonData.getString("tn");
		if (jsonData.has("app_trade_no")) {
			unionPayment.appTradeNo = jsonData.getString("app_trade_no");
		}
		// fee is logged as the object already holds it; this method does not set it.
		MoMoLog.i("银联支付=========sign=" + unionPayment.sign + ",tradeNumber=" + unionPayment.tradeNo + ",fee=" + unionPayment.fee);
	}

	/**
	 * All five reply fields are required and read in order, so a missing nonce_str throws after
	 * tradeNo, prepayId, paySign and timestamp were set.
	 */
	void fetchWechatSign(Product product, WechatPayHelper.WechatPrepayOrder weixinPayInfo) throws MDKException, JSONException {
		// 构建参数
		Map<String, String> params = new HashMap<String, String>();
		// 电商内部编号
		params.put("productid", product.productId);
		// 自己请求的id增加参数
		if (!StringUtils.isEmpty(product.extendNumber)) {
			params.put("app_trade_no", product.extendNumber);
		}

		// json解析
		String response = doPostWithToken(GAMEAPIURL + "/2/trade/sign/wechat", params);
		JSONObject jsonResponse = new JSONObject(response);
		JSONObject jsonData = jsonResponse.getJSONObject("data");
		weixinPayInfo.tradeNo = jsonData.getString("trade_no");
		weixinPayInfo.prepayId = jsonData.getString("prepayid");
		weixinPayInfo.paySign = jsonData.getString("sign");
		weixinPayInfo.timestamp = jsonData.getString("timestamp");
		weixinPayInfo.nonceStr = jsonData.getString("nonce_str");
		if (jsonData.has("app_trade_no")) {
			weixinPayInfo.appTradeNo = jsonData.getString("app_trade_no");
		}
	}

	void fetchWechatFriendSign(Product product, WechatFriendPay.WechatPayInfo wechatFriendPayInfo) throws MDKException, JSONException {
		// 构建参数
		Map<String, String> params = new HashMap<String, String>();
		// 电商内部编号
		params.put("productid", product.productId);
		// 自己请求的id增加参数
		if (!StringUtils.isEmpty(product.extendNumber)) {
			params.put("app_trade_no", product.extendNumber);
		}

		// json解析
		String response = doPostWithToken(GAMEAPIURL + "/2/trade/sign/wechatFpay", params);
		JSONObject jsonResponse = new JSONObject(response);
		JSONObject jsonData = jsonResponse.getJSONObject("data");
		wechatFriendPayInfo.tradeNo = jsonData.getString("trade_no");
		// Of the sign methods here, only this one takes a fee from the server; getDouble throws if
		// total_fee is missing or not a number.
		wechatFriendPayInfo.fee = jsonData.getDouble("total_fee");
		if (jsonData.has("app_trade_no")) {
			wechatFriendPayInfo.appTradeNo = jsonData.getString("app_trade_no");
		}
		// These three keys are read after appTradeNo, so a missing one throws with tradeNo,
		// fee and appTradeNo already filled in.
		wechatFriendPayInfo.webSign = jsonData.getString("wechat_web_sign");
		wechatFriendPayInfo.appIcon = jsonData.getString("icon");
		wechatFriendPayInfo.appName = jsonData.getString("appname");
	}

	/**
	 * The response body is discarded; only exceptions from doPostWithToken reach the caller.
	 */
	void reportPaySuccess(PaySuccessInfo paySuccessInfo) throws MDKException, JSONException {
		// 构建参数
		Map<String, String> params = new HashMap<String, String>();
		// trade number
		params.put("trade_no", paySuccessInfo.getTradeNumber());
		// sim and phone are added only when non-empty.
		if (!StringUtils.isEmpty(paySuccessInfo.getSimType())) {
			params.put("sim", paySuccessInfo.getSimType());
		}
		if (!StringUtils.isEmpty(paySuccessInfo.getPhone())) {
			params.put("phone", paySuccessInfo.getPhone());
		}
		doPostWithToken(GAMEAPIURL + "/2/trade/product/successPaymentByClient", params);
	}

	//接口
	void sendShareIep(String userid, String productid,String externalno) throws MDKException {
		// 构建参数
		Map<String, String> params = new HashMap<String, String>();
		// All three values are posted as given, without checks, and the reply is not read.
		params.put("userid", userid);
		params.put("app_trade_no",externalno);
		params.put("productid",productid);
		doPostWithToken(GAMEAPIURL + "/2/share/iep", params);
	}

	/**
	 * Folder selector for buildImageUrl; 0 picks /album/, the only type this class passes.
	 */
	private static final int ALBUM_TYPE = 0;


	// build url
	private static String buildImageUrl(String guid, boolean isSmallPhoto,
										int type) throws MDKException {
		// The first two and next two characters become path segments, so a guid needs at least
		// four characters; null or shorter input throws MDKException.
		if (guid == null || guid.length() < 4) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS,
					"图片地址不合法");
		}

		String folder = "/album/";
		// Types 1, 2 and 3 pick feedimage, chatimage and gchatimage; any other type keeps the
		// /album/ default.
		switch (type) {
			case TradeApi.ALBUM_TYPE: {
				folder = "/album/";
			}
				break;
			case 1: {
				folder = "/feedimage/";
			}
				break;
			case 2: {
				folder = "/chatimage/";
			}
				break;
			case 3: {
				folder = "/gchatimage/";
			}
				break;
		}

		StringBuilder builder = new StringBuilder();

		// Example: guid abcd1234, type 0, isSmallPhoto false gives the host followed by
		// /album/ab/cd/abcd1234_L.jpg.
		builder.append("http://img.photohost.example").append(folder)
				.append(guid.substring(0, 2)).append("/")
				.append(guid.substring(2, 4));

		builder.append("/").append(guid);

		// _S marks the small image and _L the large one.
		if (isSmallPhoto) {
			builder.append("_S");
		} else {
			builder.append("_L");
		}

		builder.append(".jpg");

		return builder.toString();
	}


}
