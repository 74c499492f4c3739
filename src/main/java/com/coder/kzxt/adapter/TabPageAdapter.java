/*
 * Serves a fixed list of fragments to a ViewPager by position, with page count and order taken
 * straight from the list passed in.
 */
package com.coder.kzxt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager中的Fragment页面
 */
public class TabPageAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public TabPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
