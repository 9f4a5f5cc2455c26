/*
 * Serves as the base for the SDK's request tasks. A subclass implements request, and executeTask
 * runs it. The outcome then goes to the stored callback or to TaskErrorLogUtils. backName and
 * taskName are passed to the log calls as labels.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;

/**
 * MDKInfo、MDKOperate的接口任务：在线程池中请求，结果在主线程回调，错误交给TaskErrorLogUtils。
 */
abstract class ApiTask<T> extends BaseTask<Object, Object, T> {

    HttpCallBack<T> callBack = null;
    String backName = "";
    String taskName = "";

    public ApiTask(Context context, HttpCallBack<T> callBack, String backName, String taskName) {
        super(context);
        this.callBack = callBack;
        this.backName = backName;
        this.taskName = taskName;
    }

    protected abstract T request() throws MDKException;

    @Override
    protected T executeTask(Object... params) throws Exception {
        return request();
    }

    @Override
    protected void onTaskSuccess(T result) {
        // A null callback does not fail the task: the result is dropped and the missing callback
        // is logged under backName and taskName.
        if (callBack != null) {
            callBack.doSucess(result);
        } else {
            TaskErrorLogUtils.getInstance().taskCallBackNullLog(backName, taskName);
        }
    }

    @Override
    protected void onTaskError(Exception e) {
        // Any exception thrown from request goes to TaskErrorLogUtils, together with the callback
        // and both names.
        TaskErrorLogUtils.getInstance().taskerrorLog(e, taskName, backName, callBack);
    }
}
