/*
 * Base activity that runs AsyncTasks through execAsyncTask and lists them so that onDestroy can
 * stop every one still listed. It also notifies MsgManager on creation and on each configuration
 * change. onDestroy sets the destroyed flag before teardown; from then on isDestroyed and
 * isFinishing return true and new tasks are no longer listed.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.manager.MsgManager;

import java.util.ArrayList;
import java.util.List;

class TaskTrackingActivity extends Activity {

    // 当前activity是否已经销毁
    private boolean destroyed = false;

    /**
     * Null until onCreate, so tasks put earlier are rejected and return null.
     */
    private List<AsyncTask> activeTasks = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeTasks = new ArrayList<AsyncTask>();

        MsgManager.getDefaultMsgManager(this).onConfigrationChange();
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
    public void execAsyncTask(AsyncTask task) {
        task = putAsyncTask(task);
        if (task != null) {
            // The thread-pool executor lets tasks run in parallel rather than one after another.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }

    /**
     * A task put after onDestroy is returned and run but not listed, so cancelAllAysncTasks cannot
     * reach it.
     */
    public AsyncTask putAsyncTask(AsyncTask task) {
        if (task == null || activeTasks == null) {
            task = null;
        } else {
            if (!destroyed) {
                activeTasks.add(task);
            }
        }
        return task;
    }

    public AsyncTask removeAsyncTask(AsyncTask task) {
        if (task == null || activeTasks == null) {
            task = null;
        } else {
            activeTasks.remove(task);
        }
        return task;
    }

    @Override
    public boolean isDestroyed() {
        return (destroyed || isFinishing());
    }

    @Override
    public boolean isFinishing() {
        return (super.isFinishing() || destroyed);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
        cancelAllAysncTasks();
    }

    /**
     * A BaseTask is stopped through killAsynctask, and other tasks get cancel(true) unless already
     * cancelled; the list is then emptied.
     */
    protected void cancelAllAysncTasks() {
        if (activeTasks != null) {
            for (AsyncTask task : activeTasks) {
                if (task != null) {
                    if (task instanceof BaseTask) {
                        ((BaseTask) task).killAsynctask();
                    } else if (!task.isCancelled()) {
                        task.cancel(true);
                    }
                }
            }
            activeTasks.clear();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MsgManager.getDefaultMsgManager(this).onConfigrationChange();
    }
}
