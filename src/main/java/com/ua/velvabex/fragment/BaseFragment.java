/*
 * Base fragment providing greenrobot EventBus sticky registration from onResume until onPause. It
 * also offers a Handler that forwards messages to an overridable handleMessage, sticky-event
 * removal after a 100 ms delay, and a helper that hides the soft keyboard.
 */
package com.ua.velvabex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.ua.velvabex.event.BaseEvent;

import de.greenrobot.event.EventBus;

public class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();


    protected Handler handler;

    /**
     * Requires an attached activity; it does nothing when no view has focus.
     */
    protected void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        View currentFocusView = getActivity().getCurrentFocus();
        if (currentFocusView != null && imm != null) {
            imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler exists only after onCreate, so removeStickyEvent must not be called earlier.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return BaseFragment.this.handleMessage(msg);
            }
        });

    }

    @Override
    public void onResume() {
        // registerSticky delivers any sticky events already posted, so events sent while paused
        // arrive on resume.
        EventBus.getDefault().registerSticky(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Removal is delayed by 100 ms on the handler, letting the current delivery finish first. This
     * overload removes the sticky event of the given class.
     */
    public void removeStickyEvent(final Class<?> eventType) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().removeStickyEvent(eventType);
            }
        }, 100);
    }

    /**
     * Same delay as above, but removes the given event object.
     */
    public void removeStickyEvent(final Object event) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().removeStickyEvent(event);

            }
        }, 100);
    }

    protected boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * This empty handler gives every subclass an onEvent method, so registering with EventBus
     * works even when a subclass defines no handlers of its own.
     */
    public void onEvent(BaseEvent event) {
    }
}
