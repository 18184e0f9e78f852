/*
 * Signs the user in. If an OAuth record is stored in preferences, the activity goes straight to
 * SlidingMainActivity and finishes; otherwise it shows the login form. Submitting validates the
 * fields and runs LoginTask, which fetches a token in the background through NetworkManager. The
 * task then saves the token with the user name and opens the main screen, or shows an error toast.
 * Credentials passed as intent extras are filled in and submitted automatically on first creation;
 * the register and recovery controls open RegisterActivity and a browser page.
 */
package com.ua.velvabex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ua.velvabex.R;
import com.ua.velvabex.activity.base.BaseActivity;
import com.ua.velvabex.model.internal.Login;
import com.ua.velvabex.model.oauth.Auth;
import com.ua.velvabex.utils.NetworkManager;
import com.ua.velvabex.utils.SharedPreferanceHelper;
import com.ua.velvabex.utils.Utils;

public class LoginActivity extends BaseActivity {

	private final String TAG = LoginActivity.class.getName();

	// LAYOUT ELEMENTS
	private EditText edTxtName;
	private EditText edtxtPassword;
	private Button loginButton;
	private Button registerButton;
	private TextView recoverButton;

	/**
	 * At most one login task runs: login() cancels any earlier task before starting a new one, and
	 * onDestroy cancels the current one.
	 */
	private LoginTask mLoginTask;

	/**
	 * Presence of any stored OAuth record counts as logged in; the token itself is not checked
	 * here.
	 */
	private boolean isLoggined(Context context) {
		Auth oauth = SharedPreferanceHelper.OAuthPrefs.readOAuth(context);
		if (oauth != null) {
			return true;
		} else {
			return false;
		}
	}

	private void login(String name, String password) {
		if (mLoginTask != null) {
			mLoginTask.cancel(true);
			mLoginTask = null;
		}

		mLoginTask = new LoginTask(LoginActivity.this);
		mLoginTask.execute(new Login(name, password));
	}

	/**
	 * Runs in order: onPreExecute shows a progress dialog and cancels itself when offline,
	 * doInBackground requests the token, then onPostExecute or onCancelled dismisses the dialog.
	 */
	public class LoginTask extends AsyncTask<Login, Void, Auth> {

		private ProgressDialog mProgressDialog;
		private final Context mContext;
		/**
		 * Saved in doInBackground so onPostExecute can store the token under the login name.
		 */
		private Login mLogin;

		public LoginTask(Context context) {
			mContext = context;
		}

		@Override
		protected Auth doInBackground(Login... params) {
			if (params != null && params.length > 0) {
				mLogin = params[0];
				return NetworkManager.getToken(mLogin.getLogin(), mLogin.getPassword());
			}
			// Without credentials the task returns null, which onPostExecute reports as a network
			// error.
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Any exception while dismissing the dialog is only logged.
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}

		@Override
		protected void onPostExecute(Auth result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (result != null) {
				// Success needs error code 0 and a non-null access token; any other result is
				// handled as a failure.
				if (result.getError().getCode() == 0 && result.getAccess_token() != null) {
					saveOauth(mContext, mLogin.getLogin(), result);
                    Utils.sendEventLog("LOGIN");
					startMainActivity();
				} else {
					String message = result.getError().getMessage();
                    Utils.sendEventLog("LOGIN_FAILURE", "Message", message);
					// Codes 2 and 5 get localized messages (invalid user name, password check);
					// other codes show the server's message text as is.
					switch (result.getError().getCode()) {
					case 2:
					    message = getString(R.string.InvalidUserName);
					    break;
					case 5:
					    message = getString(R.string.toast_password_check_password);
					    break;
					}
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, R.string.error_network_not_available, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("Please wait...");
			mProgressDialog.show();

			// With no network the task cancels itself immediately, so onCancelled runs instead of
			// onPostExecute and dismisses the progress dialog.
			if (!NetworkManager.isNetworkOnline(mContext)) {
				cancel(true);
				Toast.makeText(mContext, R.string.error_network_not_available, Toast.LENGTH_SHORT).show();
			}
		}

		private void saveOauth(Context context, String username, Auth auth) {
			SharedPreferanceHelper.OAuthPrefs.saveOAuth(context, username, auth);
		}

	}

	// CLICK LISTENERS
	private final View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			String name = edTxtName.getText().toString();
			String password = edtxtPassword.getText().toString();

			// Empty fields are rejected before the length check; a password shorter than 5
			// characters, e.g. "abcd", is rejected without any network call.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
				Toast.makeText(LoginActivity.this, R.string.toastFillAllFields, Toast.LENGTH_SHORT).show();
			} else {
				if (password.length() < 5) {
					Toast.makeText(LoginActivity.this, R.string.toast_password_5_symbols, Toast.LENGTH_SHORT).show();
				} else {
					login(name, password);
				}
			}
		}
	};

	private final View.OnClickListener registerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
		}
	};

	private final View.OnClickListener recoverClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String defaultCurrencyName = SharedPreferanceHelper.getDefaultCurrencyName(LoginActivity.this);
			String url = "";
			// The base URL depends on the default currency: "UAH", in any letter case, picks the
			// Ukrainian URL string, and anything else picks the general one.
			if (!TextUtils.isEmpty(defaultCurrencyName) && defaultCurrencyName.equalsIgnoreCase("UAH")) {
				url = getString(R.string.setting_url_for_ukrainian);
			} else {
				url = getString(R.string.setting_url);
			}

			String login = edTxtName.getText().toString().trim();
			if (!TextUtils.isEmpty(login)) {
				// The trimmed login is URI-encoded into a query parameter, e.g. login "a b" gives
				// recoverpassword.aspx?login=a%20b; an empty login adds no query.
				login = "?login=" + Uri.encode(login);
			} else {
				login = "";
			}

			Uri uri = Uri.parse(String.format("%1$s/recoverpassword.aspx%2$s", url, login));
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A stored OAuth record skips the form entirely; the layout is never set and
		// startMainActivity finishes this activity.
		if (isLoggined(this)) {
			startMainActivity();
		} else {
			setContentView(R.layout.login_activity);

			setViews();
			// Auto-login from extras runs only on first creation, not when the activity is
			// recreated with saved state.
			if (savedInstanceState == null) {
				final String username = (String) getIntent().getSerializableExtra("LOGIN_NAME");
				final String password = (String) getIntent().getSerializableExtra("PASSWORD");
				if (username != null && password != null) {
					edTxtName.setText(username);
					edtxtPassword.setText(password);
					login(username, password);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLoginTask != null) {
			mLoginTask.cancel(true);
			mLoginTask = null;
		}
	}

	private void setListeners() {
		loginButton.setOnClickListener(loginClickListener);
		registerButton.setOnClickListener(registerClickListener);
		recoverButton.setOnClickListener(recoverClickListener);
	}

	private void setViews() {
		edTxtName = (EditText) findViewById(R.id.login_name_edit_text);
		edtxtPassword = (EditText) findViewById(R.id.login_key_edit_text);
		loginButton = (Button) findViewById(R.id.login_button);
		registerButton = (Button) findViewById(R.id.register_button);
		recoverButton = (TextView) findViewById(R.id.recover_button);
        TextView textVersionView = (TextView) findViewById(R.id.login_version_text);

        textVersionView.setText(getString(R.string.login_version_format, "1.3.8.113"));

		setListeners();
        Utils.sendEventLog("LOGIN_PAGE_VIEW");
	}

	/**
	 * finish() removes the login screen from the back stack, so back from the main screen does not
	 * return here.
	 */
	private void startMainActivity() {
		Intent intent = new Intent(LoginActivity.this, SlidingMainActivity.class);
		startActivity(intent);
		finish();
	}
}
