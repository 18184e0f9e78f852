/*
 * Adapter that shows a list of menu strings, one TextView row per item. Each row position is
 * looked up in mVisiblePositions, which holds indexes into the data list. The constructor fills it
 * with 0..size-1, so at first every item is shown in its original order.
 */
package com.ua.velvabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ua.velvabex.R;

import java.util.ArrayList;

public class AppMenuAdapter extends BaseAdapter {
    /**
     * Maps each row position to an index in mMenuItems.
     */
    private final ArrayList<Integer> mVisiblePositions;
    private final LayoutInflater mInflater;
    private final ArrayList<String> mMenuItems;

    public AppMenuAdapter(Context context, ArrayList<String> data) {
        mInflater = LayoutInflater.from(context);
        mMenuItems = data;
        mVisiblePositions = new ArrayList<Integer>();


        for (int i = 0; i < data.size(); i++) {
            mVisiblePositions.add(i);
        }

    }

    @Override
    public int getCount() {
        return mVisiblePositions.size();
    }

    @Override
    public String getItem(int position) {
        return mMenuItems.get(mVisiblePositions.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's index in the data list, not its row position.
        return mVisiblePositions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.adapter_app_menu, parent, false);
        }
        // The cast requires adapter_app_menu to have a TextView as its root.
        TextView textView = (TextView)view;
        textView.setText(getItem(position));

        return view;
    }
}
