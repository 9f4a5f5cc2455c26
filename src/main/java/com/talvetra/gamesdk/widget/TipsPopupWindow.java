/*
 * Shows a welcome banner as a window added straight to the WindowManager with layout params the
 * caller supplies. startEnterAnimation adds the window and plays the scale-in animation. After
 * SHOW_TIME it plays the scale-out, then removes the window once that animation's duration has
 * passed. Both delayed steps go through one Handler bound to the main looper.
 */
package com.talvetra.gamesdk.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;

/**
 * 登录成功后的欢迎提示：通过WindowManager显示，放大出现，停留一会后缩小消失并移除。
 */
public class TipsPopupWindow {

    /**
     * Milliseconds from the start of the scale-in to the start of the scale-out, so the banner
     * stays about 2.5 s before its exit animation.
     */
    private static final long SHOW_TIME = 2500;

    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View rootView;
    private View toastLayout;
    private Handler handler;

    public TipsPopupWindow(Context context, String name, WindowManager.LayoutParams layoutParams) {
        this.context = context;
        this.layoutParams = layoutParams;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Binding to the main looper runs both delayed steps on the UI thread, even if the
        // constructor is called from another thread.
        this.handler = new Handler(context.getMainLooper());
        rootView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "mdk_toast_login"), null);
        toastLayout = rootView.findViewById(MResource.getIdByName(context, "id", "layout_toast"));
        TextView welcomeTv = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "txt_welcome"));
        // A null or empty name gives the bare greeting without the comma and name.
        welcomeTv.setText(name == null || name.length() == 0 ? "欢迎回来" : "欢迎回来，" + name);
    }

    /**
     * 显示并播放进入动画，SHOW_TIME 后播放退出动画并移除
     */
    public void startEnterAnimation() {
        windowManager.addView(rootView, layoutParams);
        toastLayout.startAnimation(AnimationUtils.loadAnimation(context,
                MResource.getIdByName(context, "anim", "mdk_scale_in")));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startExitAnimation();
            }
        }, SHOW_TIME);
    }

    private void startExitAnimation() {
        Animation out = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "mdk_scale_out"));
        // Fill-after keeps the view in its shrunken end state until the removal step runs, so it
        // does not snap back to full size for a frame.
        out.setFillAfter(true);
        toastLayout.startAnimation(out);
        // 退出动画结束后移除窗口
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                windowManager.removeView(rootView);
            }
        }, out.getDuration());
    }
}
