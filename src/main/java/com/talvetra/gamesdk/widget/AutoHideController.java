/*
 * Schedules the callback's hide animation 3000 ms after startAutoHide, on the main looper. Calling
 * start again, or restart, resets the delay, and stop cancels it.
 */
package com.talvetra.gamesdk.widget;

import android.content.Context;
import android.os.Handler;

/**
 * 悬浮窗一段时间无操作后自动隐藏：startAutoHide 后延迟在主线程调用 doHideAnimator()。
 */
public class AutoHideController {

    private static final long HIDE_DELAY = 3000;

    private final DropzoneCallback callback;
    private final Handler handler;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            callback.doHideAnimator();
        }
    };

    public AutoHideController(DropzoneCallback callback, Context context) {
        this.callback = callback;
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * 开始计时，已在计时则重新计时
     */
    public void startAutoHide() {
        // Removing first keeps at most one hide pending, so each call pushes the hide to 3000 ms
        // from now.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, HIDE_DELAY);
    }

    public void stopAutoHide() {
        handler.removeCallbacks(hideRunnable);
    }

    public void restartAutoHide() {
        stopAutoHide();
        startAutoHide();
    }
}
