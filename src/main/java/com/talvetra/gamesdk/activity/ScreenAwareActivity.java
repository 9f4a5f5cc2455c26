/*
 * Base activity that records the orientation, sizes its window to a fraction of the screen on
 * resume and on configuration change, and shows or hides the floating dropzone through MsgManager.
 * It also tracks AsyncTasks started through execAsyncTask so that onDestroy can stop every one
 * still listed. The destroyed flag is set at the start of onDestroy; from then on isDestroyed and
 * isFinishing return true and new tasks are no longer listed. getPhotoImageUrl builds an album
 * image URL from a guid.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;

import java.util.ArrayList;
import java.util.List;
import com.talvetra.gamesdk.util.MDKError;

class ScreenAwareActivity extends Activity {

    // 当前activity是否已经销毁
    private boolean destroyed = false;

    /**
     * Null until onCreate, so any task put before then is rejected.
     */
    private List<AsyncTask> asyncTasks = null;
    /**
     * 1 in portrait and 0 otherwise; set only in onCreate, so a rotation handled by
     * onConfigurationChanged leaves it unchanged.
     */
    protected int isVerticalScreen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isVerticalScreen = 1;
        } else {
            isVerticalScreen = 0;
        }
        asyncTasks = new ArrayList<AsyncTask>();

        // Notifies the message manager of the current configuration each time a screen is created.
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
        // Resized on every resume, so the window keeps its fraction of the current screen.
        adjustWindowSize();
        // 显示游点之乐
        MsgManager.getDefaultMsgManager(this).showDropzone(
                this, MDKLogoPlaceType.MDKLogoPlaceLeftCenter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 当app不在前台时隐藏游点之乐
        if (!SDKKit.isAppOnForeground(this)) {
            MsgManager.getDefaultMsgManager(this).hideDropzone();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void execAsyncTask(AsyncTask task) {
        // Registers the task first; a null task or a call before onCreate yields null, and nothing
        // runs.
        task = putAsyncTask(task);
        if (task != null) {
            // The thread-pool executor runs tasks in parallel, while execute alone queues them
            // serially on newer API levels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }

    /**
     * After onDestroy the task is still returned, and so runs, but it is not added to the list, so
     * cancelAllAysncTasks will not reach it.
     */
    public AsyncTask putAsyncTask(AsyncTask task) {
        if (task == null || asyncTasks == null) {
            task = null;
        } else {
            if (!destroyed) {
                asyncTasks.add(task);
            }
        }
        return task;
    }

    /**
     * Removing a task that is not in the list changes nothing, and the task is still returned.
     */
    public AsyncTask removeAsyncTask(AsyncTask task) {
        if (task == null || asyncTasks == null) {
            task = null;
        } else {
            asyncTasks.remove(task);
        }
        return task;
    }

    /**
     * True once onDestroy has begun or the activity is finishing; isFinishing below also folds in
     * the flag.
     */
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
        // Set before teardown, so putAsyncTask stops listing new tasks from here on.
        destroyed = true;
        super.onDestroy();
        cancelAllAysncTasks();
    }

    /**
     * A BaseTask is stopped through killAsynctask; any other task not yet cancelled gets
     * cancel(true), which may interrupt its thread. The list is then cleared.
     */
    protected void cancelAllAysncTasks() {
        if (asyncTasks != null) {
            for (AsyncTask task : asyncTasks) {
                if (task != null) {
                    if (task instanceof BaseTask) {
                        ((BaseTask) task).killAsynctask();
                    } else if (!task.isCancelled()) {
                        task.cancel(true);
                    }
                }
            }
            asyncTasks.clear();
        }
    }

    private void adjustWindowSize() {
        WindowManager.LayoutParams p = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Both orientations give 90% of the width and 85% of the height; a 1080 by 1920 screen
        // gives a 972 by 1632 window.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            p.height = (int) (screenHeight * 0.85);
            p.width = (int) (screenWidth * 0.9);
        } else {
            p.width = (int) (screenWidth * 0.9);
            p.height = (int) (screenHeight * 0.85);
        }
        getWindow().setAttributes(p);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the activity handles a change itself, onResume does not run, so the size is
        // re-applied here.
        MsgManager.getDefaultMsgManager(this).onConfigrationChange();
        adjustWindowSize();
    }

    /**
     * The first two characters and the next two of the guid become folders, followed by the guid
     * plus "_S.jpg"; "abcd12" gives a path ending "/ab/cd/abcd12_S.jpg". A null guid or one under
     * 4 characters throws MDKException with CLIENT_PARAMETERS.
     */
    protected String getPhotoImageUrl(String guid) throws MDKException {
        MoMoLog.i("guid=====" + guid);
        if (guid == null || guid.length() < 4)
            throw new MDKException(MDKError.CLIENT_PARAMETERS, "图片地址不合法");
        StringBuilder sb = new StringBuilder();
        sb.append("http://img.vendor.example/album/")
                .append(guid.substring(0, 2)).append("/")
                .append(guid.substring(2, 4));
        sb.append("/").append(guid);
        sb.append("_S");
        sb.append(".jpg");
        return sb.toString();
    }
}
