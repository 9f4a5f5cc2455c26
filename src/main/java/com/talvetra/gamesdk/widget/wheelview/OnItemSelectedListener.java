/*
 * Receives the index that WheelView settles on after a user scroll.
 */
package com.talvetra.gamesdk.widget.wheelview;

/**
 * 滚轮停止滚动后选中某一项时回调
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
