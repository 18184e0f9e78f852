/*
 * Shows account groups in an expandable list for choosing an account, with the current account id
 * passed to the adapter. A search box narrows the list by the typed text. newInstance puts the
 * current account id into the arguments, and initData reads it. On each query change, initData
 * builds a new group list and adapter from the database, and fillData attaches it. The footer
 * button opens a web page for adding an account, with the saved login in its address.
 */
package com.ua.velvabex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

import com.ua.velvabex.R;
import com.ua.velvabex.adapter.ChooseAccountListAdapter;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.model.balance.GroupInfo;
import com.ua.velvabex.utils.Utils;

import java.util.LinkedList;
import java.util.List;

public class ListOfAccountFragment extends BaseFragment {
	private ExpandableListView listView;
	private List<GroupInfo> groups;
	private ChooseAccountListAdapter adapter;
	private Button btnAddAccount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_list_of_categories, null);
		initView(view);
		// An empty pattern is the initial, unfiltered state. initView must run first, because
		// initData sets the listener on the button it creates.
		initData("");
		fillData();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.search_item, menu);
		MenuItem item = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) item.getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Every keystroke re-reads the groups and replaces the adapter. Returning false
				// leaves SearchView's default handling in place.
				initData(newText);
				fillData();
				return false;
			}
		});

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Expects the arguments set by newInstance. If the id key is missing, getLong returns 0.
	 */
	private void initData(String pattern) {
		groups = new LinkedList<GroupInfo>();
		Bundle arguments = getArguments();
		long currentAccountId = arguments.getLong("current_account_id");
		List<GroupInfo> withouthideList = DBAdapter.getInstance().getGroupInfoWitouthideList(
				true);
		groups.addAll(withouthideList);
		adapter = new ChooseAccountListAdapter(getActivity(), groups, currentAccountId, pattern);
		btnAddAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder url = new StringBuilder(getString(R.string.setting_url));
				// If no login is saved, an empty string goes into the link format.
				String login = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("LOGIN", "");
				url.append(getString(R.string.account_screen_add_new_account_link, login));

				Utils.sendEventLog("ADD_ACCOUNT");

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
				startActivity(intent);
			}
		});

	}

	private void fillData() {
		listView.setAdapter(adapter);
	}

	private void initView(View view) {
		listView = (ExpandableListView) view.findViewById(android.R.id.list);
		// The footer button is only created and added while the list has no footer, so the button
		// is never added twice.
		if (listView.getFooterViewsCount() == 0) {
			btnAddAccount = new Button(getActivity());
			btnAddAccount.setText(getString(R.string.account_screen_add_new_account));
			listView.addFooterView(btnAddAccount);
		}
	}

	public static Fragment newInstance(long accountId) {
		Fragment fragment = new ListOfAccountFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("current_account_id", accountId);
		fragment.setArguments(bundle);
		return fragment;
	}
}
