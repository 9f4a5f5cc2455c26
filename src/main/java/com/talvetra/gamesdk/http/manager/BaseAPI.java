/*
 * Base for the SDK's HTTP APIs: subclasses build form maps and call doPost, doPostWithToken or
 * doGet. These send the request through HttpConnector2 or HttpConnector as ConnectionPolicy
 * decides, map network failures to MDKException codes, turn the response into a String and run
 * parseError, so a server error code in the JSON becomes an exception. The two-argument doPost and
 * doPostWithToken add token-expiry handling over the lower-level overloads, and doPostWithToken
 * first requires an authorized session and adds the ua, appid and token fields.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Intent;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.IOUtils;
import com.talvetra.gamesdk.utils.QuickSaveAndGetFromFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.security.cert.CertificateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.talvetra.gamesdk.util.MDKError;

public abstract class BaseAPI {

    /**
     * These are instance fields, so each API object reads HostConfig when it is constructed.
     */
    protected String GAMEAPIURL = HostConfig.apiBaseUrl + "/game";
    protected String GAME_LOG_API_URL = HostConfig.logApiBaseUrl + "/game";
    
    /**
     * Codes 30001, 30002 and 30007 clear stored auth (and the quick token file for type "quick"),
     * then broadcast <package>.com.talvetra.com.TOKEN. The exception is always rethrown.
     */
    protected String doPost(String urlString, Map<String, String> formData) throws MDKException {
        // Only this overload and the two-argument doPostWithToken handle token errors; the
        // overloads taking files or headers pass server errors through unchanged.
        try {
            return this.doPost(urlString, formData, null, null);
        } catch (MDKException e) {
            MoMoLog.i("捕获异常===="+e.getErrorCode());
            if (e.getErrorCode() == MDKError.SERVER_TOKEN_EXPIRED || e.getErrorCode() == MDKError.SERVER_TOKEN_INVALIDATE || e.getErrorCode() == MDKError.SERVER_REMOVE_AUTH) {
            	if(MDKAuthentication.defaultAuthentication().getType().equals("quick")){
	        		QuickSaveAndGetFromFileUtil.deleteTokenQuickFile();
	        	}
                MDKAuthentication.defaultAuthentication().clearAuth();
                MoMoLog.i(SDKKit.defaultkit().getPackageName() + "com.talvetra.com.TOKEN   action======baseApi");
                Intent it = new Intent(SDKKit.defaultkit().getPackageName() + ".com.talvetra.com.TOKEN");
                SDKKit.defaultkit().getContext().sendBroadcast(it);
            }
            throw e;
        }

    }
    
    
    protected String doPost(String urlString, Map<String, String> formData, FormFile[] files, Map<String, String> headers) throws MDKException {
        byte[] resultBytes=null;
        try {
            MoMoLog.i("urlString: " + urlString);
            // useNewPolicy is asked on every request, so the connector can differ from one call to
            // the next.
            if (ConnectionPolicy.getInstance().useNewPolicy()) {
                resultBytes= HttpConnector2.post(urlString, formData, files,headers);
                MoMoLog.i("使用新策略======");
            } else {
                MoMoLog.i("使用旧策略======");
                resultBytes= HttpConnector.post(urlString, formData, files,headers);
            }
        } catch (InterruptedIOException e) {
            // InterruptedIOException includes socket timeouts; SSLException includes handshake and
            // certificate failures, which are reported with a hint to check the phone's clock.
            throw new MDKException(MDKError.CLIENT_TIMEOUT, "网络请求超时", e);
        } catch(SSLException e){
        	MoMoLog.i("SSLException e is instance of "+e.getClass()+", message = "+e.getMessage());
        	throw new MDKException(MDKError.CLIENT_SSL, "网络认证失败，请确认手机时间正确", e);
        }catch (MDKException mde){
        	throw mde;
        }catch (Exception e) {
            e.printStackTrace();
            throw new MDKException(e);
        }

        // Bytes are decoded with the platform default charset, which is UTF-8 on Android.
        String result = new String(resultBytes);

        MoMoLog.i("[urlString] Result : " + result);
        parseError(result);
        return result;
    }
    
    protected String doPostWithToken(String urlString, Map<String, String> formData) throws MDKException {
        try {
            return doPostWithToken(urlString, formData, null);
        } catch (MDKException e) {
            MoMoLog.i("捕获异常===="+e.getErrorCode());
            if (e.getErrorCode() == MDKError.SERVER_TOKEN_EXPIRED || e.getErrorCode() == MDKError.SERVER_TOKEN_INVALIDATE || e.getErrorCode() == MDKError.SERVER_REMOVE_AUTH) {
            	if(MDKAuthentication.defaultAuthentication().getType().equals("quick")){
	        		QuickSaveAndGetFromFileUtil.deleteTokenQuickFile();
	        	}
                MDKAuthentication.defaultAuthentication().clearAuth();
                MoMoLog.i(SDKKit.defaultkit().getPackageName()+"com.talvetra.com.TOKEN   action======baseApi");
                Intent it = new Intent(SDKKit.defaultkit().getPackageName() + ".com.talvetra.com.TOKEN");
                SDKKit.defaultkit().getContext().sendBroadcast(it);
            }
            throw e;
        }
    }
    
    protected String doPostWithToken(String urlString, Map<String, String> formData,FormFile[] files) throws MDKException {
        // Fails with CLIENT_AUTH_UNKNOWN before any network use when the session is not
        // authorized.
        checkAuthToken();
        String result = "";
        // The caller's map is modified: ua, appid and token are added, replacing any values
        // already under those keys; for example a map holding only sim is sent with sim, ua, appid
        // and token.
        if (formData != null) {
            formData.put("ua", SDKKit.defaultkit().getUserAgentStr());
            formData.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
            formData.put("token", MDKAuthentication.defaultAuthentication().getAuthToken());
            // This goes through the three-argument doPost, so token cleanup for these calls comes
            // only from the two-argument doPostWithToken wrapper.
            result = this.doPost(urlString, formData,files);
        } else {
            Map<String, String> data = new HashMap<String, String>();
            data.put("ua", SDKKit.defaultkit().getUserAgentStr());
            data.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
            data.put("token", MDKAuthentication.defaultAuthentication().getAuthToken());
            result = this.doPost(urlString, data,files);
        }
        return result;
    }

    protected String doPost(final String urlString,final  Map<String, String> formData,final  FormFile[] files)
            throws MDKException {
    	return doPost(urlString, formData, files, null);
    }
    
    protected String doGet(String urlString, Map<String, String> params) throws MDKException {
    	return doGet(urlString, params, null);
    }


    /**
     * GET counterpart of the four-argument doPost, without token-expiry handling; the mapped
     * exceptions are built without the original exception as cause.
     */
    protected String doGet(String urlString, Map<String, String> params, Map<String, String> headers) throws MDKException {
        byte[] resultBytes=null;
        try {
            if (ConnectionPolicy.getInstance().useNewPolicy()) {
                resultBytes=HttpConnector2.get(urlString, params, headers);
            } else {
                resultBytes= HttpConnector.get(urlString, params, headers);
            }
        } catch (InterruptedIOException e) {
            throw new MDKException(MDKError.CLIENT_TIMEOUT, "网络请求超时");
        }catch(SSLHandshakeException e){
        	throw new MDKException(MDKError.CLIENT_SSL, "网络认证失败，请确认手机时间正确");
        }catch (CertificateException e) {
            throw new MDKException(MDKError.CLIENT_SSL, "网络认证失败，请确认手机时间正确");
        }catch (SSLException e) {
            throw new MDKException(MDKError.CLIENT_SSL, "网络安全验证失败，请稍后重试");
        }catch(Exception e){
        	throw new MDKException(e);
        }

        String result = new String(resultBytes);
        MoMoLog.i("[urlString] Result : " + result);
        this.parseError(result);
        return result;
    }

    protected void parseError(String result) throws MDKException {
        try {
            JSONObject json = new JSONObject(result);
            // Only an ec above zero is an error; a missing or non-numeric ec reads as 0 and
            // passes. For example {"ec":5,"em":"x"} throws MDKException(5, "x"), while
            // {"ec":0,"data":{}} passes.
            if (json.optInt("ec") > 0) {
                int errcode = json.optInt("ec");
                String errmsg = json.optString("em");
                throw new MDKException(errcode, errmsg);
            }
        } catch (JSONException e) {
            // Any body that is not a JSON object, an HTML page for instance, becomes
            // CLIENT_JSONFORMAT even when the HTTP call itself succeeded.
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }

    }

    protected static void downloadFile(String url, File file) throws MDKException {
    	HttpURLConnection connection=null;
        try {
            // Always uses HttpConnector2, whatever ConnectionPolicy says, and sets the read
            // timeout to 60 s.
            connection=HttpConnector2.openConnection(url, null, null);
            connection.setReadTimeout(60000);
            InputStream is = connection.getInputStream();
            OutputStream os = null;

            try {
                os = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int len = -1;
                // Copies 4 KB at a time straight into the file; if the copy fails, the file keeps
                // the bytes already written and the error is rethrown to the outer handlers, while
                // closeQuietly in finally closes both streams on every path.
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.close();
                is.close();
            } catch (Exception e) {
                throw e;
            } finally {
                IOUtils.closeQuietly(os);
                IOUtils.closeQuietly(is);
            }

        } catch (InterruptedIOException e) {
            throw new MDKException(MDKError.CLIENT_TIMEOUT, "网络请求超时", e);
        } catch (Throwable e) {
            throw new MDKException(e);
        }finally{
        	if(connection!=null){
        		connection.disconnect();
        	}
        }
    }

    /**
     * A null array yields an empty array; each element goes through optString, so a number becomes
     * its text form.
     */
    protected static String[] toJavaArray(JSONArray jsonArray) {
        String[] array;
        if (jsonArray != null) {
            array = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                array[i] = jsonArray.optString(i);
            }
        } else {
            array = new String[0];
        }
        return array;
    }

    protected void checkAuthToken() throws MDKException {
	    if (!MDKAuthentication.defaultAuthentication().isAuthorized()) {
	        throw new MDKException(MDKError.CLIENT_AUTH_UNKNOWN,"权限验证失败");
	    }
	}

}
