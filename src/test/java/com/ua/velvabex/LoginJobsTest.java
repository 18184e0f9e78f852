/*
 * Drives the login and register screens against the server that NetworkManager calls and follows
 * them to the main screen. Each test starts from a fresh login screen. logIn types the
 * credentials, waits for the next activity and builds the main screen from its intent.
 * runStartedSync then pulls the server's data, and the test reads the shown texts. assertToast
 * checks the refusals: each must add one toast with the expected message and start no activity.
 */
package com.ua.velvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.ua.velvabex.activity.LoginActivity;
import com.ua.velvabex.activity.RegisterActivity;
import com.ua.velvabex.activity.SlidingMainActivity;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.utils.NetworkManager;
import com.ua.velvabex.utils.SharedPreferanceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Signing in and registering through the real screens against the stand-in server, up to the main screen's balance. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends VelvaBexTestSupport {
    /**
     * Built anew before every test, so texts and started intents never leak between tests.
     */
    private LoginActivity login;

    @Before
    public void openLoginScreen() {
        // setup() creates, starts and resumes the activity, so its buttons are live at once.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone's height: both accounts below the action bar
    public void logInOpensMainScreenWithTheServersBalance() {
        // A fresh user with USD as its currency, so the balance below is shown in USD.
        String user = registerOnServer("USD");
        // The token is fetched straight from the server so the test can add rows as another device
        // would, before the app signs in.
        String token = NetworkManager.getToken(user, PASSWORD).getAccess_token();
        // rows another phone put on the server: income 1500, expense 250
        AccountInfo account = NetworkManager.getBalanceList(token).getListGroupInfo().get(0).getListAccountInfo().get(0);
        // All seeded rows go to the first currency of the first account of the first group.
        long currency = account.getListCurrencyInfo().get(0).getId();
        for (Category c : NetworkManager.getCategoryList(token).getListCategory()) {
            if (c.getFullName().equals("Salary") || c.getFullName().equals("Food")) {
                // Salary gets 1500 and Food 250, so the first account ends at 1500 - 250 = 1250,
                // shown as "1,250.00".
                double total = c.getType() == Transaction.TransactionType.INCOME ? 1500 : 250;
                // Each row carries a random GUID.
                NetworkManager.transactionSave(token, new Transaction(0, System.currentTimeMillis() / 1000, c.getId(), null,
                        "", false, c.getType(), total, account.getId(), currency, 0, 0, 0, UUID.randomUUID().toString()));
            }
        }

        // Only now does the app sign in, so all server rows exist before its first sync.
        Activity main = logIn(user, PASSWORD);

        // The login name is kept in the default shared preferences.
        assertEquals(user, PreferenceManager.getDefaultSharedPreferences(app()).getString(SharedPreferanceHelper.LOGIN, null));
        assertNotNull(SharedPreferanceHelper.OAuthPrefs.readOAuth(app()).getAccess_token());
        // A last status of STOP means the sync ran to its end before the screen is read.
        List<String> statuses = runStartedSync(); // the main screen syncs after login with the saved token
        assertEquals("SyncStatus.STOP", statuses.get(statuses.size() - 1));
        List<String> texts = screen(main);
        // a new user's two accounts and their total
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Balance", "Wallet", "1,250.00", "USD", "Card")));
    }

    @Test
    public void wrongInputAndRefusedLoginsShowAMessageAndStayOnLoginScreen() {
        String user = registerOnServer("USD");

        // An empty name with a valid password must be refused with the fill-all-fields message.
        assertToast(R.string.toastFillAllFields, "", PASSWORD);
        // A four-character password must be refused with the five-symbols message.
        assertToast(R.string.toast_password_5_symbols, user, "abcd");
        assertToast(R.string.toast_password_check_password, user, PASSWORD + "x"); // server code 5
        assertToast(R.string.InvalidUserName, "nobody" + System.nanoTime() + "@velvabex.test", PASSWORD); // code 2

        // None of the four attempts may start another screen or save a token.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(SharedPreferanceHelper.OAuthPrefs.readOAuth(app()));
    }

    @Test
    public void registerWithACurrencyOpensMainScreenInThatCurrency() {
        // The register button only records an intent, which is used to build the register screen
        // by hand.
        login.findViewById(R.id.register_button).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        String email = "new" + System.nanoTime() + "@velvabex.test";
        ((EditText) register.findViewById(R.id.register_email_edit_text)).setText(email);
        ((EditText) register.findViewById(R.id.register_key_edit_text)).setText(PASSWORD);
        Spinner currencies = register.findViewById(R.id.register_currency_spinner);
        // The position of EUR is looked up in the ISO array, so the test does not depend on the
        // order of currencies.
        currencies.setSelection(Arrays.asList(register.getResources().getStringArray(R.array.currencies_iso)).indexOf("EUR"));
        assertTrue(screen(register).contains("EUR")); // the collapsed spinner shows the ISO code

        register.findViewById(R.id.register_button).performClick();
        // Registration answers later, so the test polls until the next activity is recorded.
        runUntil(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(SlidingMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(email, PreferenceManager.getDefaultSharedPreferences(app()).getString(SharedPreferanceHelper.LOGIN, null));
        // The main screen is built from the intent that registration started, as the app would
        // open it.
        Activity main = Robolectric.buildActivity(SlidingMainActivity.class, next).setup().get();
        runStartedSync();

        // The currency chosen at registration becomes the default currency.
        assertEquals("EUR", SharedPreferanceHelper.getDefaultCurrencyName(app()));
        List<String> texts = screen(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Wallet", "0.00", "EUR")));
        assertEquals(0, NetworkManager.getToken(email, PASSWORD).getError().getCode()); // the server knows the new user
    }

    /**
     * Fills both fields and taps login; the outcome comes later, so callers wait for it.
     */
    private void type(String name, String password) {
        ((EditText) login.findViewById(R.id.login_name_edit_text)).setText(name);
        ((EditText) login.findViewById(R.id.login_key_edit_text)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /**
     * Succeeds only if the login screen starts the main screen and finishes itself; it returns a
     * set-up main screen.
     */
    private Activity logIn(String name, String password) {
        type(name, password);
        runUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SlidingMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        return Robolectric.buildActivity(SlidingMainActivity.class, next).setup().get();
    }

    /**
     * Counts the toasts before typing, so an earlier toast with the same text cannot pass the
     * check.
     */
    private void assertToast(int message, String name, String password) {
        int shown = ShadowToast.shownToastCount();
        type(name, password);
        runUntil(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(login.getString(message), ShadowToast.getTextOfLatestToast());
    }
}
