/*
 * Builds and sends the SDK's operation requests: shares to a group, feed, friend, player or zone,
 * friend applications, feedback, recommended questions and update checks. Each public method hands
 * its arguments to a private do or fetch method. That method checks the input, fills a string map
 * of form fields and posts it to a path under GAMEAPIURL through the inherited doPostWithToken, or
 * through doPost for the update check. Shares that carry an image first call uploadImage, which
 * may shrink a local file with compressImage, and put the returned url into the image field.
 * Replies are parsed with org.json, and the app scheme, role data and app id come from the default
 * MDKMomo instance.
 */
package com.talvetra.gamesdk.http.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.MDKQuestion;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.UpdateInfo;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.ImageUtil;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.talvetra.gamesdk.util.MDKError;

public class OperateHttpManager extends BaseAPI {

	/**
	 * Feedback category codes for the type argument of feedback. doFeedback sends the int as its
	 * decimal string without checking it against these values, and since they are not final they
	 * can be reassigned at runtime.
	 */
	public static int FeedBack_Type_Charge = 0;
	public static int FeedBack_Type_Account = 1;
	public static int FeedBack_Type_Suggestion = 2;
	public static int FeedBack_Type_Lose = 3;
	public static int FeedBack_Type_Other = 4;

	/**
	 * Case number printed by logCall, which sets it to 7 just before each print, so 7 is the value
	 * that gets logged.
	 */
	private int caseNo = 7;
	/**
	 * The tag, and the header and footer lines, that logCall wraps around every debug record it
	 * writes to the Android log.
	 */
	private String logTag = "MOMOSDK";
	private String logHeader = "\n=================MDKCheckLog==================\n";
	private String logFooter = "\n=============================================";

	/**
	 * 分享到群(公共方法)
	 * */
	public void shareToGroup(String remoteId, String content,
			String callbackUrl, String backIdentifier, String summ)
			throws MDKException {
		// Passes a null image file, so doShareToGroup needs non-empty content here and never
		// uploads an image on this path.
		doShareToGroup(remoteId, content, null, callbackUrl,
				backIdentifier, summ);
	}

	private void doShareToGroup(String remoteId, String content, File imageFile,
			String callbackUrl, String backIdentifier, String summ)
			throws MDKException {

		// Text or an image is required: a null file with null or empty content throws
		// CLIENT_PARAMETERS before any logging or network call.
		if (imageFile == null && StringUtils.isEmpty(content)) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(content)");
		}

		// This method logs the caller's callbackUrl and builds the callback from it, where the
		// other share methods use the app scheme.
		logCall("shareToGroup", callbackUrl);
		Map<String, String> params = new HashMap<String, String>();

		params.put("remoteid", remoteId);
		if (imageFile != null) {
			Uri uri = Uri.fromFile(imageFile);
			String scheme = uri.getScheme();
			if (!"file".equals(scheme)) {
				throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(" + scheme + ")");
			}
			// The local path from the file Uri goes to uploadImage with upload type 2 and isNative
			// true, so a large picture is shrunk before upload.
			String url = uploadImage(uri.getPath(),2,true);
			params.put("image", url);
		}

		if (!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		// callbackurl is sent only when a scheme is given. It is the scheme, a fixed host and a
		// query ending in backIdentifier; a null identifier leaves that value empty, so the string
		// ends in "backIdentifier=".
		if (!StringUtils.isEmpty(callbackUrl)) {
			String bi = backIdentifier == null ? "" : backIdentifier;
			String result = String.format("%s://talvetra.com?client=momo&backIdentifier=%s", callbackUrl, bi);
			params.put("callbackurl", result);
		}
		if (!StringUtils.isEmpty(summ)) {
			params.put("summ", summ);
		}
		// Any upload runs before this post, so a failed upload throws and the share itself is
		// never sent.
		doPostWithToken(GAMEAPIURL + "/2/share/group", params);
	}

	/**
	 * 分享到群(公共方法)
	 * */
	public void shareToGroupWithUrl(String remoteId, String content,
			String callbackUrl, String backIdentifier, String summ)
			throws MDKException {
		// Passes null as imageUrl, so content must be non-empty and nothing is uploaded through
		// this entry point.
		doShareToGroupWithUrl(remoteId, content, null, callbackUrl,
				backIdentifier, summ);
	}

	private void doShareToGroupWithUrl(String remoteId, String content,
			String imageUrl, String callbackUrl, String backIdentifier,
			String summ) throws MDKException {

		if (StringUtils.isEmpty(imageUrl) && StringUtils.isEmpty(content)) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(content)");
		}

		// The callback scheme comes from the default MDKMomo instance; the callbackUrl argument is
		// not read in this method.
		String appScheme = MDKMomo.defaultMDKMomo().getScheme();
		logCall("shareToGroupWithUrl", appScheme);

		Map<String, String> params = new HashMap<String, String>();

		params.put("remoteid", remoteId);
		// A non-null url is uploaded by address (isNative false). The server gets it as file_url,
		// and the url it returns becomes the image field.
		if (imageUrl != null) {
			String url = uploadImage(imageUrl,2,false);
			params.put("image", url);
		}

		if (!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!StringUtils.isEmpty(appScheme)) {
			String bi = backIdentifier == null ? "" : backIdentifier;
			String result = String.format("%s://talvetra.com?client=momo&backIdentifier=%s", appScheme, bi);
			params.put("callbackurl", result);
		}
		if (!StringUtils.isEmpty(summ)) {
			params.put("summ", summ);
		}
		doPostWithToken(GAMEAPIURL + "/2/share/group", params);
	}

	public void shareToFeed(String content, File imageFile, String callbackUrl,
			String backIdentifier, String summ) throws MDKException {
		// Unlike the group, friend and player wrappers, the feed wrappers pass the caller's image
		// through, so an image with empty content is accepted.
		doShareToFeed(content, imageFile, callbackUrl, backIdentifier, summ);
	}

	private void doShareToFeed(String content, File imageFile,
			String callbackUrl, String backIdentifier, String summ)
			throws MDKException {

		// A null file with empty content is rejected; a file with no text is allowed.
		if (imageFile == null && StringUtils.isEmpty(content)) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(content)");
		}

		String appScheme = MDKMomo.defaultMDKMomo().getScheme();
		logCall("shareToFeed", appScheme);

		Map<String, String> params = new HashMap<String, String>();

		if (imageFile != null) {
			Uri uri = Uri.fromFile(imageFile);
			String scheme = uri.getScheme();
			if (!"file".equals(scheme)) {
				throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(" + scheme + ")");
			}
			// Feed images from a local file are uploaded with type 0.
			String url = uploadImage(uri.getPath(),0,true);
			MoMoLog.d("url========"+url);
			params.put("image", url);
		}

		if (!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!StringUtils.isEmpty(appScheme)) {
			String bi = backIdentifier == null ? "" : backIdentifier;
			String result = String.format("%s://talvetra.com?client=momo&backIdentifier=%s", appScheme, bi);
			params.put("callbackurl", result);
		}
		if (!StringUtils.isEmpty(summ)) {
			params.put("summ", summ);
		}
		doPostWithToken(GAMEAPIURL + "/2/share/feed", params);
	}

	public void shareToFeedWithUrl(String content, String imageUrl,
			String callbackUrl, String backIdentifier, String summ)
			throws MDKException {
		// The caller's imageUrl is passed on unchanged and goes through the remote-address path of
		// uploadImage.
		doShareToFeedWithUrl(content, imageUrl, callbackUrl, backIdentifier,
				summ);

	}

	private void doShareToFeedWithUrl(String content, String imageUrl,
			String callbackUrl, String backIdentifier, String summ)
			throws MDKException {
		if (StringUtils.isEmpty(imageUrl) && StringUtils.isEmpty(content)) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(content)");
		}

		String appScheme = MDKMomo.defaultMDKMomo().getScheme();
		logCall("shareToFeedWithUrl", appScheme);

		Map<String, String> params = new HashMap<String, String>();

		if (imageUrl != null) {
			// Feed images given by url also use upload type 0.
			String url = uploadImage(imageUrl,0,false);
			params.put("image", url);
		}

		if (!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!StringUtils.isEmpty(appScheme)) {
			String bi = backIdentifier == null ? "" : backIdentifier;
			String result = String.format("%s://talvetra.com?client=momo&backIdentifier=%s", appScheme, bi);
			params.put("callbackurl", result);
		}
		if (!StringUtils.isEmpty(summ)) {
			params.put("summ", summ);
		}
		doPostWithToken(GAMEAPIURL + "/2/share/feed", params);
	}

	public void shareToFriend(String userid, String content,
			String callbackUrl, String backIdentifier, String summ)
			throws MDKException {

		// Passes a null image, so a friend share made this way must carry content.
		doShareToFriend(userid, content, null, callbackUrl,
				backIdentifier, summ);
	}

	private void doShareToFriend(String userid, String content, File imageFile,
			String callbackUrl, String backIdentifier, String summ)
			throws MDKException {

		if (imageFile == null && StringUtils.isEmpty(content)) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(content)");
		}

		String appScheme = MDKMomo.defaultMDKMomo().getScheme();
		logCall("shareToFriend", appScheme);

		Map<String, String> params = new HashMap<String, String>();

		// Friend and player shares name their target with userid; group and zone shares use
		// remoteid.
		params.put("userid", userid);
		if (imageFile != null) {
			Uri uri = Uri.fromFile(imageFile);
			String scheme = uri.getScheme();
			if (!"file".equals(scheme)) {
				throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(" + scheme + ")");
			}
			// Friend images use upload type 1.
			String url = uploadImage(uri.getPath(),1,true);
			params.put("image", url);
		}

		if (!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!StringUtils.isEmpty(appScheme)) {
			String bi = backIdentifier == null ? "" : backIdentifier;
			String result = String.format("%s://talvetra.com?client=momo&backIdentifier=%s", appScheme, bi);
			params.put("callbackurl", result);
		}
		if (!StringUtils.isEmpty(summ)) {
			params.put("summ", summ);
		}
		doPostWithToken(GAMEAPIURL + "/2/share/friend", params);
	}

	public void shareToFriendWithUrl(String userid, String content,
			String callbackUrl, String backIdentifier, String summ)
			throws MDKException {

		// Passes null as imageUrl, so no upload happens and content is required.
		doShareToFriendWithUrl(userid, content, null, callbackUrl,
				backIdentifier, summ);

	}

	private void doShareToFriendWithUrl(String userid, String content,
			String imageUrl, String callbackUrl, String backIdentifier,
			String summ) throws MDKException {
		if (StringUtils.isEmpty(imageUrl) && StringUtils.isEmpty(content)) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(content)");
		}

		String appScheme = MDKMomo.defaultMDKMomo().getScheme();
		logCall("shareToFriendWithUrl", appScheme);

		Map<String, String> params = new HashMap<String, String>();

		params.put("userid", userid);

		if (imageUrl != null) {
			// A url image for a friend share is uploaded with type 1, the same as a local file.
			String url = uploadImage(imageUrl,1,false);
			params.put("image", url);
		}

		if (!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!StringUtils.isEmpty(appScheme)) {
			String bi = backIdentifier == null ? "" : backIdentifier;
			String result = String.format("%s://talvetra.com?client=momo&backIdentifier=%s", appScheme, bi);
			params.put("callbackurl", result);
		}
		if (!StringUtils.isEmpty(summ)) {
			params.put("summ", summ);
		}
		doPostWithToken(GAMEAPIURL + "/2/share/friend", params);
	}

	public void shareToPlayer(String userid, String content,
			String callbackUrl, String backIdentifier, String summ)
			throws MDKException {

		// Passes a null image file, so content must be non-empty.
		doShareToPlayer(userid, content, null, callbackUrl,
				backIdentifier, summ);
	}

	private void doShareToPlayer(String userid, String content,
			File imageFile, String callbackUrl, String backIdentifier,
			String summ) throws MDKException {

		if (imageFile == null && StringUtils.isEmpty(content)) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(content)");
		}

		String appScheme = MDKMomo.defaultMDKMomo().getScheme();
		logCall("shareToPlayer", appScheme);

		Map<String, String> params = new HashMap<String, String>();

		params.put("userid", userid);
		if (imageFile != null) {
			Uri uri = Uri.fromFile(imageFile);
			String scheme = uri.getScheme();
			if (!"file".equals(scheme)) {
				throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(" + scheme + ")");
			}
			// Player images use upload type 1, like friend images.
			String url = uploadImage(uri.getPath(),1,true);
			params.put("image", url);
		}

		if (!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!StringUtils.isEmpty(appScheme)) {
			String bi = backIdentifier == null ? "" : backIdentifier;
			String result = String.format("%s://talvetra.com?client=momo&backIdentifier=%s", appScheme, bi);
			params.put("callbackurl", result);
		}

		if (!StringUtils.isEmpty(summ)) {
			params.put("summ", summ);
		}
		doPostWithToken(GAMEAPIURL + "/2/share/player", params);
	}

	public void shareToPlayerWithUrl(String userid, String content,
			String callbackUrl, String backIdentifier, String summ)
			throws MDKException {

		// Passes null as imageUrl, so only the content, callback and summary fields are sent.
		doShareToPlayerWithUrl(userid, content, null, callbackUrl,
				backIdentifier, summ);

	}

	private void doShareToPlayerWithUrl(String userid, String content,
			String imageUrl, String callbackUrl, String backIdentifier,
			String summ) throws MDKException {
		if (StringUtils.isEmpty(imageUrl) && StringUtils.isEmpty(content)) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(content)");
		}

		String appScheme = MDKMomo.defaultMDKMomo().getScheme();
		logCall("shareToPlayerWithUrl", appScheme);

		Map<String, String> params = new HashMap<String, String>();

		params.put("userid", userid);
		if (!StringUtils.isEmpty(imageUrl)) {
			params.put("image", content);
		}
		// When imageUrl is non-null, the uploaded url stored here is the image value that gets
		// posted.
		if (imageUrl != null) {
			String url = uploadImage(imageUrl,1,false);
			params.put("image", url);
		}

		if (!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!StringUtils.isEmpty(appScheme)) {
			String bi = backIdentifier == null ? "" : backIdentifier;
			String result = String.format("%s://talvetra.com?client=momo&backIdentifier=%s", appScheme, bi);
			params.put("callbackurl", result);
		}
		if (!StringUtils.isEmpty(summ)) {
			params.put("summ", summ);
		}
		doPostWithToken(GAMEAPIURL + "/2/share/player", params);
	}

	public void shareToGZone(String remoteId, String content, File imageFile,
			String callbackUrl, String backIdentifier, String summ)
			throws MDKException {

		// Passes the caller's image file through, so a zone share may be an image alone.
		doShareToGZone(remoteId, content, imageFile, callbackUrl,
				backIdentifier, summ);
	}

	private void doShareToGZone(String remoteId, String content,
			File imageFile, String callbackUrl, String backIdentifier,
			String summ) throws MDKException {
		// Only a null file combined with empty content is rejected.
		if (imageFile == null && StringUtils.isEmpty(content)) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(content)");
		}

		String appScheme = MDKMomo.defaultMDKMomo().getScheme();
		logCall("shareToGZone", appScheme);

		Map<String, String> params = new HashMap<String, String>();

		params.put("remoteid", remoteId);
		if (imageFile != null) {
			Uri uri = Uri.fromFile(imageFile);
			String scheme = uri.getScheme();
			if (!"file".equals(scheme)) {
				throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(" + scheme + ")");
			}
			// A local zone image uses upload type 0, while the url variant below uploads with type
			// 1.
			String url = uploadImage(uri.getPath(),0,true);
			params.put("image", url);
		}

		if (!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!StringUtils.isEmpty(appScheme)) {
			String bi = backIdentifier == null ? "" : backIdentifier;
			String result = String.format("%s://talvetra.com?client=momo&backIdentifier=%s", appScheme, bi);
			params.put("callbackurl", result);
		}
		if (!StringUtils.isEmpty(summ)) {
			params.put("summ", summ);
		}
		doPostWithToken(GAMEAPIURL + "/2/share/gzone", params);
	}

	public void shareToGZoneWithUrl(String remoteId, String content,
			String imageUrl, String callbackUrl, String backIdentifier,
			String summ) throws MDKException {

		// The caller's imageUrl is passed through unchanged.
		doShareToGZoneWithUrl(remoteId, content, imageUrl, callbackUrl,
				backIdentifier, summ);

	}

	private void doShareToGZoneWithUrl(String remoteId, String content,
			String imageUrl, String callbackUrl, String backIdentifier,
			String summ) throws MDKException {
		if (StringUtils.isEmpty(imageUrl) && StringUtils.isEmpty(content)) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(content)");
		}

		String appScheme = MDKMomo.defaultMDKMomo().getScheme();
		logCall("shareToGZoneWithUrl", appScheme);

		Map<String, String> params = new HashMap<String, String>();

		params.put("remoteid", remoteId);
		if (!StringUtils.isEmpty(imageUrl)) {
			params.put("image", content);
		}
		if (imageUrl != null) {
			// The uploaded url replaces any earlier image value, so the posted image is always the
			// upload result when a url is given.
			String url = uploadImage(imageUrl,1,false);
			params.put("image", url);
		}

		if (!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!StringUtils.isEmpty(appScheme)) {
			String bi = backIdentifier == null ? "" : backIdentifier;
			String result = String.format("%s://talvetra.com?client=momo&backIdentifier=%s", appScheme, bi);
			params.put("callbackurl", result);
		}
		if (!StringUtils.isEmpty(summ)) {
			params.put("summ", summ);
		}
		doPostWithToken(GAMEAPIURL + "/2/share/gzone", params);
	}

	public void applyBeFriends(String userId, String applyStr)
			throws MDKException {
		// Posts the target user id and the request text as reason, with no local checks; null
		// arguments go into the map as they are.
		doApplyBeFriends(userId, applyStr);
	}

	private void doApplyBeFriends(String userId, String applyStr)
			throws MDKException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		params.put("reason", applyStr);

		doPostWithToken(GAMEAPIURL + "/2/relation/friend/apply", params);
	}

	/**
	 * 
	 * 意见反馈
	 * 
	 * @param strDesc
	 * @param type
	 */
	public void feedback(String strDesc, int type) throws MDKException {
		doFeedback(strDesc, type);
	}

	/**
	 * Adds the current role id, name and level from the default MDKMomo instance, so feedback is
	 * tagged with whatever role was last stored there.
	 */
	private void doFeedback(String describes, int type) throws MDKException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("desc", describes);
		// The type is turned into a string by concatenation, so FeedBack_Type_Lose is sent as "3".
		params.put("type", "" + type);
		params.put("role_id", MDKMomo.defaultMDKMomo().roleId);
		params.put("role_name", MDKMomo.defaultMDKMomo().roleName);
		// The level is converted to its string form in the same way.
		params.put("level", "" + MDKMomo.defaultMDKMomo().roleLevel);
		doPostWithToken(GAMEAPIURL + "/2/feedback/send", params);
	}

	/**
	 * 获取推荐问题
	 * 
	 * @return
	 * 
	 */
	public List<MDKQuestion> getQustion() throws MDKException {
		return fetchQuestions();
	}

	private List<MDKQuestion> fetchQuestions() throws MDKException {
		List<MDKQuestion> result = new ArrayList<MDKQuestion>();

		// Posts with no parameters. The reply is expected to be a JSON object whose data array
		// lists the questions.
		String resultString = doPostWithToken(GAMEAPIURL + "/2/feedback/issue", null);

		try {

			// A JSON error is only printed, so parsing ends early: a malformed body gives an empty
			// list, and a missing title in the third element gives a list holding just the first
			// two questions.
			JSONObject jsonObj = new JSONObject(resultString);

			JSONArray jsons = jsonObj.optJSONArray("data");
			// A missing or empty data array yields an empty, non-null list.
			if (jsons != null && jsons.length() > 0) {
				for (int i = 0; i < jsons.length(); i++) {
					MDKQuestion question = new MDKQuestion();
					JSONObject questionJson = jsons.optJSONObject(i);
					question.setId(questionJson.getString("id"));
					question.setTag(questionJson.getString("tag"));
					question.setTitle(questionJson.getString("title"));
					result.add(question);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 上传图片，返回图片的地址
	 * 
	 * @param imageAddress
	 * @param type
	 * @param isNative
	 * @return
	 * @throws MDKException
	 */
	private String uploadImage(String imageAddress,int type, boolean isNative)
			throws MDKException {
		// resultString holds the server reply from whichever branch runs. Each branch either sets
		// it or throws, and the reply must be JSON with a data object carrying url.
		String resultString = null;
		Map<String, String> params = new HashMap<String, String>();
		// Local files go up as a multipart part named file_upload together with the type field.
		// Remote addresses go up as a single file_url field, with no type.
		if (true == isNative) {
			File imageFile = new File(imageAddress);

			// compressImage returns a scaled copy in the cache directory only when the picture is
			// wider or taller than 640 pixels; otherwise it returns null and the original file is
			// uploaded.
			File newPicFile = compressImage(imageFile, imageAddress);
			if (newPicFile != null && newPicFile.exists()) {
				params.put("type", "" + type);
				FormFile ff = new FormFile(newPicFile.getName(), newPicFile,
						"file_upload");
				resultString = doPostWithToken(GAMEAPIURL + "/2/upload/image",
						params, new FormFile[] { ff });
				MoMoLog.d("分享裁剪后的图片");

				// The scaled copy is temporary, so it is deleted once the upload call returns.
				FileUtils.deleteFile(null, newPicFile);
			} else if (imageFile != null && imageFile.exists()) {
				params.put("type", "" + type);
				FormFile ff = new FormFile(imageFile.getName(), imageFile,
						"file_upload");
				resultString = doPostWithToken(GAMEAPIURL + "/2/upload/image",
						params, new FormFile[] { ff });
				MoMoLog.d("分享没有裁剪的图片");

				FileUtils.deleteFile(null, newPicFile);

			} else {
				// Reached when neither a scaled copy nor the original file exists on disk.
				throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(file not exists)");
			}
		} else {
			params.put("file_url", imageAddress);
			resultString = doPostWithToken(GAMEAPIURL + "/2/upload/image",
					params);
		}

		try {
			JSONObject jsonObj = new JSONObject(resultString);
			// getJSONObject throws if data is missing, which is reported as CLIENT_JSONFORMAT.
			// optString returns an empty string if data has no url.
			jsonObj = jsonObj.getJSONObject("data");
			return jsonObj.optString("url");
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}

	/**
	 * 检查APP是否升级
	 * 
	 * @return
	 * @throws MDKException
	 */
	public UpdateInfo checkUpdate() throws MDKException {
		return fetchUpdateInfo();
	}

	/**
	 * Uses doPost rather than doPostWithToken, sending the app id, the value from
	 * StringUtils.getStricket and the SDK user agent.
	 */
	private UpdateInfo fetchUpdateInfo() throws MDKException {
		UpdateInfo updateInfo = new UpdateInfo();

		String appId = MDKMomo.defaultMDKMomo().getAppid();
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", appId);
		params.put("ticket", StringUtils.getStricket());
		params.put("ua", SDKKit.defaultkit().getUserAgentStr());

		String resultString = doPost(GAMEAPIURL + "/2/appupdate/check", params);

		try {
			JSONObject jsonObj = new JSONObject(resultString);
			JSONObject dataJson = jsonObj.getJSONObject("data");

			// Each field is read with optString, so missing keys become empty strings; only a
			// missing data object or an unparsable body throws.
			updateInfo.setUpdate(dataJson.optString("update"));
			updateInfo.setMust(dataJson.optString("must"));
			updateInfo.setVersion(dataJson.optString("version"));
			updateInfo.setLink(dataJson.optString("link"));
			updateInfo.setAppName(dataJson.optString("app_name"));

			// content is an optional array that the inherited toJavaArray helper turns into a
			// String array for UpdateInfo.
			JSONArray array = dataJson.optJSONArray("content");

			String[] contents = toJavaArray(array);
			updateInfo.setContent(contents);

		} catch (JSONException e) {
			MoMoLog.d("checkUpadateClose=40104");
			MoMoLog.d("checkUpadateClose=" + "JSON数据解析失败");
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}

		return updateInfo;
	}

	private File compressImage(File imageFile, String imagePath) {

		File newPicFile = null;
		Bitmap bitmap = null;
		Bitmap scaledBitmap = null;
		// PICSIZE caps each side, and the branches choose which sides to cap. Example: a 1280x480
		// picture takes the width-only branch and asks loadResizedImage for 640 by 480, while a
		// 500x500 picture takes the last branch and returns null.
		final int PICSIZE = 640;
		// Decodes the whole image to read its size; a file that cannot be decoded gives null, and
		// uploadImage then falls back to the original.
		bitmap = BitmapFactory.decodeFile(imagePath);
		if (bitmap == null) {
			return null;
		} else {
			MoMoLog.d("图片的width=" + bitmap.getWidth() + " ,height="
					+ bitmap.getHeight());
			// Both sides over 640 means both bounds are capped at 640; for example, 2000x1500 is
			// asked for as 640 by 640.
			if (bitmap.getHeight() > PICSIZE && bitmap.getWidth() > PICSIZE) {
				// 需要截取
				MoMoLog.d("上传是宽高都需要剪裁");
				try {

					scaledBitmap = ImageUtil.loadResizedImage(imageFile, PICSIZE,
							PICSIZE);
					if (scaledBitmap != null) {
						// The copy is named with the current time in milliseconds and stored in
						// the app's external cache directory.
						newPicFile = new File(SDKKit.defaultkit().getContext().getExternalCacheDir(),
								"" + System.currentTimeMillis());
						OutputStream outputStream = new FileOutputStream(
								newPicFile);

						// Written as JPEG at quality 85. The stream is then closed and the scaled
						// bitmap recycled.
						scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85,
								outputStream);

						outputStream.close();
						scaledBitmap.recycle();

					}

				} catch (Exception e) {
					// Errors while scaling or writing are printed, not thrown; uploadImage checks
					// whether the returned file exists before using it.
					e.printStackTrace();
				}

				return newPicFile;
			} else if (bitmap.getWidth() > PICSIZE && bitmap.getHeight() <= PICSIZE) {
				// 只剪宽
				MoMoLog.d("上传是宽需要剪裁");
				try {

					// Only the width is capped; the original height is passed as the height bound.
					scaledBitmap = ImageUtil.loadResizedImage(imageFile, PICSIZE,
							bitmap.getHeight());
					if (scaledBitmap != null) {
						newPicFile = new File(SDKKit.defaultkit().getContext().getExternalCacheDir(),
								"" + System.currentTimeMillis());
						OutputStream outputStream = new FileOutputStream(
								newPicFile);

						scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85,
								outputStream);

						outputStream.close();
						scaledBitmap.recycle();

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				return newPicFile;
			} else if (bitmap.getWidth() <= PICSIZE && bitmap.getHeight() > PICSIZE) {
				// 剪高
				MoMoLog.d("上传是高需要剪裁");
				try {

					// Only the height is capped; the original width is passed as the width bound.
					scaledBitmap = ImageUtil.loadResizedImage(imageFile, bitmap.getWidth(),
							PICSIZE);
					if (scaledBitmap != null) {
						newPicFile = new File(SDKKit.defaultkit().getContext().getExternalCacheDir(),
								"" + System.currentTimeMillis());
						OutputStream outputStream = new FileOutputStream(
								newPicFile);

						scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85,
								outputStream);

						outputStream.close();
						scaledBitmap.recycle();

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				return newPicFile;
			} else {
				// Neither side is over 640, so newPicFile is still null here.
				return newPicFile;
			}
		}
	}

	/*** MDKCheckLog ***/
	private void logCall(String methodName, String callbacUrl) {
		// Prints only when MoMoLog.DEBUG is set. The second argument, a callback url or the app
		// scheme depending on the caller, appears as the Description line.
		if (MoMoLog.DEBUG) {
			caseNo = 7;
			Log.i(logTag, logHeader + "CaseNo:" + caseNo
					+ "\nDescription:" + callbacUrl + logFooter);
		}
	}

}
