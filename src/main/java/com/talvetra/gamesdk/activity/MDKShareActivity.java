/*
 * Shows one of two fragments under a pair of tabs. onCreate loads the layout by resource name,
 * lets FragmentProvider fill the fragments map, wires both tabs to this listener and shows index
 * 0. Each tab click then marks its own tab as selected and replaces the content container with the
 * fragment for that index.
 */
package com.talvetra.gamesdk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talvetra.gamesdk.fragment.BaseFragment;
import com.talvetra.gamesdk.fragment.FragmentProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享页：两个标签，各显示FragmentProvider提供的一个片段（0：FirstFragment，1：SecondFragment）
 */
public class MDKShareActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Keyed by tab index; showFragment expects keys 0 and 1 to be present once addFragment has
     * run.
     */
    private Map<Integer, BaseFragment> fragments = new HashMap<Integer, BaseFragment>();
    private View firstTab = null;
    private View secondTab = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "mdk_activity_share_tabs"));
        new FragmentProvider(fragments).addFragment();

        firstTab = findViewById(MResource.getIdByName(this, "id", "contact_tab_both"));
        secondTab = findViewById(MResource.getIdByName(this, "id", "contact_tab_group"));
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        showFragment(0);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the first tab selects index 1.
        showFragment(v == firstTab ? 0 : 1);
    }

    private void showFragment(int index) {
        firstTab.setSelected(index == 0);
        secondTab.setSelected(index == 1);
        getSupportFragmentManager().beginTransaction()
                .replace(MResource.getIdByName(this, "id", "pagertabcontent"), fragments.get(index))
                .commit();
    }
}
