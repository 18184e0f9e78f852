/*
 * ApiEvent carrying a Boolean, handled by switching to the history tab.
 */
package com.ua.velvabex.event;

public class StartTransactionList extends ApiEvent<Boolean> {
    public StartTransactionList(Boolean object) {
        super(object);
    }
}
