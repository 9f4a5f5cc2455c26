/*
 * Fills SDK bean objects from server JSON: other users, popular users, groups, the guest profile,
 * the signed-in user's own profile, unions and game feeds. Required keys are read with get* calls,
 * which throw JSONException when absent. Optional keys use opt* calls, which fall back to empty
 * strings or zero. Shared helpers do the conversions: photo ids become small and large image URLs
 * through buildImageUrl, epoch-second timestamps become Date objects through secondsToDate, and
 * relation strings become enum values through parseRelation. json2Persional also writes name, user
 * type and token tags into the shared authentication object, so parsing that response changes
 * global login state.
 */
package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.bean.GuestProfile;
import com.talvetra.gamesdk.bean.MDKGameFeed;
import com.talvetra.gamesdk.bean.MDKGroup;
import com.talvetra.gamesdk.bean.MDKLocation;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUnion;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.bean.MDKUserPop;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKRelationType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.talvetra.gamesdk.util.MDKError;

public class JsonParser {

	/**
	 * Public wrapper that lets code outside the package reach the protected json2User, with the
	 * same result and the same exceptions.
	 */
	public static void json2UserLua(JSONObject userjson, MDKUser user)
			throws JSONException, MDKException {
		JsonParser.json2User(userjson, user);
	}

	/**
	 * "userid" is read with getString, so a response without it throws before any other field is
	 * set. A photo list that is missing or empty leaves the user's existing URL arrays as they
	 * were.
	 */
	protected static void json2User(JSONObject userjson, MDKUser user)			
			throws JSONException, MDKException {
		user.setUserId(userjson.getString("userid"));
		user.setName(userjson.optString("name"));
		user.setGenderWithFlag(userjson.optString("sex"));

		// Each photo id yields a small and a large album URL at the same index. An id shorter than
		// four characters makes buildImageUrl throw partway through the loop, and the photo arrays
		// are then never set.
		String[] array = toJavaArray(userjson.optJSONArray("photo"));
		if (array.length > 0) {
			String[] smallImageUrls = new String[array.length];
			String[] largeImageUrls = new String[array.length];
			for (int i = 0; i < array.length; i++) {
				smallImageUrls[i] = buildImageUrl(array[i],
						true, 0);
				largeImageUrls[i] = buildImageUrl(array[i],
						false, 0);
			}
			user.setSmallPhotoUrls(smallImageUrls);
			user.setLargePhotoUrls(largeImageUrls);
			
		}

		user.setBig_r(userjson.optInt("big_r"));
		user.setAge(userjson.optInt("age"));
		user.setSign(userjson.optString("sign"));
		user.setDistance(userjson.optString("distance"));
		// A missing "loc_timesec" reads as 0, which secondsToDate turns into null rather than the
		// epoch.
		user.setDistanceTime(secondsToDate(userjson.optLong("loc_timesec")));
		user.setConstellationWithFlag(userjson.optInt("constellation"));
		user.setMomoVipLevel(userjson.optInt("vip"));
		user.setActiveLevel(userjson.optInt("active_level"));
		// Only the exact value 1 counts as authorised; a missing key reads as 0 and gives false.
		user.setAuthorized(1 == userjson.optInt("is_auth"));
		user.setCity(userjson.optString("city"));
		user.setRelation(parseRelation(userjson.optString("relation")));
		// These has() guards leave the previous value in place when the key is absent, instead of
		// overwriting it with 0 or null.
		if (userjson.has("reg_time")) {
			user.setRegTime(secondsToDate(userjson.optLong("reg_time")));
		}
		if (userjson.has("pversion")) {
			user.setProfileVersion(userjson.optInt("pversion"));
		}

		if (userjson.has("score")) {
			user.setScore(userjson.optString("score"));
		}

		// Unlike the guarded fields above, the last feed is cleared when absent. getJSONObject
		// throws if the key exists but does not hold an object.
		if (userjson.has("app_feed")) {
			JSONObject feedjson = userjson.getJSONObject("app_feed");
			MDKGameFeed feed = new MDKGameFeed();
			fillGameFeed(feedjson, feed);
			user.setLastFeed(feed);
		} else {
			user.setLastFeed(null);
		}
		
		// Maps 1 to quick login, 2 to quick login bound and 3 to normal; any other number becomes
		// unknown. An absent key leaves the type untouched, and a non-numeric value makes getInt
		// throw.
		if(userjson.has("regstate")){
			int state = userjson.getInt("regstate");
			if(state == 1)
				user.setUserType(MDKUserType.MDKUserTypeQuickLogin);
			else if(state == 2)
				user.setUserType(MDKUserType.MDKUserTypeQuickLoginBind);
			else if(state == 3)
				user.setUserType(MDKUserType.MDKUserTypeNormal);
			else
				user.setUserType(MDKUserType.MDKUserTypeUnkown);
		}
	}

	/**
	 * Same parsing as json2User, plus "popular_level"; a change to one usually needs the matching
	 * change in the other.
	 */
	protected static void json2UserPop(JSONObject userjson, MDKUserPop user)
			throws JSONException, MDKException {
		user.setUserId(userjson.getString("userid"));
		user.setName(userjson.optString("name"));
		user.setGenderWithFlag(userjson.optString("sex"));

		String[] array = toJavaArray(userjson.optJSONArray("photo"));
		if (array.length > 0) {
			String[] smallImageUrls = new String[array.length];
			String[] largeImageUrls = new String[array.length];
			for (int i = 0; i < array.length; i++) {
				smallImageUrls[i] = buildImageUrl(array[i],
						true, 0);
				largeImageUrls[i] = buildImageUrl(array[i],
						false, 0);
			}
			user.setSmallPhotoUrls(smallImageUrls);
			user.setLargePhotoUrls(largeImageUrls);
		}

		user.setAge(userjson.optInt("age"));
		user.setSign(userjson.optString("sign"));
		user.setDistance(userjson.optString("distance"));
		user.setDistanceTime(secondsToDate(userjson.optLong("loc_timesec")));
		user.setConstellationWithFlag(userjson.optInt("constellation"));
		user.setMomoVipLevel(userjson.optInt("vip"));
		user.setActiveLevel(userjson.optInt("active_level"));
		user.setAuthorized(1 == userjson.optInt("is_auth"));
		user.setCity(userjson.optString("city"));
		user.setBig_r(userjson.optInt("big_r"));
		user.setRelation(parseRelation(userjson.optString("relation")));
		user.setPopularLevel(userjson.optInt("popular_level"));
		if (userjson.has("reg_time")) {
			user.setRegTime(secondsToDate(userjson.optLong("reg_time")));
		}
		if (userjson.has("pversion")) {
			user.setProfileVersion(userjson.optInt("pversion"));
		}

		if (userjson.has("score")) {
			user.setScore(userjson.optString("score"));
		}

		if (userjson.has("app_feed")) {
			JSONObject feedjson = userjson.getJSONObject("app_feed");
			MDKGameFeed feed = new MDKGameFeed();
			fillGameFeed(feedjson, feed);
			user.setLastFeed(feed);
		} else {
			user.setLastFeed(null);
		}
		
		if(userjson.has("regstate")){
			int state = userjson.getInt("regstate");
			if(state == 1)
				user.setUserType(MDKUserType.MDKUserTypeQuickLogin);
			else if(state == 2)
				user.setUserType(MDKUserType.MDKUserTypeQuickLoginBind);
			else if(state == 3)
				user.setUserType(MDKUserType.MDKUserTypeNormal);
			else
				user.setUserType(MDKUserType.MDKUserTypeUnkown);
		}
	}

	/**
	 * Apart from the geoloc object, every field is optional, so a nearly empty object still fills
	 * the group with defaults instead of throwing.
	 */
	protected static void json2Group(JSONObject groupjson, MDKGroup group)
			throws JSONException, MDKException {
		group.setGroupId(groupjson.optString("groupid"));
		group.setGroupName(groupjson.optString("name"));
		group.setGroupLevel(groupjson.optInt("level"));
		group.setCreateTime(secondsToDate(groupjson.optLong("create_time")));
		group.setOwnerId(groupjson.optString("owner"));
		group.setMemberCount(groupjson.optInt("member_count"));
		group.setMaxMemberCount(groupjson.optInt("member_max"));
		group.setProfileVersion(groupjson.optInt("group_profile_version"));
		// Stored as the text of a double, so a missing distance becomes "-1.0" and 12 becomes
		// "12.0".
		group.setDistance(""+groupjson.optDouble("distance",-1D));
		
		String[] pics = toJavaArray(groupjson.optJSONArray("photo"));
		if (pics.length > 0) {
			String[] smallImageUrls = new String[pics.length];
			String[] largeImageUrls = new String[pics.length];
			for (int i = 0; i < pics.length; i++) {
				smallImageUrls[i] = buildImageUrl(pics[i],
						true, 0);
				largeImageUrls[i] = buildImageUrl(pics[i],
						false,0);
			}
			group.setSmallImageUrls(smallImageUrls);
			group.setLargeImageUrls(largeImageUrls);
		}
		if(groupjson.has("geoloc")){
			JSONObject locJson=groupjson.getJSONObject("geoloc");
			// A missing lat or lng comes back from optDouble as NaN. Accuracy is always 0 here.
			MDKLocation location = new MDKLocation(locJson.optDouble("lat"),locJson.optDouble("lng"),0.0F);
			group.setGroupLocation(location);
		}
		if(groupjson.has("sname")){
			group.setGroupPlace(groupjson.optString("sname"));
		}
	}
	
	/**
	 * The nested "profile" object is required, and getJSONObject throws without it.
	 */
	public static void json2GuestProfile(JSONObject gustJson,GuestProfile guestProfile) throws JSONException,MDKException{	        
        JSONObject profile = gustJson.getJSONObject("profile");
        guestProfile.setSexSwitch(gustJson.optInt("sex_switch"));
        MoMoLog.json(profile.toString());
        guestProfile.setBirthday(profile.optString("birthday"));
        guestProfile.setName(profile.optString("nickname"));
        String sex = profile.optString("sex");
        // Only the exact string "M" gives male; anything else, including a missing key, gives
        // female.
        if("M".equals(sex)){
        	guestProfile.setSexType(MDKSexType.Male);
        }else{
        	guestProfile.setSexType(MDKSexType.Female);
        }
		String photoUrl = profile.optString("avatar");
		
		// The avatar id becomes a small album URL. An empty or short avatar makes this throw, and
		// the raw id is stored separately through setAvatar.
		photoUrl = buildImageUrl(photoUrl,true,0);
		guestProfile.setUserPhoto(photoUrl);
		guestProfile.setAvatar(profile.optString("avatar"));
		guestProfile.setSexSwitch(gustJson.optInt("sex_switch"));
		
		// Default photos are kept as raw strings, not as URLs, and are set only when the array has
		// entries.
		JSONArray jsonArray = gustJson.optJSONArray("avatars");
		if(jsonArray!=null&&jsonArray.length()>0){
			ArrayList<String> list = new ArrayList<String>();
			for(int i = 0;i < jsonArray.length();i++){
				list.add(jsonArray.getString(i));
			}
			guestProfile.setDefaultPhotos(list);
		}
		
	}

	/**
	 * Besides filling the bean, this updates the shared authentication singleton's name, user type
	 * and token tag. Calling it therefore changes session state.
	 */
	public static void json2Persional(JSONObject userjson, MDKPersional user)
			throws JSONException, MDKException {
		user.setUserId(userjson.getString("userid"));
		// The derived id is the MD5 of the user id with a fixed suffix appended, so it must run
		// after setUserId.
		user.setMUserId(StringUtils.md5(user.getUserId() + "1602"));
		user.setName(userjson.optString("name"));
		MDKAuthentication.defaultAuthentication().setName(user.getName());
		user.setGenderWithFlag(userjson.optString("sex"));

		String[] array = toJavaArray(userjson.optJSONArray("photo"));
		MoMoLog.i(array.length + "    头像数据大小");
		if (array.length > 0) {
			String[] smallImageUrls = new String[array.length];
			String[] largeImageUrls = new String[array.length];
			for (int i = 0; i < array.length; i++) {
				smallImageUrls[i] = buildImageUrl(array[i],
						true, 0);
				largeImageUrls[i] = buildImageUrl(array[i],
						false, 0);
			}
			user.setSmallPhotoUrls(smallImageUrls);
			user.setLargePhotoUrls(largeImageUrls);
		}

		user.setAge(userjson.optInt("age"));
		user.setSign(userjson.optString("sign"));
		// Converts the constellation flag directly, where the other user parsers go through
		// setConstellationWithFlag.
		user.setConstellation(MDKConstellationType
				.getConstellationWidthFlag(userjson.optInt("constellation")));
		user.setMomoVipLevel(userjson.optInt("vip"));
		user.setActiveLevel(userjson.optInt("active_level"));
		user.setBirthday(userjson.optString("birthday"));
		user.setCity(userjson.optString("city"));
		// Read without a has() guard, so a missing "pversion" sets 0.
		user.setProfileVersion(userjson.optInt("pversion"));
		user.setBig_r(userjson.optInt("big_r"));

		if (userjson.has("reg_time")) {
			user.setRegTime(secondsToDate(userjson.optLong("reg_time")));
		}

		if (userjson.has("score")) {
			user.setScore(userjson.optString("score"));
		}

		if (userjson.has("app_feed")) {
			JSONObject feedjson = userjson.getJSONObject("app_feed");
			MDKGameFeed feed = new MDKGameFeed();
			MoMoLog.i("解析开始");
			fillGameFeed(feedjson, feed);
			user.setLastFeed(feed);
		} else {
			user.setLastFeed(null);
		}

		// For state 1 the current token is stored again under the "quick" tag and also copied into
		// the quick token. States 2 and 3 store it again under "commom". Any other state changes
		// only the user type and leaves the token alone.
		if (userjson.has("regstate")) {
			int state = userjson.getInt("regstate");
			MoMoLog.i("用户的类型=====" + state);
			if (state == 1) {
				MDKAuthentication.defaultAuthentication().setUserType(MDKUserType.MDKUserTypeQuickLogin);
				user.setUserType(MDKUserType.MDKUserTypeQuickLogin);
				MDKAuthentication.defaultAuthentication().setAuthToken(MDKAuthentication.defaultAuthentication().getAuthToken(),"quick");
				MDKAuthentication.defaultAuthentication().setAuthTokenQuick(MDKAuthentication.defaultAuthentication().getAuthToken());
			}
			else if (state == 2){
				MDKAuthentication.defaultAuthentication().setUserType(MDKUserType.MDKUserTypeQuickLoginBind);
				user.setUserType(MDKUserType.MDKUserTypeQuickLoginBind);
				MDKAuthentication.defaultAuthentication().setAuthToken(MDKAuthentication.defaultAuthentication().getAuthToken(),"commom");
				}
			else if (state == 3) {
				MDKAuthentication.defaultAuthentication().setUserType(MDKUserType.MDKUserTypeNormal);
				user.setUserType(MDKUserType.MDKUserTypeNormal);
				MDKAuthentication.defaultAuthentication().setAuthToken(MDKAuthentication.defaultAuthentication().getAuthToken(),"commom");
			}
			else{
				user.setUserType(MDKUserType.MDKUserTypeUnkown);
				MDKAuthentication.defaultAuthentication().setUserType(MDKUserType.MDKUserTypeUnkown);
			}
		}
	}

	/**
	 * Every field is optional, so this never throws; missing keys give empty strings.
	 */
	protected static void json2Union(JSONObject json, MDKUnion union) {
		union.setUnionId(json.optString("unionid"));
		union.setName(json.optString("name"));
		union.setScore(json.optString("score"));
	}

	/**
	 * "userid" and "content" are required. Their JSONException is wrapped as MDKException with
	 * CLIENT_JSONFORMAT, so callers deal with one exception type. An MDKException from
	 * buildImageUrl passes through unwrapped.
	 */
	static void fillGameFeed(JSONObject json, MDKGameFeed feed)
			throws MDKException {
		try {
			feed.setDistance(""+json.optDouble("distance",-1D));
			feed.setId(json.optString("feedid"));
			feed.setUserid(json.getString("userid"));
			feed.setContent(json.getString("content"));
			String[] pics = toJavaArray(json.optJSONArray("pics"));
			MoMoLog.i("json2Feed====" + pics.length);
			if (pics.length > 0) {
				String[] smallImageUrls = new String[pics.length];
				String[] largeImageUrls = new String[pics.length];
				for (int i = 0; i < pics.length; i++) {
					// Empty ids are skipped and leave a null slot, so both arrays keep the full
					// pics length and the same indices as the source.
					if(!StringUtils.isEmpty(pics[i])){
					MoMoLog.i(pics[i] + "  真正的调用");
					smallImageUrls[i] = buildImageUrl(pics[i],
							true, 1);
					largeImageUrls[i] = buildImageUrl(pics[i],
							false, 1);
					}
				}
				feed.setSmallImageUrls(smallImageUrls);
				feed.setLargeImageUrls(largeImageUrls);
			}
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}

	/**
	 * Builds "<host><path>" + the first two chars + "/" + the next two chars + "/" + the id + "_S"
	 * or "_L" + ".jpg". For example, id "abcdef12", small, type 0 gives
	 * "/album/ab/cd/abcdef12_S.jpg" after the host.
	 */
	static String buildImageUrl(String guid, boolean small,int type)
			throws MDKException {
		MoMoLog.i("guid=====" + guid);
		
		// At least four characters are needed because the first two pairs become directory levels;
		// substring would otherwise fail.
		if (guid == null || guid.length() < 4) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "图片地址不合法");
		}
		
		/*
		 * 0 用户album_url  1 关注feed_url 2 聊天单发 3. 群聊 int type
		 */
		String path = "";
		// Types 2 and 3 are not passed by any method here. Unknown types fall back to the album
		// path.
		switch (type) {
		case 0:
			path = "/album/";
			break;
		case 1:
			path = "/feedimage/";
			break;

		case 2:
			path = "/chatimage/";
			break;

		case 3:
			path = "/gchatimage/";
			break;
		default:
			path = "/album/";
			break;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("http://img.photo-cdn.example").append(path)
				.append(guid.substring(0, 2)).append("/");
		sb.append(guid.substring(2, 4));
		sb.append("/").append(guid);
		if (small)
			sb.append("_S");
		else
			sb.append("_L");
		sb.append(".jpg");
		
		return sb.toString();
	}

	/**
	 * Positive seconds are multiplied to milliseconds (1 gives Date(1000)). Zero or negative
	 * values return null, which marks a missing or unset time.
	 */
	private static Date secondsToDate(long seconds) {
		try {
			if (seconds > 0)
				return new Date(seconds * 1000);
			else
				return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Never returns null: a null array gives an empty array, so callers can check length directly.
	 */
	public static String[] toJavaArray(JSONArray jsonArray) {
		String[] array;
		if (jsonArray != null) {
			array = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++)
				array[i] = jsonArray.optString(i);
		} else {
			array = new String[0];
		}
		return array;
	}

	/**
	 * "none" and any unrecognised string both map to stranger, and "both" means friend. Callers
	 * pass optString results, which are never null.
	 */
	private static MDKRelationType parseRelation(String relationStr) {
		MDKRelationType type;
		if (relationStr.equals("none")) {
			type = MDKRelationType.MDKRelationTypeStranger;
		} else if (relationStr.equals("fans")) {
			type = MDKRelationType.MDKRelationTypeFans;
		} else if (relationStr.equals("follow")) {
			type = MDKRelationType.MDKRelationTypeFollow;
		} else if (relationStr.equals("both")) {
			type = MDKRelationType.MDKRelationTypeFriend;
		} else if (relationStr.equals("self")) {
			type = MDKRelationType.MDKRelationTypeSelf;
		} else {
			type = MDKRelationType.MDKRelationTypeStranger;
		}
		return type;
	}
}
