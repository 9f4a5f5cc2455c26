/*
 * Shows a dialog before payment that asks the user to bind their account, and reports the outcome
 * through PayBindCallback. showBindHint either skips the dialog and calls closePage, when the user
 * ticked its checkbox less than a week ago, or inflates and shows the layout. The checkbox writes
 * that flag and the time to shared preferences. The bind button hands off to gotoBindAccount, and
 * bindWithToken later sends the returned token to the bind request, whose callback dismisses the
 * dialog on success.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.api.WebUtil;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;

/**
 * 支付专用绑定登录时的弹窗
 */

class BindAccountDialog extends Dialog implements View.OnClickListener {
    private Button bindButton;
    private ImageView closeImage;
    private CheckBox agreeCheckBox;
    /**
     * Set through setPayBindCallback and may be null, so every call site checks it first.
     */
    private PayBindCallback payBindCallback ;

    /**
     * gotoBindAccount asks the host to start binding; closePage tells it the dialog is finished,
     * whether skipped, closed, backed out of or bound.
     */
    interface PayBindCallback{
        void gotoBindAccount();
        void closePage();
    }


    public BindAccountDialog(Context context, int theme) {
        super(context, theme);
        // Touching outside does not dismiss; the close image, back key and successful bind each
        // dismiss and then call closePage.
        setCanceledOnTouchOutside(false);
    }

    public void showBindHint(Context context) {
        boolean dontShowAgain = SharedPreferencesUtil.getBooleanValueOfFile(context, "pay_bind_checkbox_key", false, "pay_bind_checkbox_filename");
        long checkedTime = SharedPreferencesUtil.getLongValueOfFile(context, "a_week_key", 0, "a_week_filename");
        // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, one week, which fits in int arithmetic.
        // Example: ticked at time T, the hint is skipped at T plus six days and shown again at T
        // plus eight. If the flag is false, the stored time is ignored.
        if (dontShowAgain && (System.currentTimeMillis() - checkedTime < 7 * 24 * 60 * 60 * 1000)) {
            if(payBindCallback!=null) {
                payBindCallback.closePage();
            }
        }else{
            int hintId = MResource
                    .getIdByName(SDKKit.defaultkit().getContext(), "layout", "mdk_bind_account_hint_layout");
            inflateLayout(hintId).show();
        }
    }

    public void bindWithToken(Intent data, Activity activity) {
        // Only whether the token is non-null is logged, and a null token is still passed on; the
        // result arrives in bindCallback.
        String sso_token = data.getStringExtra("token");
        MoMoLog.i("sso_token received ==============" + (sso_token != null));
        new LoginHttpManager().bind(activity, sso_token, bindCallback);
    }

    private BindAccountDialog inflateLayout(int resourceId) {
        View layout = LayoutInflater.from(getContext()).inflate(resourceId,
                null);

        setContentView(layout);

        bindViews(layout);
        bindListeners();

        return this;
    }

    private void bindListeners() {
        bindButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        agreeCheckBox.setOnClickListener(this);
    }

    private void bindViews(View layout) {
        bindButton = (Button) layout.findViewById(MResource.getIdByName(
                getContext(), "id", "bind_account_btn"));
        closeImage = (ImageView) layout.findViewById(MResource.getIdByName(
                getContext(), "id", "bind_cancel_img"));
        agreeCheckBox = (CheckBox) layout.findViewById(MResource.getIdByName(
                getContext(), "id", "bind_account_selected"));

    }


    /**
     * Back dismisses, notifies closePage and returns true so the key is consumed; other keys go to
     * Dialog's own handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                if (payBindCallback != null) {
                    payBindCallback.closePage();
                }
                    break;
                default:
                    result = super.onKeyDown(keyCode, event);
            }
            return result;

    }

    @Override
    public void onClick(View view) {
        // The bind button does not dismiss; the dialog stays up until bindCallback reports
        // success.
        if (view == bindButton) {
            if (payBindCallback != null) {
                payBindCallback.gotoBindAccount();
            }
        } else if (view == closeImage) {
            dismiss();
            if (payBindCallback != null) {
                payBindCallback.closePage();
            }
        } else if (view == agreeCheckBox) {
            // Ticking stores the flag and the current time that starts the one-week window;
            // unticking clears only the flag, which alone makes showBindHint show the hint again.
            if (agreeCheckBox.isChecked()) {
                SharedPreferencesUtil.saveValueTOFile(getContext(),
                        "pay_bind_checkbox_key", true, "pay_bind_checkbox_filename");
                SharedPreferencesUtil.saveValueTOFile(getContext(),
                        "a_week_key", System.currentTimeMillis(), "a_week_filename");
            } else {
                SharedPreferencesUtil.saveValueTOFile(getContext(),
                        "pay_bind_checkbox_key", false, "pay_bind_checkbox_filename");
            }
        }

    }

    protected void setPayBindCallback(PayBindCallback payBindCallback) {
        this.payBindCallback = payBindCallback;
    }

    /**
     * Success shows a toast, notifies WebUtil, dismisses and calls closePage. Failure only shows a
     * message for the two bind error codes and leaves the dialog open; cancel does nothing.
     */
    HttpCallBack<MDKPersional> bindCallback = new HttpCallBack<MDKPersional>() {
        public void onBindSuccess(MDKPersional object,
                                  String... loadingMsg) {
            if (SDKKit.defaultkit().getContext() != null) {
                Toast.makeText(SDKKit.defaultkit().getContext(), "绑定成功", Toast.LENGTH_SHORT).show();
            }
            WebUtil.sendBindSuccess();
            BindAccountDialog.this.dismiss();
            if(payBindCallback != null){
                payBindCallback.closePage();
            }
        }
        @Override
        public void doFailure(Exception error, int errorCode) {
            // Other exception types and error codes produce no message.
            if (error != null && error instanceof MDKException) {
                MDKException mdk = (MDKException) error;
                int errCode = mdk.getErrorCode();
                if (errCode == MDKError.BIND_FAILED) {
                    Toast.makeText(SDKKit.defaultkit().getContext(), "绑定失败，该游客账号已被绑定", Toast.LENGTH_SHORT).show();
                } else if (errCode == MDKError.BIND_FAILED_1) {
                    Toast.makeText(SDKKit.defaultkit().getContext(), "绑定失败，星聊账号已绑定，请更换星聊账号", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void doCancel() {

        }

        @Override
        public void doSucess(MDKPersional obj, String... loadingMsg) {
            onBindSuccess(obj,loadingMsg);
        }
    };


}
