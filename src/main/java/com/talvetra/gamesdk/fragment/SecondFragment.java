/*
 * Gives BaseFragment the second share tab's layout, found by name through MResource at runtime; no
 * other setup is done.
 */
package com.talvetra.gamesdk.fragment;

import android.os.Bundle;

import com.talvetra.gamesdk.activity.MResource;

/**
 * 分享页第二个标签的片段，布局mdk_fragment_friend
 */
public class SecondFragment extends BaseFragment {

	@Override
	protected int getLayout() {
		return MResource.getIdByName(getActivity(), "layout", "mdk_fragment_friend");
	}

	@Override
	protected void onCreated(Bundle savedInstanceState) {
		// 布局内容为静态内容，无需初始化
	}

}
