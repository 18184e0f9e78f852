/*
 * Tests adding an expense category from CategoryListActivity, the free-user category limit that
 * sends the user to the premium screen, and the premium screen's demo status and purchase path.
 * Every test runs as a user signed in against the server provided by VelvaBexTestSupport. The
 * chooser's footer row acts as the add button, and an added category goes through
 * SyncBackgroundService; the test runs the started service itself, then checks both the local
 * database and the server's list. Premium state lives in App.dataManager and
 * SharedPreferanceHelper, which the tests set directly to reach the paid and expired cases.
 */
package com.ua.velvabex;

import static com.ua.velvabex.model.transaction.Transaction.TransactionType.EXPENSE;
import static com.ua.velvabex.model.transaction.Transaction.TransactionType.INCOME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ua.velvabex.activity.AddTransactionActivity;
import com.ua.velvabex.activity.CategoryListActivity;
import com.ua.velvabex.activity.SlidingMainActivity;
import com.ua.velvabex.billing.BillingConstants;
import com.ua.velvabex.billing.BillingRepository;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.fragment.PremiumFragment;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.service.SyncBackgroundService;
import com.ua.velvabex.utils.NetworkManager;
import com.ua.velvabex.utils.SharedPreferanceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Adding a category from the category chooser (and its free-user limit), and the premium screen. */
@RunWith(RobolectricTestRunner.class)
public class CategoryAndPremiumJobsTest extends VelvaBexTestSupport {
    /**
     * The access token of the signed-in user, used to call the server directly.
     */
    private String token;

    @Before
    public void signedIn() {
        // Runs before each test, so every test starts with a saved session.
        signIn();
        token = SharedPreferanceHelper.OAuthPrefs.readOAuth(app()).getAccess_token();
    }

    @Test
    public void addCategoryFromTheChooserStoresTheServersCategory() {
        // Syncs first so the chooser lists the server's categories.
        sync();
        CategoryListActivity chooser = chooser();
        addCategoryButton(chooser).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Pets");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Peeking leaves the intent in place: adding only starts the service, and nothing is
        // stored until runStartedSync runs it.
        Intent sent = shadowOf(app()).peekNextStartedService();
        assertEquals(SyncBackgroundService.ACTION_ADD_CATEGORY, sent.getAction());
        runStartedSync();

        Category stored = null;
        // Finds the new category by name among expense categories; the last match wins.
        for (Category c : DBAdapter.getInstance().getCategoriesByType(EXPENSE, false)) {
            if (c.getFullName().equals("Pets")) stored = c;
        }
        assertNotNull(stored);
        boolean onServer = false;
        for (Category c : NetworkManager.getCategoryList(token).getListCategory()) {
            // The |= collects the result: it is true if any server category matches the name, the
            // id and the type.
            onServer |= c.getFullName().equals("Pets") && c.getId() == stored.getId() && c.getType() == EXPENSE;
        }
        assertTrue("the id is the server's", onServer);
        boolean inMonthFigures = false; // the expenses page lists it with 0 for this month
        // The month figures must include the new category too.
        for (Category c : DBAdapter.getInstance().getCategoriesBalanceByType(EXPENSE)) {
            inMonthFigures |= c.getId() == stored.getId();
        }
        assertTrue(inMonthFigures);
        // A new chooser is built so its list is read from the updated database.
        assertTrue(screen(chooser()).contains("Pets"));
    }

    @Test
    public void freeUserWithTenCategoriesIsSentToThePremiumScreen() {
        // 6 categories from registration, 4 more: 10 expense and income categories
        for (int type : new int[]{EXPENSE, EXPENSE, EXPENSE, INCOME}) {
            // System.nanoTime keeps each name unique; the assertion checks that the server
            // accepted each of the four.
            assertNotNull(NetworkManager.categorySave(token, new Category(0, type, "Extra " + System.nanoTime(), false, false, 0)).getCategory());
        }
        SlidingMainActivity main = Robolectric.buildActivity(SlidingMainActivity.class).setup().get();
        runStartedSync();
        // main screen → add transaction → category field → chooser
        shadowOf(main).clickMenuItem(R.id.action_add);
        // peek keeps the request intent for receiveResult later, while getNextStartedActivity
        // consumes it to start the screen.
        Intent addIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        AddTransactionActivity add = (AddTransactionActivity) start(shadowOf(main).getNextStartedActivity());
        add.findViewById(R.id.category).performClick();
        Intent chooserIntent = shadowOf(add).peekNextStartedActivityForResult().intent;
        CategoryListActivity chooser = (CategoryListActivity) start(shadowOf(add).getNextStartedActivity());

        // Kept so that a newly shown dialog can be told apart by identity.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        addCategoryButton(chooser).performClick();

        // At the limit no dialog opens, no service starts, and the chooser finishes with
        // RESULT_CODE_PREMIUM.
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog()); // no "new category" dialog
        assertEquals(null, shadowOf(app()).peekNextStartedService());
        assertTrue(chooser.isFinishing());
        assertEquals(CategoryListActivity.RESULT_CODE_PREMIUM, shadowOf(chooser).getResultCode());
        // Robolectric does not deliver results on its own, so each result is passed back by hand
        // along chooser, then add, then main, after which main shows the premium page.
        shadowOf(add).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), null);
        assertTrue(add.isFinishing());
        shadowOf(main).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        List<String> texts = screen(main);
        String status = premiumStatus(main);
        // The status still starts with the demo text, since the user is in the demo period.
        assertTrue(status.startsWith(main.getString(R.string.DemoPeriodTill)));
        assertTrue(texts.contains(status));

        // a premium user has no limit
        App.dataManager.setIsPremium(true);
        // With the premium flag set, the same click opens the new-category dialog and the chooser
        // stays open.
        chooser = chooser();
        addCategoryButton(chooser).performClick();
        assertNotEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void premiumScreenShowsTheDemoAndAPurchaseEndsUnpaid() {
        SlidingMainActivity main = Robolectric.buildActivity(SlidingMainActivity.class).setup().get();
        runStartedSync();
        // The server gives the demo end in seconds; multiplied by 1000 it becomes a Date for
        // formatting.
        long demoEnd = NetworkManager.getPremiumInfo(token).getDemoExpiredDateUnix() * 1000;
        // Drawer position 2 opens the premium page.
        openDrawerItem(main, 2);
        String demo = main.getString(R.string.DemoPeriodTill) + " " + DateFormat.getDateInstance().format(new Date(demoEnd));
        assertEquals(demo, premiumStatus(main));
        assertTrue(screen(main).contains(demo));

        // no Play Store here: the real billing client reports billing unavailable, and cannot sell
        runUntil(() -> ShadowToast.showedToast("Billing setup failed: Billing service unavailable on device."));
        // Buying is tried only after the billing setup has failed.
        main.findViewById(R.id.btn_buy).performClick();
        runUntil(() -> ShadowToast.showedToast("Subscription product is not available yet."));
        assertFalse(App.dataManager.isPremium());

        // a purchase reported by Play is checked with the stand-in server, which answers unpaid
        PremiumFragment premium = (PremiumFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_drawer);
        // A separate repository with the premium fragment as listener lets the test report a
        // purchase directly.
        BillingRepository repository = new BillingRepository(main, premium);
        repository.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase()));
        runUntil(() -> ShadowToast.showedToast("Purchase verification failed."));
        // Ends this repository's billing connection once its check is done.
        repository.destroy();
        assertFalse(App.dataManager.isPremium());
        assertEquals(demo, premiumStatus(main));

        // the demo over and not premium
        SharedPreferanceHelper.setIsDemo(app(), false);
        // Leaving the page and opening it again rebuilds it, so the new demo flag is read.
        openDrawerItem(main, 0);
        openDrawerItem(main, 2);
        assertEquals(main.getString(R.string.DemoPeriodFinished), premiumStatus(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_buy).getVisibility());
    }

    private static Purchase purchase() {
        try {
            // The purchase JSON carries the product id, a purchase state of 1 and a token made
            // unique by System.nanoTime; the signature is any string.
            return new Purchase("{\"productIds\":[\"" + BillingConstants.PREMIUM_MONTHLY + "\"],\"purchaseState\":1,"
                    + "\"purchaseToken\":\"token-" + System.nanoTime() + "\",\"packageName\":\"" + BillingConstants.PACKAGE_NAME
                    + "\"}", "signature");
        } catch (org.json.JSONException e) {
            // The Purchase constructor declares JSONException, which is wrapped here so the helper
            // can return a value.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the sync service with ACTION_SYNC through runSync.
     */
    private static void sync() {
        Intent intent = new Intent(app(), SyncBackgroundService.class).setAction(SyncBackgroundService.ACTION_SYNC);
        runSync(intent);
    }

    private static CategoryListActivity chooser() {
        // The TYPE extra makes the chooser list expense categories.
        Intent intent = new Intent(app(), CategoryListActivity.class).putExtra(CategoryListActivity.TYPE, EXPENSE);
        return Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();
    }

    /** The "add new category" footer of the chooser's list. */
    private static View addCategoryButton(CategoryListActivity chooser) {
        ExpandableListView list = chooser.findViewById(android.R.id.list);
        // The footer is the adapter's last item; getView builds it fresh, and the assertion checks
        // that it carries the add-category text.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(chooser.getString(R.string.add_new_category), ((TextView) footer).getText().toString());
        return footer;
    }

    private static void openDrawerItem(SlidingMainActivity main, int position) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Clicks with a freshly built row view, then idles so the page switch has run.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle();
    }

    private static String premiumStatus(Activity main) {
        return ((TextView) main.findViewById(R.id.textPremiumStatus)).getText().toString();
    }
}
