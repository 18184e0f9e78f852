/*
 * Fulfils the Initializer contract with empty bodies, so init and clear do nothing here.
 */
package com.ua.velvabex.manager;

import android.content.Context;

import com.ua.velvabex.interfaces.Initializer;

public class CacheManager implements Initializer{



    @Override
    public void init(Context context) {

    }

    @Override
    public void clear() {

    }
}
