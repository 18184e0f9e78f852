/*
 * Abstract event holding one payload set at construction, read through get().
 */
package com.ua.velvabex.event;

public abstract class BaseEvent<T> {
    private T mObject;
    public BaseEvent(T object){
        mObject = object;
    }

    public T get(){
        return mObject;
    }

}
