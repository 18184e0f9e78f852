/*
 * Base for the app's fragments; TAG holds each subclass's simple class name.
 */
package com.ua.velvabex.ui.fragment;

import com.actionbarsherlock.app.SherlockFragment;

public class BaseFragment extends SherlockFragment {
    protected final String TAG = getClass().getSimpleName();
    
    public BaseFragment(){
        
    }
}
