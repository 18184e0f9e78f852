/*
 * Shows one category's transactions by placing an ExpensesFragment into the activity_expenses
 * container, passing on the category id and name that the starting intent carries under
 * CATEGORY_ID and CATEGORY_NAME.
 */
package com.ua.velvabex.activity;

import android.os.Bundle;

import com.ua.velvabex.R;
import com.ua.velvabex.activity.base.BaseActivity;
import com.ua.velvabex.fragment.ExpensesFragment;

/**
 * This month's transactions of one category (opened from ExpensesDialogFragment).
 */
public class ExpensesByMonthActivity extends BaseActivity {

	public static final String CATEGORY_ID = "category_id";
	public static final String CATEGORY_NAME = "category_name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expenses);

		// Without the extra the id falls back to 0, while a missing name arrives as null.
		int categoryId = getIntent().getIntExtra(CATEGORY_ID, 0);
		String categoryName = getIntent().getStringExtra(CATEGORY_NAME);
		replaceFragment(ExpensesFragment.newInstance(categoryId, categoryName), false, R.id.container);
	}
}
