/*
 * Base AsyncTask for downloads: subclasses put their work in executeTask, and the outcome is split
 * into hooks. doInBackground catches any exception into a TaskResult. onPostExecute then runs on
 * the main thread and calls onTaskFinish, followed by exactly one of onTaskSuccess or onTaskError.
 */
package com.talvetra.gamesdk.http.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.talvetra.gamesdk.utils.StringUtils;

/**
 * 下载APK文件的AsyncTask类
 *
 */
public abstract class DownTask<Params, Progress, Result> extends AsyncTask<Params, Progress, TaskResult<Result>> {

    private Context context = null;

    public DownTask(Context context) {
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void executeTaskPool() {
        // On Honeycomb and later, the shared thread pool lets tasks run in parallel; earlier
        // versions use plain execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            this.execute();
        }
    }

    protected abstract Result executeTask(Params... params) throws Exception;

    @Override
    protected final TaskResult<Result> doInBackground(Params... params) {
        TaskResult<Result> result = new TaskResult<Result>();
        try {
            // Exceptions never escape the worker thread; they travel in result.error.
            result.data = executeTask(params);
        } catch (Exception e) {
            result.error = e;
        }
        return result;
    }

    @Override
    protected final void onPostExecute(TaskResult<Result> result) {
        // onTaskFinish runs before the success or error hook.
        onTaskFinish();
        if (result.error == null) {
            onTaskSuccess(result.data);
        } else {
            onTaskError(result.error);
        }
    }

    /**
     * 开始之前，执行
     */
    @Override
    protected final void onPreExecute() {
        onPreTask();
    }

    protected void onPreTask() {
    }

    /**
     * Exposes publishProgress to DownLoadHttpManager; the values reach onProgressUpdate on the
     * main thread.
     */
    protected void updateProgress(Progress progress) {
        publishProgress(progress);
    }

    protected void onTaskSuccess(Result result) {

    }

    /**
     * By default the exception message is shown as a toast, with a generic retry prompt when the
     * message is empty.
     */
    protected void onTaskError(Exception e) {
        if (e != null) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(e.getMessage())) {
                toast(e.getMessage());
            } else {
                toast("请求失败，请重试");
            }
        }
    }

    /**
     * 显示提示信息
     *
     * @param msg
     */
    public void toast(String msg) {
        if (context != null && !StringUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * 无论任务完成与否，都会执行 （不管成功或者有什么异常）
     */
    protected void onTaskFinish() {

    }

    /**
     * Cancels with interruption. AsyncTask then skips onPostExecute, so onTaskFinish,
     * onTaskSuccess and onTaskError do not run.
     */
    public void killAsynctask() {
        if (!this.isCancelled()) {
            this.cancel(true);
        }
    }
}
