/*
 * Gives BaseFragment the first share tab's layout, found by name through MResource at runtime; no
 * other setup is done.
 */
package com.talvetra.gamesdk.fragment;

import android.os.Bundle;

import com.talvetra.gamesdk.activity.MResource;

/**
 * 分享页第一个标签的片段，布局mdk_fragment
 */
public class FirstFragment extends BaseFragment {

	@Override
	protected int getLayout() {
		return MResource.getIdByName(getActivity(), "layout", "mdk_fragment");
	}

	@Override
	protected void onCreated(Bundle savedInstanceState) {
		// 布局内容为静态内容，无需初始化
	}

}
