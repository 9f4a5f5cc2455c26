/*
 * Reports a failed trade number to the server. uploadErrorTradeNo stores the channel, trade number
 * and message in fields and starts an UploadErrorTradeNoTask. The task's executeTask calls
 * sendErrorTradeNo, which posts a JSON built from those fields with a token. The fields are read
 * when the task executes, not when it is created.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传错误订单号
 *
 */
public class UploadErrorTradeNoHttpManager extends BaseAPI {
	
	private String errorMsg;
	
	private String channel;
	
	private String tradeNo;
	
	public UploadErrorTradeNoHttpManager(){
		
	}
	
	public void uploadErrorTradeNo(String channel, String tradeNo, String errorMsg){
		this.errorMsg = errorMsg;
		this.channel = channel;
		this.tradeNo = tradeNo;
		// The context comes from the SDKKit singleton rather than from the caller.
		new UploadErrorTradeNoTask(SDKKit.defaultkit().getContext()).executeTaskPool();
	}

	/**
	 * 通知服务器
	 * @throws MDKException
	 */
	private void sendErrorTradeNo() throws MDKException {
        Map<String, String> data = new HashMap<String, String>();
        // The whole JSON string is sent as the single form field "data".
        data.put("data", buildErrorTradeJson());
        doPostWithToken(GAMEAPIURL + "/2/trade/product/uploadErrorTradeNo", data);
    }
	
	private class UploadErrorTradeNoTask extends BaseTask {
        public UploadErrorTradeNoTask(Context context) {
        	super(context);
        }

        @Override
        protected Object executeTask(Object[] params) throws Exception {
            return runUpload(params);
        }

        @Override
        protected void onTaskSuccess(Object result) {
            notifySuccess((Void) result);
        }
        
        protected Void runUpload(Object... params) throws Exception {
        	sendErrorTradeNo();
            return null;
        }

        @Override
        protected void onTaskError(Exception e) {
            // Base error handling runs first, then a log line is written.
            super.onTaskError(e);
            MoMoLog.i("上传错误订单时出现异常");
        }


        protected void notifySuccess(Void result) {
            super.onTaskSuccess(result);
        }
    }

	/**
	 * 构建错误订单json消息。
	 */
	private String buildErrorTradeJson() {
		JSONObject infoObj = new JSONObject();
		try {
			// A null channel or trade number is left out, because JSONObject.put with a null value
			// removes the key.
			infoObj.put("channel", channel);
			infoObj.put("trade_no", tradeNo);
			// errorMsg is added only when it is non-empty.
			if(!StringUtils.isEmpty(errorMsg)){
				infoObj.put("errorMsg", errorMsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infoObj.toString();
	}
	
}
