/*
 * Robolectric tests on seeded local data check that settings choices persist and shape the main
 * and add screens, and that both logout paths wipe everything. The first test picks Savings as the
 * default account and hides the balance. It then opens a fresh main screen, whose balance page
 * lists the accounts without a total and whose add screen preselects Savings. Both logout tests
 * confirm the dialog, end in assertEmpty, and expect the login screen to have started and the main
 * screen to be finishing. On the settings path, the settings' result has to be handed back to the
 * main screen by hand.
 */
package com.ua.velvabex;

import static com.ua.velvabex.model.transaction.Transaction.TransactionType.EXPENSE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ua.velvabex.activity.LoginActivity;
import com.ua.velvabex.activity.PreferencesActivity;
import com.ua.velvabex.activity.SlidingMainActivity;
import com.ua.velvabex.fragment.BalanceFragment;
import com.ua.velvabex.model.oauth.Auth;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.utils.SharedPreferanceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The settings: default account and hidden balance are remembered and used; logging out forgets everything. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsJobsTest extends LocalDataTestSupport {

    /** (The PIN set in the settings: PinLockJobsTest.) */
    @Test
    public void defaultAccountAndHiddenBalanceAreRememberedAndUsed() throws Exception {
        SlidingMainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menuPreferences);
        PreferencesActivity settings = startNext(main);
        clickPreference(settings, PreferencesActivity.KEY_DEFAULT_ACCOUNT);
        chooseInDialog("Savings");
        clickPreference(settings, PreferencesActivity.KEY_HIDE_BALANCE);
        // Finishing the settings and starting a new main screen shows that the choices were
        // stored, not just held by the old screens.
        settings.finish();

        SlidingMainActivity again = startMain();
        assertEquals(Arrays.asList("Cash", "1,000.00", "USD", "Bank", "500.00", "EUR", "200.00", "USD", "Savings",
                "300.00", "USD"), visibleTexts(page(again, BalanceFragment.class).getView())); // no total
        shadowOf(again).clickMenuItem(R.id.action_add);
        Activity add = startNext(again);
        assertEquals("Savings", ((TextView) add.findViewById(R.id.account)).getText().toString());
    }

    @Test
    public void logoutFromTheMainScreenClearsAllData() throws Exception {
        // A transaction and saved OAuth data give the logout something to remove.
        db.createTransaction(new Transaction(0, System.currentTimeMillis() / 1000, FOOD, "Food", null, false, EXPENSE, 5, CASH,
                USD, 0, 0, 0, null), true);
        SharedPreferanceHelper.OAuthPrefs.saveOAuth(app(), "me@velvabex.test",
                new Auth("token", 3600, "refresh", "bearer", null));
        SlidingMainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menuLogOut);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Logging out from the main screen asks with the logout_message_demo text.
        assertEquals(app().getString(R.string.logout_message_demo), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        layout();

        assertEmpty();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutInTheSettingsClearsAllDataAndShowsTheLogin() throws Exception {
        SlidingMainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menuPreferences);
        PreferencesActivity settings = startNext(main);
        clickPreference(settings, PreferencesActivity.KEY_LOGOUT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        layout();
        assertTrue(settings.isFinishing());
        // Robolectric does not deliver activity results by itself. The settings' result code and
        // intent are passed to the main screen together with the intent it started for result,
        // which leads it to the login screen.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        assertEmpty();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    private void assertEmpty() {
        // Checks every layer: the default preferences, accounts, transactions, expense categories
        // and their balances must all be empty, and the total balance must be zero.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getAll().isEmpty());
        assertTrue(db.getAllAccounts(false, false).isEmpty());
        assertTrue(db.getAllTransactions(true).isEmpty());
        assertTrue(db.getCategoriesByType(EXPENSE, true).isEmpty());
        assertTrue(db.getCategoriesBalanceByType(EXPENSE).isEmpty());
        assertEquals(0, db.getBalance(), 0);
    }
}
