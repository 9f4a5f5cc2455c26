/*
 * Plain holder for one suggested question, with its id, tag and title as strings that are set
 * after construction and returned unchanged by the getters.
 */
package com.talvetra.gamesdk.api;

/**
 * 推荐问题：OperateHttpManager.getQustion从/2/feedback/issue的data数组解析，客服反馈页展示
 */
public class MDKQuestion {

    private String id;
    private String tag;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
