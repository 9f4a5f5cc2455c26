/*
 * Starts the user info requests: your own profile, another user's profile, the friend list and the
 * nearby players. Every method works in the same order. First it passes its callback, a callback
 * name and a public_ tag to TaskErrorLogUtils.callBackNullException. Then it creates an ApiTask
 * labelled "MDKInfoTask" whose request asks a new PersionalInfoHttpManager, and starts it with
 * executeTaskPool. The method returns at once, and the result reaches the callback through
 * ApiTask.onTaskSuccess.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;

import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.PersionalInfoHttpManager;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKTimeType;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;

import java.util.List;

/**
 * @category 用户信息接口类
 * 请求在后台线程执行，回调在主线程
 */
public class MDKInfo {

    /**
     * 获取自己的用户信息
     *
     * @param context
     * @param getPersonalInfoCallBack
     * @throws MDKException
     */
    public void getPersonalInfo(final Context context, final HttpCallBack<MDKPersional> getPersonalInfoCallBack) throws MDKException {
        final String back_name = "getPersonalInfoCallBack";
        // This check runs on the calling thread, before the task is created, so it happens even if
        // the request never starts.
        TaskErrorLogUtils.getInstance().callBackNullException(getPersonalInfoCallBack, back_name, "public_getPersonalInfo");
        new ApiTask<MDKPersional>(context, getPersonalInfoCallBack, back_name, "MDKInfoTask") {
            @Override
            protected MDKPersional request() throws MDKException {
                // Each request builds its own manager, so the tasks share no manager object here.
                return new PersionalInfoHttpManager().getPersonalInfo();
            }
        }.executeTaskPool();
    }

    /**
     * 获取其他用户的信息
     *
     * @param context
     * @param getUserInfoCallBack
     * @param userId
     * @throws MDKException
     */
    public void getUserInfo(final Context context, final HttpCallBack<MDKUser> getUserInfoCallBack, final String userId) throws MDKException {
        final String back_name = "getUserInfoCallBack";
        TaskErrorLogUtils.getInstance().callBackNullException(getUserInfoCallBack, back_name, "public_getUserInfo");
        new ApiTask<MDKUser>(context, getUserInfoCallBack, back_name, "MDKInfoTask") {
            @Override
            protected MDKUser request() throws MDKException {
                // userId is captured by the task and read only when the request runs.
                return new PersionalInfoHttpManager().getUserInfo(userId);
            }
        }.executeTaskPool();
    }

    /**
     * 获取好友列表
     *
     * @param context
     * @param getFriendListCallBack
     * @param authType
     * @throws MDKException
     */
    public void getFriendList(final Context context, final HttpCallBack<List<MDKUser>> getFriendListCallBack, final MDKAuthType authType) throws MDKException {
        final String back_name = "getFriendListCallBack";
        TaskErrorLogUtils.getInstance().callBackNullException(getFriendListCallBack, back_name, "public_getFriendList");
        // The list from the manager goes to the callback exactly as returned, including a null
        // list.
        new ApiTask<List<MDKUser>>(context, getFriendListCallBack, back_name, "MDKInfoTask") {
            @Override
            protected List<MDKUser> request() throws MDKException {
                return new PersionalInfoHttpManager().getFriendList(authType);
            }
        }.executeTaskPool();
    }

    /**
     * 获取附近的玩家列表，needLoc为true时先定位
     *
     * @param context
     * @param getNearbyPlayerListCallBack
     * @param sexType
     * @param time
     * @param needLoc
     * @param index
     * @param count
     * @throws MDKException
     */
    public void getNearbyPlayerList(final Context context, final HttpCallBack<List<MDKUser>> getNearbyPlayerListCallBack, final MDKSexType sexType,
                                    final MDKTimeType time, final boolean needLoc, final int index, final int count) throws MDKException {
        final String back_name = "getNearbyPlayerListCallBack";
        TaskErrorLogUtils.getInstance().callBackNullException(getNearbyPlayerListCallBack, back_name, "public_getNearbyPlayerList");
        new ApiTask<List<MDKUser>>(context, getNearbyPlayerListCallBack, back_name, "MDKInfoTask") {
            @Override
            protected List<MDKUser> request() throws MDKException {
                // This is the only request here that also gets the context, for the needLoc case.
                // index and count are passed through unchanged.
                return new PersionalInfoHttpManager().getNearbyPlayerList(sexType, time, needLoc, index, count, context);
            }
        }.executeTaskPool();
    }
}
