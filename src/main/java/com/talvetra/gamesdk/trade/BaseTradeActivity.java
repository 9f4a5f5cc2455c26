/*
 * Base activity for payment pages. On creation it registers itself as the pay-finish callback on
 * the TradeResultDispatcher singleton and builds a BindAccountDialog that calls back into it.
 * Dispatcher and dialog callbacks then lead to finish() or to MDKMomo's bind flow. It tracks
 * AsyncTasks started through execAsyncTask so onDestroy can cancel them all. After destruction,
 * new tasks are no longer tracked.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

abstract class BaseTradeActivity extends Activity implements BindAccountDialog.PayBindCallback , TradeResultDispatcher.PayFinishCallBack{

	protected BindAccountDialog bindAccountDialog;
	private boolean destroyed = false;
	/**
	 * Null until onCreate runs; while it is null, putAsyncTask and removeAsyncTask return null for
	 * every task.
	 */
	private List<AsyncTask> asyncTasks = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		asyncTasks = new ArrayList<AsyncTask>();
		// The dispatcher keeps this activity as its pay-finish callback until onDestroy calls
		// resetTradeCallBack.
		TradeResultDispatcher.getInstance().setPayFinishCallBack(this);
		initBindAccountDialog();
		MsgManager.getDefaultMsgManager(this).onConfigrationChange();
	}
	private void initBindAccountDialog(){
		bindAccountDialog = new BindAccountDialog(this,MResource.getIdByName(this,"style","mdk_update_dialog"));
		bindAccountDialog.setPayBindCallback(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void execAsyncTask(AsyncTask asyncTask){
		// putAsyncTask returns null for a null task or before onCreate, and in that case nothing
		// is executed.
		AsyncTask at = putAsyncTask(asyncTask);
		if( at != null) {
			// From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor
			// is named explicitly to let tasks run in parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				at.execute();
			}
		}
	}
	
	public AsyncTask putAsyncTask(AsyncTask asyncTask) {
		if(null == asyncTask || null == asyncTasks) {
			asyncTask = null;
		} else {
			if(!destroyed) {
				asyncTasks.add(asyncTask);
			}
		}
		return asyncTask;
	}
	
	public AsyncTask removeAsyncTask(AsyncTask asyncTask) {
		if(null == asyncTask || null == asyncTasks) {
			asyncTask = null;
		} else {
			asyncTasks.remove(asyncTask);
		}
		return asyncTask;
	}
	
	@Override
	public boolean isDestroyed() {
		// Both overrides report true once the destroyed flag is set, so code that checks either
		// one stops touching the page after onDestroy.
		return destroyed || isFinishing();
	}
	
	@Override
	public boolean isFinishing() {
		return super.isFinishing() || destroyed;
	}
	
	@Override
	protected void onDestroy() {
		TradeResultDispatcher.getInstance().resetTradeCallBack();
		// The flag is set before the cancel loop, so putAsyncTask called during teardown cannot
		// add to the list while it is being iterated.
		destroyed = true;
		super.onDestroy();
		cancelAllAysncTasks();
	}
	
	protected void cancelAllAysncTasks() {
		if(null != asyncTasks) {
			for(AsyncTask task : asyncTasks) {
				if(null != task) {
					// BaseTask instances are stopped through their own killAsynctask. Other tasks
					// get cancel(true), which may interrupt a running worker, and
					// already-cancelled ones are skipped.
					if(task instanceof  BaseTask) {
						((BaseTask)task).killAsynctask();
					} else if (!task.isCancelled()) {
						task.cancel(true);
					}
				}
			}
			// Clearing drops the references so no task is held after destroy.
			asyncTasks.clear();
		}
	}
	
	public void toastInvalidate(CharSequence message){
		Toaster.showInvalidate(message, Toast.LENGTH_LONG);
	}

	@Override
	public void showGuestPayBind() {
		if(bindAccountDialog != null){
			bindAccountDialog.showBindHint(this);
		}
	}

	/**
	 * Quick pay errors are ignored here unless a subclass overrides this.
	 */
	@Override
	public void showQuickPayError(int errorCode, Intent data) {

	}

	@Override
	public void finishPayPage() {
		finish();
	}

	@Override
	public void closePage() {
		// Delegates to finishPayPage, so a subclass overriding that one method changes both paths.
		finishPayPage();
	}

	@Override
	public void gotoBindAccount(){
		MDKMomo.defaultMDKMomo().goBindAuth(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MsgManager.getDefaultMsgManager(this).onConfigrationChange();
	}
}
