/*
 * Declares one callback that implementers run to show the premium screen.
 */
package com.ua.velvabex.interfaces;

public interface IOpenPremiumScreen {

    void openPremiumScreen();
}
