/*
 * Abstract DataEvent subtype that passes its payload straight to DataEvent.
 */
package com.ua.velvabex.event;

public abstract class ApiEvent<T> extends DataEvent<T> {
    public ApiEvent(T data) {
        super(data);
    }
}
