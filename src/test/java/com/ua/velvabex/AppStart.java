/*
 * Runs the app end to end under Robolectric against the server provided by VelvaBexTestSupport. It
 * registers a user, adds a 250 Food expense and a 1500 Salary income through NetworkManager,
 * launches the package's launcher activity, and signs in through its form. It then follows the
 * main activity that the sign-in started. show draws each reached window into a PNG under
 * target/screens and prints its visible texts; the test asserts nothing, so it fails only when a
 * step throws or the wait never ends.
 */
package com.ua.velvabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.utils.NetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

/**
 * The app's start in its host, Robolectric (README: mvn -q test -Dtest=AppStart): the stand-in server with a
 * user who has an income and an expense, then the manifest's launcher activity; signs in there and shows the
 * screens reached, as their texts on the console and as PNG files in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends VelvaBexTestSupport {

    @Test
    public void start() throws Exception {
        String user = registerOnServer("USD");
        String token = NetworkManager.getToken(user, PASSWORD).getAccess_token();
        // The server works in unix seconds, so the current milliseconds are divided by 1000.
        long now = new Date().getTime() / 1000;
        // Relies on registration having created at least one group holding an account with a
        // currency; otherwise get(0) throws IndexOutOfBoundsException.
        AccountInfo account = NetworkManager.getBalanceList(token).getListGroupInfo().get(0).getListAccountInfo().get(0);
        long currency = account.getListCurrencyInfo().get(0).getId();
        for (Category category : NetworkManager.getCategoryList(token).getListCategory()) {
            boolean expense = category.getType() == Transaction.TransactionType.EXPENSE;
            // The name expected depends on the category's type, so only an expense named Food and
            // a non-expense named Salary get a transaction.
            if (category.getFullName().equals(expense ? "Food" : "Salary")) {
                // Id 0 marks a new transaction, and the random guid keeps each run's transactions
                // distinct.
                NetworkManager.transactionSave(token, new Transaction(0, now, category.getId(), null, expense ? "Lunch" : "December",
                        false, category.getType(), expense ? 250 : 1500, account.getId(), currency, 0, 0, 0, UUID.randomUUID().toString()));
            }
        }

        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity login = start(launch);
        show("login", login);

        ((EditText) login.findViewById(R.id.login_name_edit_text)).setText(user);
        ((EditText) login.findViewById(R.id.login_key_edit_text)).setText(PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        // Signing in works in the background, so the test waits until the login screen has started
        // its next activity.
        runUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity main = start(shadowOf(login).getNextStartedActivity());
        // Runs the sync that the main activity started, so the screen shows the server's data
        // before it is drawn.
        runStartedSync();
        show("main", main);
    }

    private static void show(String name, Activity activity) throws IOException {
        // Lays out first so the window has a size; a zero width or height would make createBitmap
        // throw.
        layout();
        // the whole window, action bar included
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens if it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        // Only the texts under the content view are printed, not those of the action bar.
        for (String text : visibleTexts(activity.findViewById(android.R.id.content))) {
            System.out.println("   " + text);
        }
    }
}
