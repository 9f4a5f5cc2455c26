/*
 * Shows a two-button dialog that neither the back key nor an outside touch can close, so the user
 * must choose one of its buttons. Each show call inflates a fresh layout, builds a new Dialog on
 * the given context and sizes its window. A button click dismisses the dialog first and then calls
 * the matching RetainDialogListener method.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.MoMoLog;

class BindRetainDialog implements DialogInterface.OnKeyListener,View.OnClickListener{
    private Dialog dialog;
    private View view;
    private Context context;
    private Button anotherPayButton;
    private Button okButton;
    private RetainDialogListener listener;


    void show(Context context , RetainDialogListener singleClickListener){
        // A null argument is only logged. The fields keep any earlier values, and the views are
        // still built from this.context.
        if(singleClickListener == null || context == null){
            MoMoLog.e("参数不可为空");
        }else{
            listener = singleClickListener;
            this.context = context;
        }
        initViews();
        showDialog();
    }

    private void showDialog() {
        // A new Dialog is created on every show; any earlier one is not dismissed here.
        dialog = new Dialog(context,MResource.getIdByName(context,"style","mdk_update_dialog"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(this);
        adjustWindowSize(context);
        dialog.show();
    }
    private void adjustWindowSize(Context context) {
        // Only Activity contexts are resized; other contexts keep the theme's default window
        // width.
        if (context instanceof Activity) {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            if(SDKKit.isLandScape(context)){
                // Landscape uses 65% of the screen width, for example 1920 px gives 1248. Portrait
                // uses 80%, for example 1080 px gives 864. The casts truncate fractions.
                layoutParams.width = (int) (outMetrics.widthPixels * 0.65);
            }else{
                layoutParams.width = (int) (outMetrics.widthPixels * 0.8);
            }
            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    private void initViews() {
        view = LayoutInflater.from(context).inflate(MResource.getIdByName(context,"layout","api_pay_retain"), null);
        anotherPayButton = (Button)view.findViewById(MResource.getIdByName(context,"id","btn_rt_anotherPay"));
        okButton = (Button)view.findViewById(MResource.getIdByName(context,"id","btn_rt_ok"));
        anotherPayButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Consuming the back key means only the two buttons can close the dialog.
            return true;
        }
        return false;
    }

    private void dismissDialog(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if(listener != null){
            if(v == anotherPayButton){
               // Dismissing before the callback lets the listener finish the page or show other UI
               // with this dialog already gone. onConfirm is called with no params.
               dismissDialog();
               listener.onAnotherPay();
            }else if(v == okButton){
               dismissDialog();
               listener.onConfirm();
            }
        }else{
            // Without a listener, clicks neither dismiss the dialog nor report anything, so it
            // stays on screen.
            MoMoLog.i("监听器为空，不做任何处理");
        }
    }
}
