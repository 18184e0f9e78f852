/*
 * Registers a new account from an email, a password and a chosen currency, then signs the user in
 * and opens the sliding main screen. A click on the register button checks the fields and hands a
 * Register value to RegisterTask, which shows a progress dialog, calls NetworkManager off the main
 * thread and, on success, stores the returned OAuth data before switching screens. The currency
 * spinner lists full names, but the collapsed spinner and the request both use the ISO code at the
 * same index. At most one task is kept: a new click or onDestroy cancels the previous one.
 */
package com.ua.velvabex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ua.velvabex.R;
import com.ua.velvabex.model.internal.Register;
import com.ua.velvabex.model.oauth.Auth;
import com.ua.velvabex.activity.base.BaseActivity;
import com.ua.velvabex.utils.NetworkManager;
import com.ua.velvabex.utils.SharedPreferanceHelper;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    
    private EditText mEmail;
    private EditText mPassword;
        
    private Spinner mCurrencies;
    
    private Button mRegister;
    
    private RegisterTask mRegisterTask;
    
    /**
     * Parallel arrays indexed by spinner position: currencyCodes[i] is the code for
     * currencyNames[i], so both resources must keep the same order and length.
     */
    private String[] currencyCodes;
    private String[] currencyNames;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        setViews();
        init();
    }

    private void init(){
        currencyCodes = getResources().getStringArray(R.array.currencies_iso);
        currencyNames = getResources().getStringArray(R.array.currencies_value);
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, currencyNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCurrencies.setAdapter(adapter);
        mCurrencies.setOnItemSelectedListener(itemSelectedListener);
    }
    
    // Shows the ISO code instead of the full currency name in the collapsed spinner
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (view != null) {
                // text1 is the TextView inside simple_spinner_item; for position 2 the collapsed
                // spinner shows currencyCodes[2] while the dropdown still lists names.
                View text = view.findViewById(android.R.id.text1);
                if (text != null) {
                    ((TextView)text).setText(currencyCodes[position]);
                } 
            }
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    private void register(String login, String password, String currency){
        // A repeated click cancels the running request and starts a new one, so only the latest
        // task can open the main screen.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
            mRegisterTask = null;
        }
        
        mRegisterTask = new RegisterTask(this);
        mRegisterTask.execute(new Register(login, password, currency));
    }
    
    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground, which does the
     * network call; mRegister carries the submitted values from one to the other.
     */
    public class RegisterTask extends AsyncTask<Register,Void, Auth>{

        private Context mContext;
        private ProgressDialog mProgressDialog;
        private Register mRegister;
        
        public RegisterTask(Context context){
            mContext = context;
        }
        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(mContext); 
            mProgressDialog.setMessage("Please wait..."); 
            mProgressDialog.show();
            // The dialog is already showing, so cancelling here relies on onCancelled, which runs
            // instead of onPostExecute, to dismiss it.
            if (!NetworkManager.isNetworkOnline(mContext)) {
                cancel(true);
                Toast.makeText(mContext, R.string.error_network_not_available, Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected Auth doInBackground(Register... params) {
            Auth retVal = null;
            // With no parameters the task returns null, which onPostExecute reports as a network
            // error.
            if (params != null && params.length > 0) {
                // Kept so onPostExecute can save the tokens under the same login.
                mRegister = params[0];
                retVal = NetworkManager.registerUser(mRegister.getLogin(), mRegister.getPassword(), mRegister.getCurrency());
            }
            return retVal;
        }

        @Override
        protected void onPostExecute(Auth result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            if (result != null) {
                // Success needs both error code 0 and a non-null access token; any other reply
                // shows the server's error message.
                if (result.getError().getCode() == 0 && result.getAccess_token() != null) {
                    // The tokens are stored before the main screen starts.
                    saveOauth(mContext, mRegister.getLogin(), result);
                    startMainActivity();
                } else {
                    Toast.makeText(mContext, result.getError().getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, R.string.error_network_not_available, Toast.LENGTH_SHORT).show();
            }
        }
        private void saveOauth(Context context, String login, Auth oAuth) {
            SharedPreferanceHelper.OAuthPrefs.saveOAuth(context, login, oAuth);
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Needed because onPostExecute does not run for a cancelled task.
            mProgressDialog.dismiss();
        }
    }
    private void setViews(){
        mEmail = (EditText) findViewById(R.id.register_email_edit_text);
        mPassword = (EditText) findViewById(R.id.register_key_edit_text);
        mCurrencies = (Spinner) findViewById(R.id.register_currency_spinner);
        
        mRegister = (Button) findViewById(R.id.register_button);
        
        setListeners();
    }
    
    private void setListeners(){
        mRegister.setOnClickListener(this);
        
    }
    private void startMainActivity() {
        Intent intent = new Intent(RegisterActivity.this, SlidingMainActivity.class);
        startActivity(intent);
        // Finishing removes the registration screen, so Back from the main screen does not return
        // here.
        finish();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_button:
                String email = mEmail.getText().toString();
                String password = mPassword.getText().toString();
                int spinnerPosition = mCurrencies.getSelectedItemPosition();
                // The request gets the ISO code, not the displayed name, looked up by the same
                // position.
                String currency = currencyCodes[spinnerPosition];
                // Only emptiness is checked; any non-empty email and password are sent as typed.
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                Toast.makeText(this, R.string.toastFillAllFields, Toast.LENGTH_SHORT).show();
                } else {
                    register(email, password, currency);
                }
                break;

            default:
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a late result from dismissing a dialog or starting an activity after
        // this screen is gone.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
            mRegisterTask = null;
        }
    }
}
