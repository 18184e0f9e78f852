/*
 * Hosts a ListOfAccountFragment in the container of the shared expenses layout. The fragment is
 * seeded with the account id passed as an intent extra, and the action bar's up button behaves
 * like back.
 */
package com.ua.velvabex.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.ua.velvabex.R;
import com.ua.velvabex.activity.base.BaseActivity;
import com.ua.velvabex.fragment.ListOfAccountFragment;

public class AccountListActivity extends BaseActivity {

	/**
	 * Intent extra holding the account id to preselect; onCreate reads it with a default of 0 when
	 * it is absent.
	 */
	public static final String CURRENT_ACCOUNT_ID = "current_account_id";
	public static final String ACCOUNT_ID = "account_id";

	public final static int REQUEST_CODE = 107;
	public final static int RESULT_CODE = 107;
	public final static int REQUEST_CODE_ACC_TO = 108;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expenses);

		long accountId = getIntent().getLongExtra(CURRENT_ACCOUNT_ID, 0);
		replaceFragment(ListOfAccountFragment.newInstance(accountId), false, R.id.container);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.lbl_account);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
