/*
 * Shows the categories of one type, passed in the fragment arguments, in an expandable list sorted
 * by name and filtered by the search box, with an "add category" button in the list footer.
 * initData reloads categories from the database, filters and sorts them, and builds a new adapter.
 * fillData then attaches that adapter to the list. The two are always called together: on view
 * creation, on every search-text change, and after a new category is sent. Adding a category needs
 * a network connection and either premium or room under the category limit; otherwise the user
 * gets a toast or the premium screen.
 */
package com.ua.velvabex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ua.velvabex.App;
import com.ua.velvabex.R;
import com.ua.velvabex.adapter.ChooseCategoryListAdapter;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.interfaces.IOpenPremiumScreen;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.utils.NetworkManager;
import com.ua.velvabex.utils.ServiceManager;
import com.ua.velvabex.utils.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ListOfCategoryFragment extends BaseFragment {
	private ExpandableListView listView;
	/**
	 * Replaced with a new list on each initData call rather than cleared, so each adapter keeps
	 * the list it was built with.
	 */
	private List<Category> categories;
	private ChooseCategoryListAdapter adapter;
	private Button addCategory;
	private IOpenPremiumScreen iOpenPremiumScreen;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host activity implements
		// IOpenPremiumScreen.
		this.iOpenPremiumScreen = ((IOpenPremiumScreen)activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list_of_categories, null);
		// initView must run before fillData, which uses listView.
		initView(rootView);
		initData("");
		fillData();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu is not called and no search item
		// appears.
		setHasOptionsMenu( true );
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.search_item, menu);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String s) {
				// Returning false leaves submit handling to the SearchView default.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				// Each keystroke re-queries the database and swaps in a new adapter.
				initData(s);
				fillData();
				return false;
			}
		});

		super.onCreateOptionsMenu( menu, inflater );
	}

	private void initData(String filterText) {
		categories = new LinkedList<>();

		// Relies on arguments set by newInstance; with no arguments getArguments() is null and
		// this throws.
		int type = getArguments().getInt("type");
		long currentId = getArguments().getLong("current_id");
		List<Category> data = DBAdapter.getInstance().getCategoriesByType(type, false);
		// An empty or null filter keeps every category; otherwise it matches a case-insensitive
		// substring, e.g. "ca" matches "Car" and "Vacation".
		if (TextUtils.isEmpty(filterText)) {
			categories.addAll(data);
		} else {
			for (Category category : data) {
				if (category.getFullName().toLowerCase().contains(filterText.toLowerCase())) {
					categories.add(category);
				}
			}
		}
		Collections.sort(categories, new Comparator<Category>() {
			@Override
			public int compare(Category o1, Category o2) {
				// Puts empty names before non-empty ones: o1 empty, o2 "Food" gives
				// Boolean.compare(false, true), a negative value, so o1 sorts first; two empty
				// names compare equal.
				if (TextUtils.isEmpty(o1.getFullName()) || TextUtils.isEmpty(o2.getFullName())) {
					return Boolean.compare(TextUtils.isEmpty(o2.getFullName()), TextUtils.isEmpty(o1.getFullName()));
				}
				// Both names present: case-insensitive order, so "apple" sorts before "Banana".
				return o1.getFullName().compareToIgnoreCase(o2.getFullName());
			}
		});
		adapter = new ChooseCategoryListAdapter(getActivity(), categories, currentId);
	}
	
	private void fillData() {
		listView.setAdapter(adapter);
	}
	
	private void initView(View rootView) {
		listView = (ExpandableListView)rootView.findViewById(android.R.id.list);
		// Adds the footer only when the list has none, so the button is never added twice.
		if (listView.getFooterViewsCount() == 0) {
			addCategory = new Button(getActivity());
			addCategory.setText(getString(R.string.add_new_category));
			addCategory.setOnClickListener(mAddCategoryClickListener);
			listView.addFooterView(addCategory);
		}
	}
	
	/**
	 * Stores type and currentId under the same keys that initData reads back.
	 */
	public static Fragment newInstance(int type, long currentId) {
		ListOfCategoryFragment fragment = new ListOfCategoryFragment();
		Bundle data = new Bundle();
		data.putInt("type", type);
		data.putLong("current_id", currentId);
		fragment.setArguments(data);
		return fragment;
	}

	private final View.OnClickListener mAddCategoryClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final Context mContext = getActivity(); 
			// When offline, only an event is logged and a toast shown; no dialog opens.
			if (NetworkManager .isNetworkOnline(mContext)) {
				if (checkCategoryAvaliable()) {
					Utils.sendEventLog("ADD_CATEGORY_PRESS_IN_ONLINE_MODE");
					final EditText input = new EditText(mContext);
					new AlertDialog.Builder(mContext).setTitle(getString(R.string.dlg_add_category_title)).setMessage(getString(R.string.dlg_add_category_message)).setView(input).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String txt = input.getText().toString();
							// TextUtils.isEmpty only checks length, so a name made only of spaces
							// is accepted.
							if (TextUtils.isEmpty(txt)) {
								Toast.makeText(mContext, getString(R.string.category_name_empty), Toast.LENGTH_SHORT).show();
							} else {
								// The typed text is the only user input; the other constructor
								// values are fixed constants.
								Category category = new Category(0, Transaction.TransactionType.EXPENSE, txt, false, false, 0);
								Utils.sendEventLog("ADD_CATEGORY_SYNC");
								ServiceManager.sendAddCategoryMessage(mContext, category);
								// Reloads with an empty filter, so the full list is shown even if
								// a search query was active.
								initData("");
								fillData();
							}
						}
					}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					}).show();
				} else {
					openPremiumScreen();
				}
			} else {
				Utils.sendEventLog("ADD_CATEGORY_PRESS_IN_OFFLINE_MODE");
				Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
			}
		}
	};

	// Without premium, at most 10 categories of types 1 and 3 together are allowed.
	private boolean checkCategoryAvaliable() {
		int categories = DBAdapter.getInstance().getCategoriesByType(1, false).size();
		categories += DBAdapter.getInstance().getCategoriesByType(3, false).size();
		return (App.dataManager.isPremium() || categories < 10);
	}

	private void openPremiumScreen() {
		// Null only before onAttach has run.
		if(iOpenPremiumScreen != null) {
			iOpenPremiumScreen.openPremiumScreen();
		}
	}
}
