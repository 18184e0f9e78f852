/*
 * Hosts a three-tab ViewPager with balance, expense categories and transaction history inside a
 * SlidingTabLayout. Page numbers outside the pager are 1-based (1 to 3), in arguments, preferences
 * and events. ViewPager indices are 0-based, and changeViewPager and saveTabs translate between
 * the two. The argument page is applied only on a fresh creation. Tab selections are saved as the
 * current main page, and a sticky StartTransactionList event jumps to the history tab.
 */
package com.ua.velvabex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.ua.velvabex.R;
import com.ua.velvabex.adapter.MainAdapter;
import com.ua.velvabex.event.StartTransactionList;
import com.ua.velvabex.utils.SharedPreferanceHelper;
import com.ua.velvabex.utils.Utils;
import com.ua.velvabex.view.SlidingTabLayout;

public class AccountsAndExpensesFragment extends BaseFragment {

    private MainAdapter mAdapter;
    private ViewPager mViewPager;
    private int page;
    private SlidingTabLayout mSlidingTabLayout;

    public static AccountsAndExpensesFragment newInstance(int page) {
        AccountsAndExpensesFragment fragment = new AccountsAndExpensesFragment();
        Bundle bundle = new Bundle();
        // Despite the key name, the value stored is a page number from 1 to 3, not a flag.
        bundle.putInt("IS_ACCOUNTS_PAGE_DEFAULT", page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_accounts_and_expenses, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mAdapter = new MainAdapter(getActivity(), getChildFragmentManager());
        mAdapter.addPage(getString(R.string.lbl_account), BalanceFragment.class, null);
        mAdapter.addPage(getString(R.string.Expenses), CategoryListFragment.class, null);
        mAdapter.addPage(getString(R.string.side_menu_history), TransactionListFragment.class, null);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(mAdapter);
        // Setting the limit to the page count keeps all three child fragments alive instead of
        // recreating them on swipes.
        mViewPager.setOffscreenPageLimit(mAdapter.getCount());
        // Skipped when state is restored, so a recreated pager is not forced back to the argument
        // page.
        if (savedInstanceState == null) {
            if (getArguments() != null && getArguments().containsKey("IS_ACCOUNTS_PAGE_DEFAULT")) {
                page = getArguments().getInt("IS_ACCOUNTS_PAGE_DEFAULT");
                changeViewPager(page);
            }
        }
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.palette_green_light));
        // Each selected tab index is persisted through saveTabs.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                saveTabs(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }


    /**
     * Maps a 0-based tab index to a 1-based page: 0 gives 1, 1 gives 2, 2 gives 3. Any other index
     * falls back to 1.
     */
    public void saveTabs(int position) {
        int page;
        switch (position) {
            case 1:
                page = 2;
                break;
            case 2:
                page = 3;
                break;
            case 0:
            default:
                page = 1;
                break;
        }
        SharedPreferanceHelper.setCurrentMainPage(getActivity(), page);
    }

    /**
     * Called by EventBus while the fragment is registered in BaseFragment's resumed window. The
     * sticky event is removed after a short delay so it is not delivered again. Page 3 selects
     * index 2, the history tab.
     */
    public void onEvent(StartTransactionList event) {
        removeStickyEvent(event);
        Utils.sendEventLog("TRANSACTION_LIST_FROM_PANEL_BOTTOM");
        changeViewPager(3);
    }

    /**
     * Example: 3 selects index 2. Values outside 1 to 3 leave the pager where it is.
     */
    public void changeViewPager(int numBottonSel) {
        switch (numBottonSel) {
            case 1:
                mViewPager.setCurrentItem(0);
                break;
            case 2:
                mViewPager.setCurrentItem(1);
                break;
            case 3:
                mViewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }
}
