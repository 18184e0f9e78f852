/*
 * Supplies pages to a ViewPager from a list of page descriptions added through addPage, each
 * holding a fragment class, its argument bundle and a title tag. getItem builds a fresh fragment
 * from the recorded class name and arguments, and getPageTitle returns the tag.
 */
package com.ua.velvabex.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MainAdapter extends FragmentPagerAdapter {

    private final ArrayList<PageInfo> mPages = new ArrayList<PageInfo>();

    private final Context mContext;
    
    public MainAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        mContext = activity;
    }
    
    /**
     * Pages can only be appended; notifyDataSetChanged makes the pager pick up the new count.
     */
    public void addPage(String tag, Class<? extends Fragment> cls, Bundle args) {
        PageInfo info = new PageInfo(tag, cls, args);
        mPages.add(info);
        notifyDataSetChanged();
    }
    @Override
    public Fragment getItem(int index) {
        PageInfo info = mPages.get(index);
        // Creates the fragment by reflection from its class name and hands it the stored bundle as
        // its arguments.
        return Fragment.instantiate(mContext, info.cls.getName(), info.args);
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return  mPages.get(position).tag;
    }
    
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
}
