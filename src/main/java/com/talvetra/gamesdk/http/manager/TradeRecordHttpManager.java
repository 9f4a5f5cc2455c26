/*
 * Fetches one page of the current user's consumption records. The page number is posted with a
 * token, and each element of the response's data.record array becomes an MDKTradeRecordInfo. A
 * missing array gives an empty list rather than null.
 */
package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.bean.MDKTradeRecordInfo;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeRecordHttpManager extends BaseAPI {

    public TradeRecordHttpManager() {
    }

    public List<MDKTradeRecordInfo> getTradeRecordInfo(int page) throws MDKException, JSONException {
        return queryTradeRecords(page);
    }

    private List<MDKTradeRecordInfo> queryTradeRecords(int pageIndex) throws MDKException, JSONException {
        List<MDKTradeRecordInfo> list = new ArrayList<>();
        String url = GAMEAPIURL+"/2/trade/user/consumerRecord";
        Map<String, String> data = new HashMap<String, String>();
        // The page is sent as a decimal string, so 3 becomes "3".
        data.put("page", ""+pageIndex);
        String result = doPostWithToken(url, data);
        // A response that is not a JSON object makes this throw JSONException, which reaches the
        // caller.
        JSONObject resultObject = new JSONObject(result);
        JSONObject resultInfoObject = resultObject.optJSONObject("data");
        MoMoLog.i("===== 消费记录 ======="+resultInfoObject.toString());
        JSONArray recordJarray = resultInfoObject.optJSONArray("record");
        JSONObject tradeJobject = null;
        MDKTradeRecordInfo tradeInfo = null;
        if(recordJarray!=null){
        	for(int i=0; i<recordJarray.length(); i++){
        		// getJSONObject throws if an element is not an object. The other fields use opt
        		// getters, which default to an empty string or NaN.
        		tradeJobject = recordJarray.getJSONObject(i);
        		tradeInfo = new MDKTradeRecordInfo();
        		// count comes from the enclosing data object, so each record carries the same
        		// total.
        		tradeInfo.setTradeCount(resultInfoObject.optInt("count"));
        		tradeInfo.setProductName(tradeJobject.optString("product_name"));
        		tradeInfo.setProductId(tradeJobject.optString("productid"));
        		tradeInfo.setTotalFee(tradeJobject.optDouble("total_fee"));
        		tradeInfo.setTradeState(tradeJobject.optString("status"));
        		tradeInfo.setUserTradeNo(tradeJobject.optString("user_trade_no"));
        		tradeInfo.setTradeTime(tradeJobject.optString("trade_time"));
        		list.add(tradeInfo);
        	}
        }else{
        	MoMoLog.i("===== 没有消费记录 =======");
        }
        return list;
    }
}
