/*
 * Implemented by the floating view; AutoHideController calls doHideAnimator on the main thread.
 */
package com.talvetra.gamesdk.widget;

/**
 * 悬浮窗（FlowView）对外的回调：自动隐藏和红点显示。红点开关值 2 为显示，1 为不显示。
 */
public interface DropzoneCallback {

    /**
     * 播放隐藏到屏幕边缘的动画
     */
    void doHideAnimator();

    void showRedPoint(int feedBack, int msgCenter, int jifenMall);
}
