/*
 * Abstract event whose payload is fixed at construction in a public final field.
 */
package com.ua.velvabex.event;

public abstract class DataEvent<T> {
    public final T data;

    public DataEvent(T data) {
        this.data = data;
    }

}
