/*
 * Public entry points for game extension data. Each checks its callback, then runs an ExTask on
 * the task pool. ExTask chooses the GameHttpManager call from its typeValue and stores any list
 * result in a field. On success it passes that field to the callback's doSucess; errors go to
 * TaskErrorLogUtils.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;

import com.talvetra.gamesdk.contant.TaskConstant;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.GameHttpManager;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;

import java.util.Map;

/**
 * @category 游戏能力接口类
 */
public class MDKGameEx {

    /**
     * 修改游戏拓展信息 收到回调后check是否成功
     *
     * @param activity
     * @param updatePersonalGameCallBack
     * @param gameInfo
     * @throws MDKException
     */
    public void updatePersonalGameEx(final Activity activity, final HttpCallBack<Object> updatePersonalGameCallBack, final String gameInfo) throws MDKException {
        // This constant selects the request inside executeEx; the name labels the callback in
        // error logs.
        final int back_int = TaskConstant.CB_UPDATEGAMEEX;
        final String back_name = "updatePersonalGameCallBack";
        // The callback is checked before the task is built, so a missing callback is reported
        // under this method's tag before any request is made.
        TaskErrorLogUtils.getInstance().callBackNullException(updatePersonalGameCallBack, back_name, "public_updatePersonalGameEx");
        new ExTask<Object>(activity, updatePersonalGameCallBack, back_name, back_int, gameInfo).executeTaskPool();
    }


    /**
     * 通过remoteId列表获取游戏拓展数据
     *
     * @param activity
     * @param getGameExListCallBack
     * @param remoteIds
     */
    public void getGameExList(final Activity activity, final HttpCallBack<Map<String, String>> getGameExListCallBack, final String[] remoteIds) throws MDKException {
        final int back_int = TaskConstant.CB_GETGAMEEXLIST;
        final String back_name = "getGameExListCallBack";
        TaskErrorLogUtils.getInstance().callBackNullException(getGameExListCallBack, back_name, "public_getGameExList");
        // The String[] argument selects the second ExTask constructor, so remoteIds is set and
        // exInfo stays null.
        new ExTask<Map<String, String>>(activity, getGameExListCallBack, back_name, back_int, remoteIds).executeTaskPool();
    }

    /**
     * The task is generic only in the callback's result type; the HTTP result is cast to T without
     * a check.
     */
    private class ExTask<T> extends BaseTask {

        /**
         * Filled by executeEx and read by deliverResult. It stays null for the update request, so
         * that callback receives null on success.
         */
        T result = null;
        HttpCallBack<T> callBack = null;
        String backName = "";
        int typeValue = 0;
        String exInfo;
        String[] remoteIds;


        public ExTask(Context context, HttpCallBack<T> callBack, String backName, int typeValue, String exInfo) {
            super(context);
            this.callBack = callBack;
            this.backName = backName;
            this.typeValue = typeValue;
            this.exInfo = exInfo;
        }

        /**
         * Overload for list requests; it mirrors the first constructor but stores remoteIds
         * instead of exInfo.
         */
        public ExTask(Context context, HttpCallBack<T> callBack, String backName, int typeValue, String[] remoteIds) {
            super(context);
            this.callBack = callBack;
            this.backName = backName;
            this.typeValue = typeValue;
            this.remoteIds = remoteIds;
        }

        @Override
        protected void onPreTask() {

        }

        @Override
        protected Object executeTask(Object[] params) throws Exception {
            return executeEx(params);
        }

        @SuppressWarnings("unchecked")
        protected Void executeEx(Object... params) throws MDKException {
            // An unknown typeValue makes no request and still ends in success with a null result.
            switch (typeValue) {
                case TaskConstant.CB_UPDATEGAMEEX:
                    new GameHttpManager().updatePersonalGameEx(exInfo);
                    break;
                case TaskConstant.CB_GETGAMEEXLIST:
                    result = (T) new GameHttpManager().getGameExList(remoteIds);
                    break;
            }
            return null;
        }

        @Override
        protected void onTaskSuccess(Object o) {
            // o is always null because executeEx returns null; the real result is carried in the
            // result field.
            deliverResult((Void) o);
        }

        protected void deliverResult(Void result) {
            if (callBack != null) {
                callBack.doSucess(this.result);
            } else {
                TaskErrorLogUtils.getInstance().taskCallBackNullLog(backName, "MDKGameExTask");
            }
        }

        @Override
        protected void onTaskError(Exception e) {
            // Passes the exception, a task tag, the callback name and the callback to
            // TaskErrorLogUtils.
            TaskErrorLogUtils.getInstance().taskerrorLog(e, "MDKGameExTask", backName, callBack);
        }

        @Override
        protected void onTaskFinish() {
        }

    }



}
