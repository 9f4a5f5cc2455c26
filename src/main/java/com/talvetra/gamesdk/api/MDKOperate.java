/*
 * Starts the feedback, question and sharing requests and builds the feedback page intent. Each
 * request method hands its callback, a callback name and a public_ tag to
 * TaskErrorLogUtils.callBackNullException. It then starts an ApiTask labelled "MDKOperateTask"
 * through executeTaskPool and returns at once. The request body builds a new OperateHttpManager
 * every time. Calls that give back no data return null, so their callbacks receive null on
 * success, and any failure goes to TaskErrorLogUtils together with the callback.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.content.Intent;

import com.talvetra.gamesdk.activity.MDKCustomerServiceFeedBackActivity;
import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.OperateHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;

import java.io.File;
import java.util.List;

/**
 * @category 社交与反馈接口类
 * 请求在后台线程执行，回调在主线程
 */
public class MDKOperate {

    /**
     * 检查图标资源（下载通知默认使用mdk_ic_download）是否存在
     *
     * @param context
     * @param drawableName drawable名称
     * @return 资源id，不存在时为0
     */
    public int prepareIcon(Context context, String drawableName) {
        // Looks the name up among the app's drawables. A missing name gives 0, which is logged as
        // a warning and still returned, so callers test for 0 before using the id.
        int iconId = MResource.getIdByName(context, "drawable", drawableName);
        if (iconId == 0) {
            MoMoLog.w("图标资源不存在: " + drawableName);
        }
        return iconId;
    }

    /**
     * 客服反馈页面
     */
    public Intent getFeedbackActivityIntent(Context context) {
        // A plain explicit intent; the caller starts it.
        return new Intent(context, MDKCustomerServiceFeedBackActivity.class);
    }

    /**
     * 获取推荐问题
     *
     * @param context
     * @param getQustionCallBack
     * @throws MDKException
     */
    public void getQustion(final Context context, final HttpCallBack<List<MDKQuestion>> getQustionCallBack) throws MDKException {
        final String back_name = "getQustionCallBack";
        // Like every request method below, this runs on the caller's thread before the task
        // exists.
        TaskErrorLogUtils.getInstance().callBackNullException(getQustionCallBack, back_name, "public_getQustion");
        new ApiTask<List<MDKQuestion>>(context, getQustionCallBack, back_name, "MDKOperateTask") {
            @Override
            protected List<MDKQuestion> request() throws MDKException {
                // The manager returns the parsed question list, and it becomes the callback's
                // success value unchanged.
                return new OperateHttpManager().getQustion();
            }
        }.executeTaskPool();
    }

    /**
     * 意见反馈，type见OperateHttpManager.FeedBack_Type_*
     *
     * @param context
     * @param feedbackCallBack
     * @param desc
     * @param type
     * @throws MDKException
     */
    public void feedback(final Context context, final HttpCallBack<Object> feedbackCallBack, final String desc, final int type) throws MDKException {
        final String back_name = "feedbackCallBack";
        TaskErrorLogUtils.getInstance().callBackNullException(feedbackCallBack, back_name, "public_feedback");
        new ApiTask<Object>(context, feedbackCallBack, back_name, "MDKOperateTask") {
            @Override
            protected Object request() throws MDKException {
                // Sends the text and type. The manager returns nothing here, so success is
                // signalled by the null below.
                new OperateHttpManager().feedback(desc, type);
                return null;
            }
        }.executeTaskPool();
    }

    /**
     * 分享到动态
     *
     * @param context
     * @param shareToFeedCallBack
     * @param content
     * @param imageFile
     * @param callbackUrl
     * @param backIdentifier
     * @param summ
     * @throws MDKException
     */
    public void shareToFeed(final Context context, final HttpCallBack<Object> shareToFeedCallBack, final String content, final File imageFile,
                            final String callbackUrl, final String backIdentifier, final String summ) throws MDKException {
        final String back_name = "shareToFeedCallBack";
        TaskErrorLogUtils.getInstance().callBackNullException(shareToFeedCallBack, back_name, "public_shareToFeed");
        new ApiTask<Object>(context, shareToFeedCallBack, back_name, "MDKOperateTask") {
            @Override
            protected Object request() throws MDKException {
                // imageFile, callbackUrl, backIdentifier and summ go through unchanged, and the
                // task reports only whether the call completed without an exception.
                new OperateHttpManager().shareToFeed(content, imageFile, callbackUrl, backIdentifier, summ);
                return null;
            }
        }.executeTaskPool();
    }

    /**
     * 分享给好友
     *
     * @param context
     * @param shareToFriendCallBack
     * @param userId
     * @param content
     * @param callbackUrl
     * @param backIdentifier
     * @param summ
     * @throws MDKException
     */
    public void shareToFriend(final Context context, final HttpCallBack<Object> shareToFriendCallBack, final String userId, final String content,
                              final String callbackUrl, final String backIdentifier, final String summ) throws MDKException {
        final String back_name = "shareToFriendCallBack";
        TaskErrorLogUtils.getInstance().callBackNullException(shareToFriendCallBack, back_name, "public_shareToFriend");
        new ApiTask<Object>(context, shareToFriendCallBack, back_name, "MDKOperateTask") {
            @Override
            protected Object request() throws MDKException {
                // shareToFriend and shareToPlayer take the same arguments and differ only in the
                // manager method they call.
                new OperateHttpManager().shareToFriend(userId, content, callbackUrl, backIdentifier, summ);
                return null;
            }
        }.executeTaskPool();
    }

    /**
     * 分享给玩家
     *
     * @param context
     * @param shareToPlayerCallBack
     * @param userId
     * @param content
     * @param callbackUrl
     * @param backIdentifier
     * @param summ
     * @throws MDKException
     */
    public void shareToPlayer(final Context context, final HttpCallBack<Object> shareToPlayerCallBack, final String userId, final String content,
                              final String callbackUrl, final String backIdentifier, final String summ) throws MDKException {
        final String back_name = "shareToPlayerCallBack";
        TaskErrorLogUtils.getInstance().callBackNullException(shareToPlayerCallBack, back_name, "public_shareToPlayer");
        new ApiTask<Object>(context, shareToPlayerCallBack, back_name, "MDKOperateTask") {
            @Override
            protected Object request() throws MDKException {
                // Like shareToFriend, the callback gets null once the call returns without an
                // exception.
                new OperateHttpManager().shareToPlayer(userId, content, callbackUrl, backIdentifier, summ);
                return null;
            }
        }.executeTaskPool();
    }

    /**
     * 申请加为好友
     *
     * @param context
     * @param applyBeFriendsCallBack
     * @param userId
     * @param applyStr 申请理由
     * @throws MDKException
     */
    public void applyBeFriends(final Context context, final HttpCallBack<Object> applyBeFriendsCallBack, final String userId, final String applyStr) throws MDKException {
        final String back_name = "applyBeFriendsCallBack";
        TaskErrorLogUtils.getInstance().callBackNullException(applyBeFriendsCallBack, back_name, "public_applyBeFriends");
        new ApiTask<Object>(context, applyBeFriendsCallBack, back_name, "MDKOperateTask") {
            @Override
            protected Object request() throws MDKException {
                // applyStr is sent as given, including null or empty text; nothing checks it here.
                new OperateHttpManager().applyBeFriends(userId, applyStr);
                return null;
            }
        }.executeTaskPool();
    }
}
