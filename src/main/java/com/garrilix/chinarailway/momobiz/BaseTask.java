/*
 * Wraps AsyncTask so subclasses write only executeTask and react through overridable hooks.
 * doInBackground runs executeTask off the main thread and packs either its return value or a
 * thrown MDKException into an AsyncResult. onPostExecute then calls onTaskFinish first, and
 * afterwards exactly one of onTaskSuccess or onTaskError. The three AsyncTask callbacks are final,
 * so subclasses cannot change this hook order.
 */
package com.garrilix.chinarailway.momobiz;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talvetra.gamesdk.exception.MDKException;

/**
 * 封装AsyncTask，子类应该仅实现executeTask方法
 */
@SuppressWarnings("rawtypes")
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, AsyncResult<Result>> {
    private Context context = null;

    public BaseTask(Context context) {
        this.context = context;
    }

    @Override
    protected final AsyncResult<Result> doInBackground(Params... params) {
        AsyncResult<Result> back = new AsyncResult<Result>();
        // Only MDKException is caught here; any other exception thrown by executeTask leaves
        // doInBackground and is left to AsyncTask.
        try {
            back.result = executeTask(params);
        } catch (MDKException e) {
            back.exception = e;
        }
        return back;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final void onPostExecute(AsyncResult<Result> result) {
        // Runs before the success/error branch, whatever the outcome.
        onTaskFinish();
        // A null exception counts as success even when the result itself is null.
        if (result.exception == null) {
            onTaskSuccess(result.result);
        } else {
            onTaskError(result.exception);
        }
    }

    @Override
    protected final void onPreExecute() {
        onPreTask();
    }

    /**
     * 准备开始执行task
     */
    protected void onPreTask() {

    }

    /**
     * 执行task
     */
    protected abstract Result executeTask(Params... params) throws MDKException;

    /**
     * task执行成功，并返回结果
     */
    protected void onTaskSuccess(Result result) {

    }

    /**
     * task结束，不管成败
     */
    protected void onTaskFinish() {

    }

    /**
     * task执行失败
     */
    protected void onTaskError(MDKException ex) {
        // The default logs the trace and toasts the message, or a generic retry text when the
        // message is null or empty; a null ex does nothing.
        if (ex != null) {
            ex.printStackTrace();
            if (!StringUtils.isEmpty(ex.getMessage())) {
                toast(ex.getMessage());
            } else {
                toast("请求失败，请重试");
            }
        }
    }

    /**
     * task执行失败
     */
    protected void onTaskError(Exception ex) {

    }

    public void toast(String text) {
        // Every toast is prefixed with a fixed label and uses the context given at construction.
        Toast.makeText(context, "信息获取：" + text, Toast.LENGTH_SHORT).show();
    }

    public Context getContext() {
        return context;
    }
}
