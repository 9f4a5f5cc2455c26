/*
 * Sends the SIM's IMSI to the server on a background task and passes the phone number it returns
 * to a callback. A progress dialog is shown when the task starts and closed when it finishes. The
 * dialog lives in a field of this manager, so every task started from the same instance shares it.
 * showProgressDialog first closes any dialog that is still open before creating a new one.
 */
package com.talvetra.gamesdk.http.manager;

import android.app.Activity;
import android.os.AsyncTask;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.Callback;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.MProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPhoneNumberByImsi extends BaseAPI {

	//过度对话框
	private MProgressDialog progressDialog = null;

	public GetPhoneNumberByImsi() {
	}

	/**
	 * 根据IMSI获取手机号码
	 * @param activity
	 * @param callback
     */
	public void getPhoneNumberByImsi(Activity activity, Callback<String> callback) {
		new PhoneNumberTask(activity, callback).executeTaskPool();
	}

	private class PhoneNumberTask extends BaseTask<Object, Object, String> {
		private Activity activity;
		private Callback<String> callback;
		public PhoneNumberTask(Activity activity, Callback<String> callback) {
			super(activity);
			this.callback = callback;
			this.activity = activity;
		}

		@Override
		protected String executeTask(Object[] params) throws Exception {
			return requestPhone(params);
		}

		@Override
		protected void onTaskSuccess(String response) {
			onPhoneResult(response);
		}

		@Override
		protected void onPreTask() {
			super.onPreTask();
			// The task itself is handed to the dialog factory along with the activity and the
			// message.
			showProgressDialog(activity, "加载中，请稍候...", this);
		}

		protected String requestPhone(Object... params) throws Exception {
			//进行请求 获取结果
			return requestPhoneNumber();
		}

		protected void onPhoneResult(String response) {
			// The callback is not called for an empty response or a null callback. It can receive
			// null when the JSON fails to parse, or "" when "phone" is missing.
			if (!StringUtils.isEmpty(response) && callback != null) {
				final String phoneNum = parsePhoneNumber(response);
				//进行回调结果
				callback.callback(phoneNum);
			}
		}



		@Override
		protected void onTaskFinish() {
			//dissmiss
			dismissProgressDialog();
		}
	}

	/**
	 * 从返回结果中解析手机号码
	 * @param response
	 * @return
     */
	private String parsePhoneNumber(String response) {
		String phoneNum = null;
		try {
			//获取手机号
			phoneNum = new JSONObject(response).getJSONObject("data").optString("phone");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return phoneNum;

	}

	private String requestPhoneNumber() throws MDKException {

		Map<String, String> map = new HashMap<String, String>();
		//获取imsi
		map.put("sim", SDKKit.defaultkit().getPhoneIMSI());
		return doPostWithToken(GAMEAPIURL + "/2/trade/product/getUserPhoneByMisi", map);
	}

	/**
	 * 显示对话框
	 * @param activity
	 * @param message
     * @param task
     */
	private void showProgressDialog(Activity activity, String message, AsyncTask task) {
		//先关闭前一个尚未 dissmiss 的对话框
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}

		//如果为空并且 activity 未在结束
		if (progressDialog == null && !activity.isFinishing()) {
			//创建对话框
			progressDialog = MProgressDialog.createDialog(activity, message, task);
			//显示
			if (!progressDialog.isShowing() && !activity.isFinishing()) {
				progressDialog.show();
			}
		}
	}

	/**
	 * 过渡对话框未显示 则不做操作，如果显示则取消掉 并将值置为null，这样下次就会重新创建一个
	 */
	private void dismissProgressDialog() {
		// A dialog that is not showing keeps its reference here; showProgressDialog drops it on
		// the next call.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
