/*
 * Registers or unregisters a push client id with the game API. The user id and app id are read
 * from the MDKMomo singleton, so a user must be current before registering. Registration and
 * unregistration use different endpoints, fields and post methods.
 */
package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import com.talvetra.gamesdk.util.MDKError;

public class PushHttpManager extends BaseAPI
{
    /**
     * 向推送服务发起注册
     * @param cid 个推返回的cid
     * @param isregister 是注册还是注销
     * @throws MDKException 获取失败时抛出
     */
    public void registerPush(String cid, boolean isregister) throws MDKException
    {
        this.handleRegister(cid, isregister);
    }

    /**
     *处理注册函数
     * @param cid 个推返回的cid
     * @param isregister 是否为注册
     * @throws MDKException 获取失败时抛出
     */
    private void handleRegister(String cid, boolean isregister) throws MDKException
    {
        // An empty cid is rejected with CLIENT_PARAMETERS before any lookup or request.
        if (StringUtils.isEmpty(cid))
        {
            throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(cid)");
        }
        String userId = MDKMomo.defaultMDKMomo().getCurrentUserId();
        String appId = MDKMomo.defaultMDKMomo().getAppid();
        Map<String, String> map = new HashMap<String, String>();
        map.put("appid", appId);
        if (!StringUtils.isEmpty(cid))
        {
            map.put("client_id", cid);
        }
        // Registering adds userid and uses the token-bearing post. Unregistering sends a ticket
        // from StringUtils.getStricket through plain doPost instead.
        if (isregister)
        {
            map.put("userid", userId);
            doPostWithToken(GAMEAPIURL + "/2/messagepush/register", map);
        }
        else
        {
            map.put("ticket", StringUtils.getStricket());
            doPost(GAMEAPIURL + "/2/messagepush/unregister", map);
        }
    }
}
