/*
 * Keeps the activity's content view as tall as the visible part of the window. The constructor
 * takes the first child of android.R.id.content and registers a layout listener on it. After each
 * global layout, possiblyResizeChildOfContent compares the visible height with the last one seen.
 * When it has changed, it sets the child's height and requests a new layout.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏窗口下软键盘弹出时不会自动缩小内容，这里监听布局变化，把内容区的高度调整为可见区域的高度，
 * 使WebView中的输入框不被键盘挡住。需在setContentView之后调用。
 */
public class WebViewFullScreenUtils {

    private View childOfContent;
    /**
     * Starts at 0, so the first layout pass always sets a height.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    public static void assistActivity(Activity activity) {
        // The listener it registers keeps the new instance reachable, so the caller stores no
        // reference.
        new WebViewFullScreenUtils(activity);
    }

    private WebViewFullScreenUtils(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // 可见区域比窗口矮了四分之一以上，认为是键盘弹出
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // Example: with a root of 1920 px and 1000 px visible, the difference is 920,
                // which is more than 480, so the height becomes 1000. With 1800 px visible, the
                // difference of 120 is too small and the height goes back to 1920.
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
