/*
 * Shows premium or demo status with an expiry date, and a buy button that is hidden once premium
 * is active. A BillingRepository is created and started on resume only for non-premium users. It
 * is also created on demand when the buy button is tapped, and destroyed with the view. Its
 * callbacks show toasts and refresh the status text. A "MOCK_BILLING_APPLIED" local broadcast,
 * received only while resumed, refreshes the status as well.
 */
package com.ua.velvabex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ua.velvabex.App;
import com.ua.velvabex.R;
import com.ua.velvabex.billing.BillingRepository;
import com.ua.velvabex.utils.SharedPreferanceHelper;
import com.ua.velvabex.utils.Utils;

import java.text.DateFormat;
import java.util.Date;

public class PremiumFragment extends BaseFragment implements BillingRepository.Listener {

    private TextView textPremiumStatus;
    private Button btnBuyPremium;
    /**
     * Created lazily in onResume or goPremium and set back to null in onDestroyView, so a
     * recreated view gets a fresh instance.
     */
    private BillingRepository billingRepository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.sendEventLog("PREMIUMSCREEN_VIEW");
        View view = inflater.inflate(R.layout.premium_fragment, null);
        initView(view);
        fillView();
        setListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                mockBillingReceiver,
                new IntentFilter("MOCK_BILLING_APPLIED")
        );

        // Premium users never create or start billing here.
        if (!App.dataManager.isPremium() && getActivity() != null) {
            // The same repository is reused across pause and resume, but start() is called on
            // every resume.
            if (billingRepository == null) {
                billingRepository = new BillingRepository(getActivity(), this);
            }
            billingRepository.start();
        }
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause() while the context is still available.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mockBillingReceiver);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (billingRepository != null) {
            billingRepository.destroy();
            billingRepository = null;
        }
        super.onDestroyView();
    }

    private void fillView() {
        initPremiumStatus();
    }

    private void initView(View rootView) {
        textPremiumStatus = rootView.findViewById(R.id.textPremiumStatus);
        btnBuyPremium = rootView.findViewById(R.id.btn_buy);
    }

    protected void initPremiumStatus() {
        DateFormat dateFormat = DateFormat.getDateInstance();
        boolean isPremium = App.dataManager.isPremium();
        Boolean isDemo = SharedPreferanceHelper.getIsDemo(getActivity());
        // The default text, used when the user is neither premium nor in demo.
        String text = getString(R.string.DemoPeriodFinished);
        if (isPremium) {
            // The stored expiry is read as epoch milliseconds.
            Date date = new Date(SharedPreferanceHelper.getPremiumExpiredDate(getActivity()));
            text = getString(R.string.PremiumPeriodTill) + " " + dateFormat.format(date);
            btnBuyPremium.setVisibility(View.GONE);
        } else if (isDemo) {
            Date date = new Date(SharedPreferanceHelper.getDemoExpiredDate(getActivity()));
            text = getString(R.string.DemoPeriodTill) + " " + dateFormat.format(date);
            btnBuyPremium.setVisibility(View.VISIBLE);
        } else {
            btnBuyPremium.setVisibility(View.VISIBLE);
        }
        textPremiumStatus.setText(text);
    }

    private void goPremium() {
        Utils.sendEventLog("PREMIUMSCREEN_CLICK_GOPREMIUM");
        // Covers a tap before onResume created the repository; nothing happens if the fragment is
        // detached.
        if (billingRepository == null && getActivity() != null) {
            billingRepository = new BillingRepository(getActivity(), this);
            billingRepository.start();
        }
        if (billingRepository != null) {
            billingRepository.launchPurchaseFlow();
        }
    }

    public void setListener() {
        btnBuyPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPremium();
            }
        });
    }

    @Override
    public void onBillingReady() {
    }

    @Override
    public void onPurchaseVerified() {
        showToast(getString(R.string.billing_purchase_success));
        // Re-reads the status, which hides the buy button once App.dataManager reports premium.
        initPremiumStatus();
    }

    @Override
    public void onPurchasePending() {
        showToast(getString(R.string.billing_purchase_pending));
    }

    @Override
    public void onPurchaseCanceled() {
    }

    @Override
    public void onBillingError(String message) {
        showToast(message);
    }

    private void showToast(String message) {
        // Skips the toast when the fragment is not attached to an activity.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    private final BroadcastReceiver mockBillingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initPremiumStatus();
        }
    };
}
