/*
 * Two-step lifecycle contract: init receives an Android Context, and clear releases state.
 */
package com.ua.velvabex.interfaces;

import android.content.Context;

public interface Initializer {
    void init(Context context);

    void clear();
}
