/*
 * Builds a two-level list for picking a category, and returns the chosen category id to the
 * calling activity as a result before finishing it. The constructor first makes one group per
 * pinned category, under a key counting down from fav, and then one group per distinct category
 * id, so favourite groups come first in keys. A group holding one category reports no children and
 * is picked by clicking its header. A group holding several categories that share an id expands to
 * show them. Positions index keys, and names and children are then looked up by key, so keys,
 * valuesGroup and values must be filled together.
 */
package com.ua.velvabex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ua.velvabex.R;
import com.ua.velvabex.activity.CategoryListActivity;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ChooseCategoryListAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater mInflater;
	/**
	 * Group key to the categories in that group. A favourite key holds one pinned category, and an
	 * id key holds every category with that id, in list order.
	 */
	private final HashMap<Long, List<Category>> values = new HashMap<>();
	/**
	 * Group order by position. LinkedList.get walks the list, so each position lookup is linear in
	 * the number of groups.
	 */
	private final List<Long> keys;
	/**
	 * Group key to the label shown on the group row. Its size is what getGroupCount reports, so it
	 * must gain an entry exactly when keys does.
	 */
	private HashMap<Long, String> valuesGroup = new HashMap<>();
	private HashMap<Long, Category> hashCategories = new HashMap<>();
	private Activity activity;

	private final long currentId;

	/**
	 * Start of the favourite key range: getGroupView treats every key at or below this value as a
	 * favourite group.
	 */
	private final long fav = -102;
	/**
	 * Maps each favourite-range key back to a real category id. It is recorded for every category,
	 * pinned or not, so a click on a favourite group can report the real id.
	 */
	private HashMap<Long, Long> categoryIdByFavKey = new HashMap<>();


	public ChooseCategoryListAdapter(Activity activity, List<Category> categoriesList, long currentId) {
		this.activity = activity;
		this.currentId = currentId;

		keys = new LinkedList<>();
		mInflater = LayoutInflater.from(activity);

		// every category gets its own key at or below fav; pinned ones become favourite groups
		long favKey = fav;
		for (Category c : categoriesList) {
			if (c.isPinned()) {
				List<Category> fav_categories = values.get(favKey);
				if (fav_categories == null) {
					fav_categories = new ArrayList<>();
					values.put(favKey, fav_categories);

					if (!valuesGroup.containsKey(favKey)) {
						valuesGroup.put(favKey, c.getFullName());
						keys.add(favKey);
					}
				}
				fav_categories.add(c);

				hashCategories.put(c.getId(), c);
			}
			categoryIdByFavKey.put(favKey, c.getId());
			// Decrementing for every category, not only pinned ones, keeps the keys unique. With A
			// (id 5, pinned) and B (id 7), A gets group -102, B's slot -103 maps to 7 but makes no
			// group, and favKey ends at -104.
			--favKey;
		}
		// This second pass adds one group per category id after the favourites, so in the example
		// above keys become [-102, 5, 7]. A pinned category therefore appears twice: once as a
		// favourite and once under its own id.
		for (Category c : categoriesList) {
			long categoryId = c.getId();
			List<Category> group = values.get(categoryId);
			if (group == null) {
				group = new ArrayList<>();
				values.put(categoryId, group);

				if (!valuesGroup.containsKey(categoryId)) {
					valuesGroup.put(categoryId, c.getFullName());
					keys.add(categoryId);
				}
			}
			// A repeated id appends to the existing group instead of adding a new key, which makes
			// that group expandable.
			group.add(c);

			hashCategories.put(c.getId(),c);
		}
	}




	@Override
	public Category getChild(int groupPosition, int childPosition) {
		return values.get(getGroup(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		ChildHolder holder;
		View row = convertView;
		if (row == null) {
			holder = new ChildHolder();

			row = mInflater.inflate(R.layout.item_child_category_list, parent, false);
			holder.categoryName = (TextView) row.findViewById(android.R.id.text1);
			row.setTag(holder);
		} else {
			holder = (ChildHolder) row.getTag();
		}

		final Category c = getChild(groupPosition, childPosition);

		if (c.isPinned()) {
			holder.categoryName.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.star_off, 0);
		} else {
			holder.categoryName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		holder.categoryName.setText(c.getFullName());

		// Choosing a child sends that child's own id back under CategoryListActivity.CATEGORY_ID
		// with RESULT_CODE and closes the activity.
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long category_id = c.getId();
				Intent intent = new Intent();
				intent.putExtra(CategoryListActivity.CATEGORY_ID, category_id);
				activity.setResult(CategoryListActivity.RESULT_CODE, intent);
				activity.finish();
			}
		});

		// Highlights the row whose category id equals the currentId passed to the constructor.
		boolean selected = c.getId() == currentId;
		holder.categoryName.setSelected(selected);

		return row;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with exactly one category is shown as a leaf with no children, so its header
		// click picks the category instead of expanding.
		if (values.get(getGroup(groupPosition)).size() == 1) {
			return 0;
		} else {
			return values.get(getGroup(groupPosition)).size();
		}
	}

	@Override
	public Long getGroup(int groupPosition) {
		return keys.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return valuesGroup.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			final ViewGroup parent) {

		GroupHolder holder;
		View row = convertView;
		if (row == null) {
			holder = new GroupHolder();

			row = mInflater.inflate(R.layout.item_category_list, parent, false);
			holder.groupView = (TextView) row.findViewById(android.R.id.text1);
			row.setTag(holder);
		} else {
			holder = (GroupHolder) row.getTag();
		}

		String categoryName = valuesGroup.get(getGroup(groupPosition));
		holder.groupView.setText(categoryName);

		// Favourite groups get bold text and a star, while ordinary groups get a star only when
		// their category is pinned. Every branch sets both typeface and drawable, so a recycled
		// row keeps no stale style.
		if (getGroup(groupPosition) <= fav) {
			holder.groupView.setTypeface(Typeface.DEFAULT_BOLD);
			holder.groupView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.star_off, 0);
		} else {
			holder.groupView.setTypeface(Typeface.DEFAULT);
			if(hashCategories.get(getGroup(groupPosition))!=null && hashCategories.get(getGroup(groupPosition)).isPinned()){
				holder.groupView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.star_off, 0);
			}else{
				holder.groupView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}


		}

		// The listener reads the position back from this tag, which is reset on each bind, so a
		// recycled row acts on the group it currently shows.
		holder.groupView.setTag(groupPosition);
		holder.groupView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int groupPosition = (Integer) v.getTag();
				if (getChildrenCount(groupPosition) == 0) {
					// For a favourite key such as -102, the map yields the pinned category's real
					// id (5 in the constructor example). Keys absent from the map are already
					// category ids.
					long id = keys.get(groupPosition);
					if(categoryIdByFavKey.containsKey(id)){
						id = categoryIdByFavKey.get(id);
					}
					Utils.sendGAEvent("Category", "Click", String.valueOf(id));

					Intent intent = new Intent();
					intent.putExtra(CategoryListActivity.CATEGORY_ID, id);
					activity.setResult(CategoryListActivity.RESULT_CODE, intent);
					activity.finish();
				} else {
					// Groups with several categories toggle expansion on the ExpandableListView
					// passed in as parent.
					ExpandableListView elv = (ExpandableListView) parent;
					if (elv.isGroupExpanded(groupPosition)) {
						elv.collapseGroup(groupPosition);
					} else {
						elv.expandGroup(groupPosition);
					}
				}
			}
		});

		// getGroup returns a Long, which is unboxed here and compared with currentId by value, not
		// by reference.
		boolean selected = getGroup(groupPosition) == currentId;
		holder.groupView.setSelected(selected);

		return row;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private static class GroupHolder {
		TextView groupView;
	}

	private static class ChildHolder {
		TextView categoryName;
	}

}
