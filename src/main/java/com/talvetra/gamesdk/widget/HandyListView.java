/*
 * Tracks whether the list is moving through its own scroll listener, and exposes that together
 * with a load policy for image loading to read. The policy field starts as Anytime.
 */
package com.talvetra.gamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 记录滚动状态的ListView，图片加载（ImageLoader）按 getLoadPolicy() 和 isScrolling() 决定是否加载。
 */
public class HandyListView extends ListView {

    /**
     * Anytime：随时加载；Easy：滚动时只读本地缓存；Idle：停止滚动后才加载
     */
    public enum DataLoadPolicy {
        Anytime, Easy, Idle
    }

    private DataLoadPolicy loadPolicy = DataLoadPolicy.Anytime;
    private boolean scrolling = false;

    public HandyListView(Context context) {
        super(context);
        init();
    }

    public HandyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HandyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // ListView keeps a single scroll listener, so another setOnScrollListener call replaces
        // this one and isScrolling stops changing.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Touch scrolling and flinging both count as scrolling; only the idle state clears
                // the flag.
                scrolling = scrollState != SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public DataLoadPolicy getLoadPolicy() {
        return loadPolicy;
    }

    public boolean isScrolling() {
        return scrolling;
    }
}
