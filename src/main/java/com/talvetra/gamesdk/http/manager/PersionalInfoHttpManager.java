/*
 * Turns the game API's user, group, relation, nearby and guest replies into SDK beans, all in one
 * pattern. Each public method delegates to a private fetch method, which builds a string map of
 * form fields, posts it with doPostWithToken, parses the reply text with org.json and hands each
 * object to a JsonParser converter. Several fetchers take a version number and return null when
 * the server reports that same version, but the public wrappers always pass 0, so that shortcut is
 * never taken from outside. The two nearby lookups share location handling through
 * LocationManager, and the class declares no instance fields, so calls need no particular order.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;

import com.talvetra.gamesdk.bean.GuestProfile;
import com.talvetra.gamesdk.bean.MDKGroup;
import com.talvetra.gamesdk.bean.MDKLocation;
import com.talvetra.gamesdk.bean.MDKMMAuditSwitch;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.bean.MDKUserPop;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKArrayList;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKTimeType;
import com.talvetra.gamesdk.util.MDKZodiacType;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.talvetra.gamesdk.util.MDKError;

/**
 * Wraps the user, group, relation, nearby and guest endpoints. Each call posts to GAMEAPIURL and
 * reads the reply's "data" member. A JSONException while parsing becomes MDKException 40104.
 */
public class PersionalInfoHttpManager extends BaseAPI
{
    /**
     * Cap on how many user ids fetchUserList puts in one batch request; longer arrays are joined
     * only over a range bounded by this value.
     */
    public static final int MAX_NUM = 30;

    /**
     * 获取自己的用户信息
     * @return 自己的用户信息
     * @throws MDKException 获取失败时抛出
     */
    public MDKPersional getPersonalInfo() throws MDKException
    {
        // Passing 0 turns off the version check in fetchPersonalInfo, so this path returns a
        // filled object or throws and never yields null.
        return fetchPersonalInfo(0);
    }

    /**
     * @param pVersion 数据版本号，当版本号和服务器数据版本号一致时，不返回具体数据，结果为null
     * @return 自己的用户信息
     * @throws MDKException 获取失败时抛出
     */
    private MDKPersional fetchPersonalInfo(int pVersion) throws MDKException
    {
        MDKPersional persional = new MDKPersional();
        String resultString = null;

        Map<String, String> map = new HashMap<String, String>();
        // A version of 0 or less leaves pversion out of the request, so the server is asked for
        // the full profile.
        if (pVersion > 0)
            map.put("pversion", String.valueOf(pVersion));

        resultString = doPostWithToken(GAMEAPIURL + "/2/user/me", map);

        JSONObject profileJson = null;
        JSONObject jsonObject;
        try
        {
            jsonObject = new JSONObject(resultString);
            profileJson = jsonObject.getJSONObject("data");

            // A reply without pversion falls back to the caller's version, so with pVersion above
            // 0 an unversioned reply counts as unchanged. Example: pVersion 5 and reply pversion 5
            // gives null, while reply pversion 6 parses the profile into the new object.
            int newProfileVersion = profileJson.optInt("pversion", pVersion);
            if (pVersion > 0 && newProfileVersion == pVersion)
                persional = null;
            else
                JsonParser.json2Persional(profileJson, persional);
        }
        catch (JSONException e)
        {
            MoMoLog.d("getPersonalInfo=40104");
            MoMoLog.d("getPersonalInfoJSON数据解析失败");
            // Only JSONException is caught here; whatever doPostWithToken throws passes through
            // unchanged, so callers see both transport errors and CLIENT_JSONFORMAT.
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }

        return persional;
    }

    /**
     * 根据用户id获取用户信息
     * @param userId 用户ID
     * @return 用户信息
     * @throws MDKException 获取失败时抛出
     */
    public MDKUser getUserInfo(String userId) throws MDKException
    {
        return fetchUserInfo(userId, 0);
    }

    /**
     * @param userId 用户ID
     * @param pVersion 数据版本号，当版本号和服务器数据版本号一致时，不返回具体数据，结果为null
     * @return 用户信息
     * @throws MDKException 获取失败时抛出
     */
    private MDKUser fetchUserInfo(String userId, int pVersion) throws MDKException
    {
        MDKUser user = new MDKUser();
        String resultString = null;
        // The id comes from the argument before the request is made; json2User then fills the rest
        // of the object from the reply.
        user.setUserId(userId);

        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", userId);
        if (pVersion > 0)
            map.put("pversion", String.valueOf(pVersion));

        resultString = doPostWithToken(GAMEAPIURL + "/2/user/other", map);

        JSONObject jsonObject;
        JSONObject profileJson = null;
        try
        {
            jsonObject = new JSONObject(resultString);
            profileJson = jsonObject.getJSONObject("data");

            int newProfileVersion = profileJson.optInt("pversion", pVersion);
            // Same version rule as fetchPersonalInfo: a positive pVersion that matches the reply
            // returns null instead of a user.
            if (pVersion > 0 && newProfileVersion == pVersion)
                user = null;
            else
                JsonParser.json2User(profileJson, user);
        }
        catch (JSONException e)
        {
            MoMoLog.d("getUserInfo=40104");
            MoMoLog.d("getUserInfo=JSON数据解析失败");
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }

        return user;
    }

    /**
     * 获取群信息
     * @param groupId 群ID
     * @return 群信息
     * @throws MDKException 获取失败时抛出
     */
    public MDKGroup getGroupInfo(String groupId) throws MDKException
    {
        // With version 0 the null shortcut in fetchGroupInfo cannot trigger, so a group object is
        // always returned unless an exception is thrown.
        return fetchGroupInfo(groupId, 0);
    }

    /**
     * @param groupId 群ID
     * @param gVersion 数据版本号，当版本号和服务器数据版本号一致时，不返回具体数据，结果为null
     * @return 群信息
     * @throws MDKException 获取失败时抛出
     */
    private MDKGroup fetchGroupInfo(String groupId, int gVersion) throws MDKException
    {
        MDKGroup groupInfo = new MDKGroup();
        groupInfo.setGroupId(groupId);
        String resultString = null;

        Map<String, String> map = new HashMap<String, String>();
        // The group id is sent as remoteid, and no version field is sent, unlike in the user
        // fetchers.
        map.put("remoteid", groupId);
        resultString = doPostWithToken(GAMEAPIURL + "/2/group/show", map);
        JSONObject jsonObject;
        JSONObject profileJson = null;
        try
        {
            jsonObject = new JSONObject(resultString);
            profileJson = jsonObject.getJSONObject("data");

            // The group's version is read from the same pversion key that the user profiles use.
            int newProfileVersion = profileJson.optInt("pversion", gVersion);
            if (gVersion > 0 && newProfileVersion == gVersion)
                groupInfo = null;
            else
                JsonParser.json2Group(profileJson, groupInfo);
        }
        catch (JSONException e)
        {
            MoMoLog.d("getGroupInfo40104");
            MoMoLog.d("getGroupInfoJSON数据解析失败");
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }

        return groupInfo;
    }

    /**
     * 获取群列表
     * @return 群列表
     * @throws MDKException 获取失败时抛出
     */
    public MDKArrayList<MDKGroup> getGroupList() throws MDKException
    {
        return fetchGroupList();
    }

    /**
     * @return 群列表
     * @throws MDKException 获取失败时抛出
     */
    private MDKArrayList<MDKGroup> fetchGroupList() throws MDKException
    {
        String resultString = null;
        // The group list needs no form fields, so null is passed in place of a map.
        resultString = doPostWithToken(GAMEAPIURL + "/2/group/list", null);
        try
        {
            MDKArrayList<MDKGroup> list = new MDKArrayList<MDKGroup>();

            JSONObject jsonObject = new JSONObject(resultString);
            // Here data is the array itself rather than an object around it, and an empty array
            // gives an empty list, not null.
            JSONArray groupJsonList = jsonObject.getJSONArray("data");
            for (int i = 0; i < groupJsonList.length(); i++)
            {
                JSONObject groupjson = groupJsonList.getJSONObject(i);
                MDKGroup group = new MDKGroup();
                JsonParser.json2Group(groupjson, group);
                list.add(group);
            }
            return list;
        }
        catch (JSONException e)
        {
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }
    }

    /**
     * 获取好友列表
     * @param authType 关注者的类型
     * @return 返回好友列表
     * @throws MDKException 获取失败时抛出
     */
    public MDKArrayList<MDKUser> getFriendList(MDKAuthType authType) throws MDKException
    {
        return fetchFriendList(authType, 0);
    }

    /**
     * @param authType 关注者的类型
     * @param pVersion 数据版本号，当版本号和服务器数据版本号一致时，不返回具体数据，结果为null
     * @return 返回好友列表
     * @throws MDKException 获取失败时抛出
     */
    private MDKArrayList<MDKUser> fetchFriendList(MDKAuthType authType, int pVersion) throws MDKException
    {
        String resultString = null;
        Map<String, String> map = new HashMap<String, String>();
        // The auth type is sent as its numeric flag turned into a string; for example, a flag of 1
        // goes out as "1".
        map.put("type", "" + authType.getFlag());
        // pVersion is never added to this request; it is only compared against the reply's
        // pversion below.
        resultString = doPostWithToken(GAMEAPIURL + "/2/relation/friend", map);

        JSONObject jsonObject;
        JSONObject dataJson = null;
        try
        {
            MDKArrayList<MDKUser> list = new MDKArrayList<MDKUser>();

            jsonObject = new JSONObject(resultString);
            dataJson = jsonObject.getJSONObject("data");

            int newProfileVersion = dataJson.optInt("pversion", pVersion);
            // A positive pVersion that matches the reply's version returns null instead of a list,
            // as in the profile fetchers.
            if (pVersion > 0 && newProfileVersion == pVersion)
                list = null;
            else
            {
                JSONArray playerJsonList = dataJson.getJSONArray("friends");
                for (int i = 0; i < playerJsonList.length(); i++)
                {
                    JSONObject userjson = playerJsonList.getJSONObject(i);
                    MDKUser user = new MDKUser();
                    JsonParser.json2User(userjson, user);
                    list.add(user);
                }

                // These are paging fields. optBoolean and optInt give false and 0 when a key is
                // missing, and the reply's pversion is kept on the list, 0 when it is absent.
                list.setRemain(dataJson.optBoolean("remain"));
                list.setTotalCount(dataJson.optInt("total"));
                list.setProfileVersion(dataJson.optInt("pversion"));
            }

            return list;
        }
        catch (JSONException e)
        {
            MoMoLog.d("getFriendList40104");
            MoMoLog.d("getFriendListJSON数据解析失败");
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }
    }

    /**
     * 获取附近用户信息
     * 
     * @param sexType 性别类型
     * @param time 时间类型对象
     * @param needLoc 是否需要进行定位
     * @param index 获取的页数
     * @param count 获取的人数
     * @param context 上下文对象
     * @return 返回附近用户列表
     * @throws MDKException
     */
    public MDKArrayList<MDKUser> getNearbyPlayerList(MDKSexType sexType, MDKTimeType time, boolean needLoc,
            final int index, int count, Context context) throws MDKException
    {
        return fetchNearbyPlayerList(sexType, time, needLoc, index, count, context);
    }

    private MDKArrayList<MDKUser> fetchNearbyPlayerList(MDKSexType sexType, MDKTimeType time, boolean needLoc,
            final int index, int count, Context context) throws MDKException
    {
        String resultString = null;

        // Null filters are replaced with defaults, Unknown sex and DAY_3 activity, so the flag
        // lookups further down never see null.
        if (sexType == null)
        {
            sexType = MDKSexType.Unknown;
        }

        if (time == null)
        {
            time = MDKTimeType.DAY_3;
        }

        MDKLocation location;

        // When needLoc is true, Locate is asked for a new fix; otherwise getLastLocation is
        // reused. A null result is handled below by sending no coordinates.
        if (true == needLoc)
        {
            MoMoLog.d("重新定位");
            location = LocationManager.defaultLocationManager(context).Locate();
        }
        else
        {
            MoMoLog.d("获取位置信息");
            location = LocationManager.defaultLocationManager(context).getLastLocation();
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("index", "" + index);
        map.put("count", "" + count);
        // Coordinates are optional: without a location, lat, lng, acc and loctype are all left out
        // and only the paging and filter fields are sent.
        if (location != null)
        {
            MoMoLog.d("Android端位置信息不为空");
            // loctype marks whether the point was corrected: 1 when isCorrected is true, otherwise
            // 0.
            if (location.isCorrected())
            {
                map.put("loctype", "1");
            }
            else
            {
                map.put("loctype", "0");
            }
            map.put("lat", "" + location.getLatitude());
            map.put("lng", "" + location.getLongitude());
            map.put("acc", "" + location.getAccuracy());
        }
        else
        {
            MoMoLog.d("Android端位置信息为空");
        }
        map.put("sex", sexType.getSexFlag());
        // The activity window is sent as active_time, taken from time.value().
        map.put("active_time", "" + time.value());

        MoMoLog.i(map);
        resultString = doPostWithToken(GAMEAPIURL + "/2/nearby/player", map);

        JSONObject jsonObject;
        JSONObject dataJson = null;
        try
        {
            MDKArrayList<MDKUser> list = new MDKArrayList<MDKUser>();

            jsonObject = new JSONObject(resultString);
            dataJson = jsonObject.getJSONObject("data");

            JSONArray playerJsonList = dataJson.getJSONArray("players");

            for (int i = 0; i < playerJsonList.length(); i++)
            {
                JSONObject userjson = playerJsonList.getJSONObject(i);
                MDKUser user = new MDKUser();
                JsonParser.json2User(userjson, user);
                list.add(user);
            }

            // Only remain is set on this list; total and the profile version keep their defaults.
            list.setRemain(dataJson.optBoolean("remain"));

            return list;
        }
        catch (JSONException e)
        {
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }

    }

    /**
     * 获取发现附近用户信息
     * 
     * @param index 游标
     * @param needLoc 是否需要重新定位
     * @param context 上下文
     * @return
     * @throws MDKException
     */
    public MDKArrayList<MDKUserPop> getNearbyUserList(MDKSexType sexType, MDKZodiacType zodiacType,
            MDKConstellationType constellationType, int minAge, int maxAge, int minPopularLevel, int maxPopularLevel,
            int index, int count, boolean needLoc, Context context) throws MDKException
    {
        return fetchNearbyUserList(sexType, zodiacType, constellationType, minAge, maxAge, minPopularLevel,
                maxPopularLevel, index, count, needLoc, context);
    }

    /**
     * Unlike fetchNearbyPlayerList, this method applies no null defaults, so sexType, zodiacType
     * and constellationType must be non-null because their flags are read directly.
     */
    private MDKArrayList<MDKUserPop> fetchNearbyUserList(MDKSexType sexType, MDKZodiacType zodiacType,
            MDKConstellationType constellationType, int minAge, int maxAge, int minPopularLevel, int maxPopularLevel,
            int index, int count, boolean needLoc, Context context) throws MDKException
    {
        String resultString = null;
        Map<String, String> map = new HashMap<String, String>();

        MDKLocation location;
        if (true == needLoc)
        {
            MoMoLog.d("重新定位");
            location = LocationManager.defaultLocationManager(context).Locate();
        }
        else
        {
            MoMoLog.d("获取位置信息");
            location = LocationManager.defaultLocationManager(context).getLastLocation();
        }
        if (location != null)
        {
            MoMoLog.d("Android端位置信息不为空");
            if (location.isCorrected())
            {
                map.put("loctype", "1");
            }
            else
            {
                map.put("loctype", "0");
            }
            map.put("lat", "" + location.getLatitude());
            map.put("lng", "" + location.getLongitude());
            map.put("acc", "" + location.getAccuracy());
        }
        else
        {
            MoMoLog.d("Android端位置信息为空");
        }
        // Age and popularity bounds are passed through as given, with no range check; for example,
        // minAge 18 and maxAge 25 go out as age_min "18" and age_max "25".
        map.put("index", "" + index);
        map.put("sex", sexType.getSexFlag());
        map.put("age_min", "" + minAge);
        map.put("age_max", "" + maxAge);
        map.put("popular_min", "" + minPopularLevel);
        map.put("popular_max", "" + maxPopularLevel);
        map.put("zodiac", "" + zodiacType.getFlag());
        map.put("constellation", "" + constellationType.getFlag());
        map.put("count", "" + count);

        resultString = doPostWithToken(GAMEAPIURL + "/2/nearby/users", map);

        JSONObject jsonObject;
        JSONObject dataJson = null;
        try
        {
            MDKArrayList<MDKUserPop> list = new MDKArrayList<MDKUserPop>();

            jsonObject = new JSONObject(resultString);
            dataJson = jsonObject.getJSONObject("data");

            JSONArray playerJsonList = dataJson.getJSONArray("players");
            for (int i = 0; i < playerJsonList.length(); i++)
            {
                JSONObject userjson = playerJsonList.getJSONObject(i);
                MDKUserPop user = new MDKUserPop();
                // Entries are MDKUserPop objects filled by json2UserPop, not plain users filled by
                // json2User.
                JsonParser.json2UserPop(userjson, user);
                list.add(user);
            }

            list.setRemain(dataJson.optBoolean("remain"));
            // Both remain and total are kept, with false and 0 when the reply lacks them; no
            // profile version is stored.
            list.setTotalCount(dataJson.optInt("total"));
            return list;
        }
        catch (JSONException e)
        {
            MoMoLog.d("getFriendList40104");
            MoMoLog.d("getFriendListJSON数据解析失败");
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }

    }

    /**
     * 批量获取用户信息
     * @param userIds 用户ID
     * @return 用户列表
     * @throws MDKException 获取失败时抛出
     */
    public MDKArrayList<MDKUser> getUserList(String[] userIds) throws MDKException
    {
        return fetchUserList(userIds);
    }

    /**
     * @param userIds 用户ID
     * @return 用户列表
     * @throws MDKException 获取失败时抛出
     */
    private MDKArrayList<MDKUser> fetchUserList(String[] userIds) throws MDKException
    {
        // A null array returns null without sending any request.
        if (userIds == null)
            return null;

        MDKArrayList<MDKUser> userList = new MDKArrayList<MDKUser>();
        String ids;

        // Arrays of up to MAX_NUM ids are comma-joined into a single userids field. Longer arrays
        // are joined only over the range StringUtils.join gets from the bounds 0 and MAX_NUM - 1.
        if (userIds.length <= MAX_NUM)
        {
            ids = StringUtils.join(userIds, ",");
        }
        else
        {
            ids = StringUtils.join(userIds, ",", null, 0, MAX_NUM - 1);
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("userids", ids);

        String resultString = doPostWithToken(GAMEAPIURL + "/2/user/other_batch", map);

        try
        {
            JSONObject jsonObject = new JSONObject(resultString);
            // The batch reply's data is an array of user objects, parsed and added in reply order.
            JSONArray dataJsons = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataJsons.length(); i++)
            {
                JSONObject userjson = dataJsons.getJSONObject(i);
                MDKUser user = new MDKUser();
                JsonParser.json2User(userjson, user);
                userList.add(user);
            }
        }
        catch (JSONException e)
        {
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }

        return userList;
    }

    /**
     * 获取自己的MomoId
     * @return 自己的MomoId
     * @throws MDKException 获取失败时抛出
     */
    public String getPersonMomoId() throws MDKException
    {
        return fetchPersonMomoId();
    }

    /**
     * @return 返回个人MomoId
     * @throws MDKException 获取失败时抛出
     */
    private String fetchPersonMomoId() throws MDKException
    {

        String resultString = null;

        Map<String, String> map = new HashMap<String, String>();

        // This posts to the same /2/user/me endpoint as fetchPersonalInfo, without pversion, and
        // reads only the mmid string from the profile.
        resultString = doPostWithToken(GAMEAPIURL + "/2/user/me", map);

        JSONObject profileJson = null;
        JSONObject jsonObject;
        try
        {
            jsonObject = new JSONObject(resultString);
            profileJson = jsonObject.getJSONObject("data");
            profileJson.optInt("pversion", 0);
            // getString throws when mmid is missing, and that failure becomes CLIENT_JSONFORMAT.
            return profileJson.getString("mmid");
        }
        catch (JSONException e)
        {
            MoMoLog.d("getPersonalInfo=40104");
            MoMoLog.d("getPersonalInfoJSON数据解析失败");
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }
    }

    /**
     * 从服务器请求获取个人信息中心的一些状态值
     * 
     * @return
     * @throws MDKException
     */
    public MDKMMAuditSwitch getMMAuditSwitchState() throws MDKException
    {
        return fetchMMAuditSwitch();
    }

    /**
     * 从服务器请求获取个人信息中心的一些状态值
     * 
     * @return
     * @throws MDKException
     */
    private MDKMMAuditSwitch fetchMMAuditSwitch() throws MDKException
    {
        Map<String, String> map = new HashMap<String, String>();
        String result = doPostWithToken(GAMEAPIURL + "/2/user/center/switch", map);
        MDKMMAuditSwitch auditSwitch = new MDKMMAuditSwitch();
        try
        {
            JSONObject auditSwitchJson = new JSONObject(result);
            auditSwitchJson = auditSwitchJson.getJSONObject("data");
            MoMoLog.i("MMAuditSwitc = " + auditSwitchJson);
            // edit and discuss are required, so a reply missing either of them fails with
            // CLIENT_JSONFORMAT; bigr is optional and is set only when present.
            auditSwitch.setEditState(auditSwitchJson.getInt("edit"));
            auditSwitch.setDiscussState(auditSwitchJson.getInt("discuss"));
            if (auditSwitchJson.has("bigr"))
            {
                auditSwitch.setBigr(auditSwitchJson.getInt("bigr"));
            }
            return auditSwitch;

        }
        catch (JSONException e)
        {
            e.printStackTrace();
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }
    }

    /**
     * 获取游客的用户信息, 只用于游戏的游客登录
     * 
     * @return 游客的用户信息
     * @throws MDKException 获取失败时抛出
     */
    public GuestProfile getGuestInfo() throws MDKException
    {
        return fetchGuestInfo();
    }

    /**
     * 获取游客的个人信息
     * 
     * @return 游客的信息
     * @throws MDKException 获取失败时抛出
     */
    private GuestProfile fetchGuestInfo() throws MDKException
    {
        Map<String, String> map = new HashMap<String, String>();

        // A parse failure throws 40104, as in the other calls.
        String result = doPostWithToken(GAMEAPIURL + "/2/user/editGuestProfile", map);
        // The profile is built only once data is found, and on any parse failure the method throws
        // instead of returning it.
        GuestProfile guestProfile = null;
        try
        {
            JSONObject guestJson = new JSONObject(result);
            JSONObject dataJson = guestJson.getJSONObject("data");
            guestProfile = new GuestProfile();
            JsonParser.json2GuestProfile(dataJson, guestProfile);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }

        return guestProfile;
    }

    /**
     * 上传游客修改过后的信息
     * @param guestProfile 游客信息对象
     * @throws MDKException
     */
    public void uploadVerifyGuestInfo(GuestProfile guestProfile) throws MDKException
    {
        Map<String, String> map = new HashMap<String, String>();
        // Avatar, nickname and birthday are copied from the profile's getters as they are.
        map.put("avatar", guestProfile.getAvatar());
        map.put("nickname", guestProfile.getName());
        // Only Male maps to M; any other sex value, Unknown included, is sent as F.
        if (MDKSexType.Male == guestProfile.getSexType())
        {
            map.put("sex", "M");
        }
        else
        {
            map.put("sex", "F");
        }
        map.put("birthday", guestProfile.getBirthday());

        // The reply is logged but not parsed, so this method returns normally whenever
        // doPostWithToken does.
        String result = doPostWithToken(GAMEAPIURL + "/2/user/saveGuestProfile", map);
        MoMoLog.i("保存游客用户修改的信息 ================" + result);
    }
}
