/*
 * Opens a balance-actualize flow for the default account, or for the first account in sorted order
 * if no default is found. onCreate loads groups, attaches each group's accounts and each account's
 * currency list, then takes the first currency's balance. It then shows either the actualize
 * dialog directly or, when the intent asks for it, an AreYouSureDialogFragment first. It finishes
 * at once when there are no groups or accounts, and in every case cancels the reminder
 * notification. The dialog callbacks close the activity on ok or open the actualize dialog on no.
 */
package com.ua.velvabex.activity;

import android.app.NotificationManager;
import android.os.Bundle;

import com.ua.velvabex.R;
import com.ua.velvabex.activity.base.BaseActivity;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.dialog.ActualizeDialogFragment;
import com.ua.velvabex.dialog.AreYouSureDialogFragment;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.balance.CurrencyInfo;
import com.ua.velvabex.model.balance.GroupInfo;
import com.ua.velvabex.remember.VelvaBexRememberSchedulingService;
import com.ua.velvabex.utils.DoubleUtils;
import com.ua.velvabex.utils.SharedPreferanceHelper;
import com.ua.velvabex.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActualizeActivity extends BaseActivity implements AreYouSureDialogFragment.AreYouSureInterface {

	/**
	 * Intent extra key; when true, onCreate asks for confirmation through AreYouSureDialogFragment
	 * before showing the actualize dialog.
	 */
	public final static String isDisplayAreYouSure = "isAreYouSure";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actualize_dialog);

		// Each group's accounts and each account's currency list are loaded and attached, and all
		// accounts are pooled into one list so the default account can be looked up across groups.
		List<GroupInfo> listGroup = DBAdapter.getInstance().getGroupInfoWitouthideList(false);
        if (listGroup!=null && listGroup.size() > 0) {
        	List<AccountInfo> accountInfoList = new ArrayList<>();
        	for (GroupInfo groupInfo : listGroup) {
        		List<AccountInfo> groupAccounts = DBAdapter.getInstance().getAccountInfoList(groupInfo);
        		groupInfo.setAccountInfoList(groupAccounts);
        		for(AccountInfo info :groupAccounts){
            		info.setListCurrencyInfo(DBAdapter.getInstance().getCurrencyInfoList(info));       			
        		}
        		accountInfoList.addAll(groupAccounts);
        	}
        	if(!accountInfoList.isEmpty()){
                boolean isAreYouSure = getIntent().getBooleanExtra(isDisplayAreYouSure, false);
        		int currentAccountId = SharedPreferanceHelper.getDefaultAccount(getApplication());
                // Sorting happens before the lookup, so when the stored default id is not found,
                // the fallback at index 0 is the first account in sorted order.
                Collections.sort(accountInfoList);
                AccountInfo accountInfo = Utils.findAccount(accountInfoList, currentAccountId);

                if (accountInfo == null) {
                    accountInfo = accountInfoList.get(0);
                }
                CurrencyInfo currencyInfo = DBAdapter.getInstance().getCurrencyInfoList(accountInfo).get(0);

                if (isAreYouSure) {

                    // The name stays empty when no default account is stored (id not above 0), so
                    // the message is then formatted with a blank account name.
                    String accountName = "";
                    currentAccountId = SharedPreferanceHelper.getDefaultAccount(getApplication());
                    if (currentAccountId > 0) {
                        // Re-reads accounts through getAllAccounts rather than the grouped list;
                        // if the default id is not among them, the account chosen above is kept.
                        accountInfoList = DBAdapter.getInstance().getAllAccounts(true,false);
                        Collections.sort(accountInfoList);
                        AccountInfo defaultAccount = Utils.findAccount(accountInfoList, currentAccountId);
                        if (defaultAccount != null) {
                            accountInfo = defaultAccount;
                        }
                        accountName = accountInfo.getName();
                    }

                    currencyInfo = DBAdapter.getInstance().getCurrencyInfoList(accountInfo).get(0);
                    // Format arguments are the account name, the balance formatted by DoubleUtils,
                    // and the CurrencyInfo object itself.
                    String message = getString(R.string.notification_msg_do_you_have, accountName, DoubleUtils
                            .convertDoubleToString(currencyInfo.getBalance()), currencyInfo);
                    AreYouSureDialogFragment.newInstance(this,message).show(getSupportFragmentManager(), "fragment_edit_name");
                } else {
                    ActualizeDialogFragment.newInstance(accountInfo.getId(), currencyInfo.getBalance(), currencyInfo.getId(),
                            true).show(getSupportFragmentManager(), "fragment_edit_name");
                }
        	}else{
        		// Groups exist but hold no accounts, so there is nothing to actualize and the
        		// activity closes without a dialog.
        		finish();
        	}
        } else {
            finish();
        }


		// Reached after both branches, including those that called finish, so the reminder
		// notification is dismissed whenever this screen is created.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// id of the "actualize balance" notification
		notificationManager.cancel(VelvaBexRememberSchedulingService.NOTIFICATION_ID);

	}

	@Override
	public void okDialog() {
		finish();
	}

	/**
	 * Called when the user declines the confirmation: repeats the default-account lookup (stored
	 * id, else first sorted account) and opens the actualize dialog with that account's first
	 * currency balance and id.
	 */
	@Override
	public void noDialog() {
		int currentAccountId = SharedPreferanceHelper.getDefaultAccount(getApplication());
        List<AccountInfo> accountInfoList = DBAdapter.getInstance().getAllAccounts(true,false);
        Collections.sort(accountInfoList);
        AccountInfo accountInfo = Utils.findAccount(accountInfoList, currentAccountId);
        if (accountInfo == null) {
            accountInfo = accountInfoList.get(0);
        }
        CurrencyInfo currencyInfo = DBAdapter.getInstance().getCurrencyInfoList(accountInfo).get(0);
        ActualizeDialogFragment.newInstance(accountInfo.getId(), currencyInfo.getBalance(), currencyInfo.getId(),
                true).show(getSupportFragmentManager(), "fragment_edit_name");
	}
	
	/**
	 * Closing the confirmation dialog takes no action; the activity stays as it is.
	 */
	@Override
	public void closeDialog() {
		
	}

}
