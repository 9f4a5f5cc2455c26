/*
 * Fills a map supplied by the caller and stored as given: addFragment clears it, then puts a
 * FirstFragment at key 0 and a SecondFragment at key 1.
 */
package com.talvetra.gamesdk.fragment;

import java.util.Map;

/**
 * 片段提供者
 */
public class FragmentProvider {

	private Map<Integer, BaseFragment> fragmentMap = null;

	/**
	 * 创建新的片段提供者实例
	 * 
	 * @param fragments
	 *            存放页面资源的集合容器
	 */
	public FragmentProvider(Map<Integer, BaseFragment> fragments) {
		this.fragmentMap = fragments;
	}

	public void addFragment() {
		fragmentMap.clear();
		fragmentMap.put(0, new FirstFragment());
		fragmentMap.put(1, new SecondFragment());
	}

}
