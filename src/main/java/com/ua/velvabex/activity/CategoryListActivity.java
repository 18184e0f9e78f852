/*
 * Shows ListOfCategoryFragment for the category type and current id passed as intent extras, with
 * an up button that acts as back. When the fragment asks for the premium screen, the activity
 * finishes with RESULT_CODE_PREMIUM as its result code.
 */
package com.ua.velvabex.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.ua.velvabex.R;
import com.ua.velvabex.activity.base.BaseActivity;
import com.ua.velvabex.fragment.ListOfCategoryFragment;
import com.ua.velvabex.interfaces.IOpenPremiumScreen;

public class CategoryListActivity extends BaseActivity implements IOpenPremiumScreen {

	public final static int REQUEST_CODE = 106;
	public final static int RESULT_CODE = 107;

	/**
	 * RESULT_CODE_PREMIUM (108) differs from RESULT_CODE (107), so a caller can tell the premium
	 * exit apart from other results.
	 */
	public final static int RESULT_CODE_PREMIUM = 108;

	public static final String CATEGORY_ID = "category_id";
	public static final String CURRENT_ID = "current_id";
	public static final String TYPE = "type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expenses);

		// Missing extras default to type 0 and id 0.
		int type = getIntent().getIntExtra(TYPE, 0);
		long currentID = getIntent().getLongExtra(CURRENT_ID, 0);
		replaceFragment(ListOfCategoryFragment.newInstance(type, currentID), false, R.id.container);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.dialog_title_category);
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

	@Override
	public void openPremiumScreen() {
		setResult(RESULT_CODE_PREMIUM);
		finish();
	}

}
