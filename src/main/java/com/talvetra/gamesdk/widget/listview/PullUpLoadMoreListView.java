/*
 * ListView that asks for more data when scrolling stops with the last row in view. It is its own
 * scroll listener. isLoading is set when a load starts and blocks further requests until the
 * caller calls loadComplete. The optional footer from initFooterView shows its progress and text
 * only while loading, and showFooter does nothing before that footer exists.
 */
package com.talvetra.gamesdk.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talvetra.gamesdk.activity.MResource;

/**
 * 上拉加载更多的ListView：滚动停止在最后一项时回调 ILoadListener.onLoad()，加载完成后由调用者
 * 调 loadComplete()。initFooterView() 之后加载期间在底部显示“正在加载”。
 */
public class PullUpLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface ILoadListener {
        void onLoad();
    }

    private ILoadListener loadListener;
    private View footerView;
    private View footerProgress;
    private View footerText;
    private boolean isLoading = false;

    public PullUpLoadMoreListView(Context context) {
        super(context);
        // Every constructor registers the list itself, and a ListView holds only one scroll
        // listener, so setting another one from outside turns load-more off.
        setOnScrollListener(this);
    }

    public PullUpLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public PullUpLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    public void setLoadMoreListener(ILoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * 添加底部加载布局（不可点击），平时隐藏
     */
    public void initFooterView() {
        Context context = getContext();
        footerView = LayoutInflater.from(context).inflate(
                MResource.getIdByName(context, "layout", "mdk_listview_footer_layout"), this, false);
        footerProgress = footerView.findViewById(MResource.getIdByName(context, "id", "pull_to_refresh_load_progress"));
        footerText = footerView.findViewById(MResource.getIdByName(context, "id", "pull_to_refresh_loadmore_text"));
        // Matches the footer to the current state, so calling this during a load shows the loading
        // row at once.
        showFooter(isLoading);
        // Passing false for selectable keeps the footer from being clicked or selected.
        addFooterView(footerView, null, false);
    }

    public void loadComplete() {
        // Must be called after each onLoad, whether it succeeds or fails, or isLoading stays true
        // and no further load is ever requested.
        isLoading = false;
        showFooter(false);
    }

    private void showFooter(boolean show) {
        if (footerView != null) {
            int visibility = show ? View.VISIBLE : View.GONE;
            // Only the inner views are hidden, and the footer row itself stays in the list.
            footerProgress.setVisibility(visibility);
            footerText.setVisibility(visibility);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes footer views, so once the footer is added the trigger is the footer
        // coming into view: 20 rows plus the footer give a count of 21, which needs last visible
        // position 20.
        if (scrollState == SCROLL_STATE_IDLE && !isLoading && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            // Set before calling the listener, so a loadComplete made synchronously inside onLoad
            // is not overwritten afterwards.
            isLoading = true;
            showFooter(true);
            if (loadListener != null) {
                loadListener.onLoad();
            }
        }
    }

    /**
     * Required by the interface; only the idle state change is used.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
