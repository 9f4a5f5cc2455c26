/*
 * Base AsyncTask that runs executeTask in the background and keeps any Exception in a TaskResult
 * instead of letting it escape. On the UI thread it then calls onTaskFinish, followed by
 * onTaskSuccess or onTaskError. Subclasses override these hooks; the default error hook toasts the
 * exception message, or a generic retry message if it has none.
 */
package com.talvetra.gamesdk.http.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.talvetra.gamesdk.utils.StringUtils;

public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, TaskResult<Result>> {
	
	private Context context = null;

    public BaseTask(Context context) {
    	this.context = context;
    }
    
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void executeTaskPool() {
		// From Honeycomb on, plain execute runs tasks one at a time, so the shared thread pool is
		// used to let tasks run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			this.execute();
		}
	}

	@Override
	protected final TaskResult<Result> doInBackground(Params... params) {
		TaskResult<Result> result = new TaskResult<Result>();
		try {
			// Only Exceptions are captured; on failure data stays null and error holds the
			// exception.
			result.data = executeTask(params);
		} catch (Exception e) {
			result.error = e;
		}
		return result;
	}

	protected abstract Result executeTask(Params... params) throws Exception;

	@Override
	protected final void onPostExecute(TaskResult<Result> result) {
		onTaskFinish();
		if (result.error == null) {
			onTaskSuccess(result.data);
		} else {
			onTaskError(result.error);
		}
	}

	/**
	 * 在执行前调用
	 */
	@Override
	protected final void onPreExecute() {
		onPreTask();
	}
	
	protected void onPreTask(){
		
	}
	

	/**
	 * 成功时调用
	 */
	protected void onTaskSuccess(Result result) {

	}

	/**
	 * 出错时调用
	 */
	protected void onTaskError(Exception e) {
		if (e != null) {
			e.printStackTrace();
			if(!StringUtils.isEmpty(e.getMessage())){
				toast(e.getMessage());
			}else{
				toast("请求失败，请重试");
			}
		}
	}

	/**
	 * 任务结束调用
	 */
	protected void onTaskFinish() {

	}
	
	public void toast(String msg) {
		if( this.context == null || StringUtils.isEmpty(msg) )
			return;
	
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	
	public Context getContext( )
	{
		return context;
	}
	
	/**
	 * cancel(true) may interrupt the background thread; a cancelled task gets onCancelled instead
	 * of onPostExecute, so the finish, success and error hooks do not run.
	 */
	public void killAsynctask() {
		if (!this.isCancelled()) {
			this.cancel(true);
		}
	}
	
	
}
