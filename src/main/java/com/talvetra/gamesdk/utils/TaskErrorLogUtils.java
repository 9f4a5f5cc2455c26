/*
 * Turns two failure cases into logs and callback results. A null callback passed to a public API
 * is refused at once with an MDKException. An exception from a running task is logged and handed
 * to the task's callback with an error code. The class is a lazily created singleton that holds no
 * state.
 */
package com.talvetra.gamesdk.utils;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.DBError;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;

/**
 * Shared handling of a missing callback and of a failed task.
 */
public class TaskErrorLogUtils {

    /**
     * The holder class loads on the first getInstance call, so the instance is created then, once,
     * under the JVM's class-initialisation locking.
     */
    private static class InstanceHolder {
        private static final TaskErrorLogUtils INSTANCE = new TaskErrorLogUtils();
    }

    private TaskErrorLogUtils() {
    }

    public static TaskErrorLogUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Refuses a public call whose callback is null with 40105 (client parameter error), before any
     * task starts.
     */
    public void callBackNullException(HttpCallBack<?> callBack, String backName, String apiName) throws MDKException {
        if (callBack == null) {
            MoMoLog.e(apiName + ": " + backName + " " + DBError.DBMSG_NO_HTTPCALLBACK);
            // The message names the missing parameter, e.g. "(callBack is null)" after the
            // standard parameter-error text.
            throw new MDKException(MDKError.CLIENT_PARAMETERS, MDKError.EMSG_PARAME + "(" + backName + " is null)");
        }
    }

    /**
     * Logs a finished task whose result has no callback to go to.
     */
    public void taskCallBackNullLog(String backName, String taskName) {
        MoMoLog.e(DBError.DB_NO_HTTPCALLBACK + " " + DBError.DBMSG_NO_HTTPCALLBACK + ": " + taskName + "." + backName);
    }

    /**
     * Reports a task error to the callback: an MDKException with its own code, anything else with
     * 40100 (unknown client error).
     */
    public void taskerrorLog(Exception e, String taskName, String backName, HttpCallBack<?> callBack) {
        MoMoLog.e(taskName + " failed: " + e);
        // With no callback the error can only be logged, and the method returns without throwing.
        if (callBack == null) {
            taskCallBackNullLog(backName, taskName);
            return;
        }
        if (e instanceof MDKException) {
            callBack.doFailure(e, ((MDKException) e).getErrorCode());
        } else {
            callBack.doFailure(e, MDKError.CLIENT_UNKNOWN);
        }
    }
}
