package com.ua.velvabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a List whose rows are inflated from one layout; subclasses fill the rows in getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<T> mList;
    private final int mLayoutId;

    public BaseListAdapter(Context context, List<T> list, int layoutId) {
        mInflater = LayoutInflater.from(context);
        mList = list;
        mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected View getLayout() {
        return mInflater.inflate(mLayoutId, null);
    }
}
