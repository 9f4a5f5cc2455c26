/*
 * Builds and shows a themed confirm dialog from a layout resource. The option setters only store
 * fields; customViewDialog reads them once while building, and the button listeners are read again
 * at each click. The message goes into a TextView made in code, followed by the optional content
 * view, inside the layout's content area. Each call builds a new dialog, so one MAlertDialog can
 * show several with the same options.
 */
package com.talvetra.gamesdk.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;

/**
 * 自定义样式的提示对话框。customViewDialog 创建并显示对话框；按钮点击时调用当时设置的监听（在
 * customViewDialog 之后设置的也有效），然后关闭对话框。选项需在 customViewDialog 之前设置。
 */
public class MAlertDialog {

    public interface OnConfirmButtonListener {
        void onConfirmListener();
    }

    public interface OnCancelButtonListener {
        void onCancelListener();
    }

    private Context context;
    /**
     * The defaults give a cancelable dialog with a title and both buttons, where back works
     * normally.
     */
    private boolean cancelable = true;
    private boolean isHideCancelBtn = false;
    private boolean blockKeyCode = false;
    private boolean isShowTitle = true;
    private OnConfirmButtonListener confirmButtonListener;
    private OnCancelButtonListener cancelButtonListener;

    public MAlertDialog(Context context) {
        this.context = context;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * true 时只显示确定按钮
     */
    public void setIsHideCancelBtn(boolean isHideCancelBtn) {
        this.isHideCancelBtn = isHideCancelBtn;
    }

    /**
     * true 时对话框吞掉返回键
     */
    public void setBlockKeyCode(boolean blockKeyCode) {
        this.blockKeyCode = blockKeyCode;
    }

    public void setIsShowTitle(boolean isShowTitle) {
        this.isShowTitle = isShowTitle;
    }

    public void setOnConfirmButtonListener(OnConfirmButtonListener listener) {
        this.confirmButtonListener = listener;
    }

    public void setOnCancelButtonListener(OnCancelButtonListener listener) {
        this.cancelButtonListener = listener;
    }

    public AlertDialog customViewDialog(String message) {
        return customViewDialog(null, null, message);
    }

    /**
     * @param content 放在提示文字下面的视图，例如输入框；可为null
     * @param title   标题，为null时用布局中的默认标题
     */
    public AlertDialog customViewDialog(View content, String title, String message) {
        final AlertDialog dialog = new AlertDialog.Builder(context,
                MResource.getIdByName(context, "style", "mdk_custom_dialog")).create();
        // Touches outside never close the dialog. Back closes it only while cancelable is true and
        // blockKeyCode is false.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        if (blockKeyCode) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                    // Consuming back also stops it from cancelling the dialog; other keys pass on.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        // show() comes first because AlertDialog installs its own content when first shown, which
        // would replace the layout set below.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(MResource.getIdByName(context, "layout", "mdk_dialog_layout"));
        // 输入框需要弹出软键盘
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        int titleVisibility = isShowTitle ? View.VISIBLE : View.GONE;
        // Hiding the title also hides its divider line.
        window.findViewById(MResource.getIdByName(context, "id", "id_title_layout")).setVisibility(titleVisibility);
        window.findViewById(MResource.getIdByName(context, "id", "id_dialog_title_line")).setVisibility(titleVisibility);
        if (title != null) {
            TextView titleTv = (TextView) window.findViewById(MResource.getIdByName(context, "id", "id_dialog_title_tv"));
            titleTv.setText(title);
        }

        ViewGroup contentLayout = (ViewGroup) window.findViewById(MResource.getIdByName(context, "id", "id_content_layout"));
        // A new message view is created on each call, at 16sp and centred. It is added before the
        // content, so the custom view always sits below the text.
        TextView messageTv = new TextView(context);
        messageTv.setText(message);
        messageTv.setTextSize(16);
        messageTv.setTextColor(context.getResources().getColor(MResource.getIdByName(context, "color", "mdk_text_content")));
        messageTv.setGravity(Gravity.CENTER);
        contentLayout.addView(messageTv);
        if (content != null) {
            contentLayout.addView(content);
        }

        View confirmBtn = window.findViewById(MResource.getIdByName(context, "id", "id_dialog_confirm_btn"));
        View cancelBtn = window.findViewById(MResource.getIdByName(context, "id", "id_dialog_cancel_btn"));
        // The listener runs before dismiss, so it can still read views inside the dialog, such as
        // an input passed as content.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmButtonListener != null) {
                    confirmButtonListener.onConfirmListener();
                }
                dialog.dismiss();
            }
        });
        // A hidden cancel button gets no listener. Closing by back or cancel() never calls
        // cancelButtonListener; only this button does.
        if (isHideCancelBtn) {
            cancelBtn.setVisibility(View.GONE);
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelButtonListener != null) {
                        cancelButtonListener.onCancelListener();
                    }
                    dialog.dismiss();
                }
            });
        }
        // Returned already showing, so the caller may dismiss it or read its views.
        return dialog;
    }
}
