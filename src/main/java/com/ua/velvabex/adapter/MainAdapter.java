/*
 * Keeps an ordered list of page descriptions for a pager and creates each page's fragment on
 * demand from its stored class and arguments. Removal, lookup and position search all match pages
 * by fragment class and stop at the first page of that class.
 */
package com.ua.velvabex.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MainAdapter extends FragmentPagerAdapter {
	
	/**
	 * Holds one page's title, fragment class and argument bundle, all fixed at creation.
	 */
	public static final class PageInfo {
		
		private final String tag;
		private final Class<? extends Fragment> cls;
		private final Bundle args;
		
		private PageInfo(String tag, Class<? extends Fragment> cls, Bundle args) {
			this.tag = tag;
			this.cls = cls;			
			this.args = args;
		}
	}
	
	private final ArrayList<PageInfo> mPages = new ArrayList<>();
	
	private final Context mContext;
	
	public MainAdapter(Context context, FragmentManager fragmentManager) {
		super(fragmentManager);
		mContext = context;
	}
	
	public void addPage(String title, Class<? extends Fragment> fragment, Bundle args) {
		PageInfo pageInfo = new PageInfo(title, fragment, args);
		mPages.add(pageInfo);
	}
	
	public void removePage(Class<? extends Fragment> fragment) {
		for (PageInfo pageInfo : mPages) {
			if (pageInfo.cls.equals(fragment)) {
				// Breaking right after the removal ends the for-each loop before its iterator sees
				// the changed list, which would otherwise throw ConcurrentModificationException.
				mPages.remove(pageInfo);
				break;
			}
		}
	}
	
	public boolean fragmentExists(Class<? extends Fragment> fragment) {
		boolean result = false;
		for (PageInfo pageInfo : mPages) {
			if (pageInfo.cls.equals(fragment)) {
				result = true;
				break;
			}			
		}
		return result;
	}
	
	public int getFragmentPosition(Class<? extends Fragment> fragment) {
		// Stays -1 when no page has that class, including when the list is empty.
		int result = -1;
		if (mPages.size() > 0) {
			for (int i = 0; i < mPages.size(); i++) {
				if (mPages.get(i).cls.equals(fragment)) {
					result = i;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public Fragment getItem(int position) {
		PageInfo pageInfo = mPages.get(position);
		// Builds a new fragment of the stored class with the stored bundle each time the pager
		// asks for this position.
		return Fragment.instantiate(mContext, pageInfo.cls.getName(), pageInfo.args);
	}

	@Override
	public int getCount() {
		return mPages.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return mPages.get(position).tag;
	}
}
