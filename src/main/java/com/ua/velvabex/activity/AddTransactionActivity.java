/*
 * Lets the user enter a transaction of one of three kinds, chosen from an action-bar drop-down
 * list that swaps the matching fragment into the container. Before each swap, the transaction in
 * progress is pulled from the current fragment through OnGetTransaction. It is then handed to the
 * new fragment as a serialized argument, so entered data carries across type changes. On first
 * creation a transaction passed in the intent preselects its type. The activity also logs
 * page-view events and, on pause, flags the lock screen when it was opened from the pin dialog.
 */
package com.ua.velvabex.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import com.ua.velvabex.R;
import com.ua.velvabex.activity.base.BaseActivity;
import com.ua.velvabex.fragment.add.TransactionExpenseFragment;
import com.ua.velvabex.fragment.add.TransactionIncomeFragment;
import com.ua.velvabex.fragment.add.TransactionTransferFragment;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.utils.SharedPreferanceHelper;
import com.ua.velvabex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddTransactionActivity extends BaseActivity {

	/**
	 * Implemented by the transaction fragments so the activity can collect their current form
	 * state; the navigation handler passes false for isSaved.
	 */
	public interface OnGetTransaction {

		Transaction getTransaction(boolean isSaved);

	}

	public static String OPEN_FROM_NOTIFICATION = "is_from_totification";
	public static String OPEN_FROM_PIN_DIALOG = "is_from_pin_dialog";

	/**
	 * Latest transaction carried between fragments; set from the intent on first creation and
	 * refreshed from the outgoing fragment on each navigation change.
	 */
	private Transaction mTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_transaction_activity);
		getActionBar().setHomeButtonEnabled(false);
		if (getIntent().getBooleanExtra(OPEN_FROM_NOTIFICATION, false)) {
            Utils.sendEventLog("TRANSACTION_ADD_VIEW_FROMREMINDER");
		}
		initUI(savedInstanceState);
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

	/**
	 * When the pause is not a finish, a pin lock is stored and the screen was opened from the pin
	 * dialog, preferences record that the lock screen should be shown.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (!isFinishing()) {
			if (SharedPreferanceHelper.readPinLock(this) != null) {
				if (getIntent().getBooleanExtra(OPEN_FROM_PIN_DIALOG, false)) {

					SharedPreferanceHelper.setLockScreenShow(this, true);
				}
			}
		}
	}

	private void initUI(Bundle savedInstanceState) {
		// The item order fixes the position mapping used by the navigation switch: 0 expense, 1
		// transfer, 2 income.
		List<CharSequence> listNavigation = new ArrayList<CharSequence>();
		listNavigation.add(getString(R.string.add_transaction_type_outcome));
		listNavigation.add(getString(R.string.add_transaction_type_transfer));
		listNavigation.add(getString(R.string.add_transaction_type_income));
		ArrayAdapter<CharSequence> listNavigationAdapter = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item, listNavigation);
		listNavigationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Transaction tmpTransaction = null;
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getActionBar().setListNavigationCallbacks(listNavigationAdapter, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {

				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
				if (fragment != null && fragment instanceof OnGetTransaction) {
					mTransaction = ((OnGetTransaction) fragment).getTransaction(false);
				}

				// A fresh bundle is built per switch; when no transaction exists yet, the new
				// fragment gets empty arguments.
				Bundle bundle = new Bundle();
				if (mTransaction != null) {
					bundle.putSerializable("TRANSACTION", mTransaction);
				}

				// 1 = expense, 2 = transfer, 3 = income (same order as the navigation list)
				switch (itemPosition + 1) {
				case Transaction.TransactionType.EXPENSE:
					TransactionExpenseFragment transactionExpenseFragment = new TransactionExpenseFragment();
					transactionExpenseFragment.setArguments(bundle);
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragmentContainer, transactionExpenseFragment).commitAllowingStateLoss();
					break;

				case Transaction.TransactionType.INCOME:
					TransactionIncomeFragment transactionIncomeFragment = new TransactionIncomeFragment();
					transactionIncomeFragment.setArguments(bundle);
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragmentContainer, transactionIncomeFragment).commitAllowingStateLoss();
					break;

				case Transaction.TransactionType.TRANSFER:
					TransactionTransferFragment transactionTransferFragment = new TransactionTransferFragment();
					transactionTransferFragment.setArguments(bundle);
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragmentContainer, transactionTransferFragment).commitAllowingStateLoss();
					break;
				}

				// Returning false reports the navigation event as not handled to the action bar.
				return false;
			}
		});

		// Only on first creation is the intent transaction applied; its type minus one gives the
		// list position, e.g. type 2 (transfer) selects position 1.
		if (savedInstanceState == null) {
			tmpTransaction = (Transaction) getIntent().getSerializableExtra("TRANSACTION");
			if (tmpTransaction != null) {
				mTransaction = tmpTransaction;
				getActionBar().setSelectedNavigationItem(tmpTransaction.getType() - 1);
			}

		}
        Utils.sendEventLog("TRANSACTION_ADD_PAGE_VIEW");
	}
}
