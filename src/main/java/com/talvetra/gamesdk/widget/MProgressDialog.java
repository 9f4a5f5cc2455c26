/*
 * Builds the loading dialog from a named style, layout and string resource, and returns it
 * unshown, so the caller owns show() and dismiss(). The plain factories differ only in the message
 * text. The task-aware factories add a cancel listener that stops the given AsyncTask and then
 * tells the given HttpCallBack. Touches outside the dialog never cancel it, so the listener runs
 * only on a real cancel, such as the back key.
 */
package com.talvetra.gamesdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.http.HttpCallBack;

/**
 * 加载中对话框。createDialog 只创建，由调用者 show()/dismiss()。带任务的形式在用户取消对话框时
 * 取消任务，并调用回调的 doCancel()。
 */
public class MProgressDialog extends Dialog {

    /**
     * Private, so every instance comes from a factory and always has its content view and message
     * set.
     */
    private MProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static MProgressDialog createDialog(Context context) {
        return createDialog(context, null);
    }

    /**
     * @param message 为null时显示默认的“请稍候”文字
     */
    public static MProgressDialog createDialog(Context context, String message) {
        MProgressDialog dialog = new MProgressDialog(context,
                MResource.getIdByName(context, "style", "mdk_custom_progress_dialog"));
        dialog.setContentView(MResource.getIdByName(context, "layout", "mdk_widget_progressbar_dialog"));
        dialog.setCanceledOnTouchOutside(false);
        if (message == null) {
            // A null message falls back to this string resource, so passing null gives the same
            // text as the one-argument factory.
            message = context.getString(MResource.getIdByName(context, "string", "mdk_wait"));
        }
        TextView msgView = (TextView) dialog.findViewById(MResource.getIdByName(context, "id", "id_mdk_loading_msg"));
        msgView.setText(message);
        return dialog;
    }

    public static MProgressDialog createDialog(Context context, String message, AsyncTask<?, ?, ?> task) {
        return createDialog(context, message, task, null);
    }

    public static MProgressDialog createDialog(Context context, String message, final AsyncTask<?, ?, ?> task,
                                               final HttpCallBack<?> callBack) {
        MProgressDialog dialog = createDialog(context, message);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // The isCancelled check keeps a second cancel from being sent, and cancel(true)
                // may also interrupt the task's thread if it is running.
                if (task != null && !task.isCancelled()) {
                    task.cancel(true);
                }
                // payWithoutCallBack 等路径传入的回调为null
                if (callBack != null) {
                    callBack.doCancel();
                }
            }
        });
        return dialog;
    }
}
