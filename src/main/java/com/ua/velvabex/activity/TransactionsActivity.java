/*
 * Hosts a TransactionListFragment, passing this intent's extras on as its arguments, and builds
 * the options menu for adding transactions, opening preferences and logging out.
 */
package com.ua.velvabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.ua.velvabex.R;
import com.ua.velvabex.activity.base.BaseActivity;
import com.ua.velvabex.fragment.TransactionListFragment;

public class TransactionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_activity);
        // On recreation the fragment manager restores the existing fragment, so adding only on
        // first creation avoids a second copy.
        if(savedInstanceState == null){
            Fragment details = new TransactionListFragment();
            details.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, details).commit();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Two menu resources go into one menu, then both sync entries are removed so this screen
        // never offers them.
        getMenuInflater().inflate(R.menu.action_menu, menu);
        getMenuInflater().inflate(R.menu.main, menu);
        menu.removeItem(R.id.action_sync);
        menu.removeItem(R.id.menuSync);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add and log out consume the click; preferences opens its screen and then returns
        // whatever the superclass returns, as unknown items do.
        boolean retVal = true;
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.action_add:
                intent = new Intent(this, AddTransactionActivity.class);
                startActivity(intent);
                break;
            case R.id.menuPreferences:
                intent = new Intent(this, PreferencesActivity.class);
                startActivity(intent);
                retVal = super.onOptionsItemSelected(item);
                break;
            case R.id.menuLogOut:
                logout();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

}
