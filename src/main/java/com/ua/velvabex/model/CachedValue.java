/*
 * Caches one preference value in memory, loading it from SharedPreferences on first read and
 * writing through on every set. A static instance supplied by initialize is copied into each
 * object at construction, and setSharedPreferences can swap it per object. The Class argument
 * picks the typed getter that load uses.
 */
package com.ua.velvabex.model;

import android.content.SharedPreferences;

public class CachedValue<T> {

    private static SharedPreferences sharedPref;
    private Class type;
    private String name;
    private T value;
    private T defValue;
    private boolean loaded = false;
    /**
     * Captured when the object is created, so initialize must be called before construction or
     * this stays null.
     */
    private SharedPreferences sp = sharedPref;

    public CachedValue(String name, T value, T defValue, Class type) {
        this.name = name;
        this.type = type;
        // A non-null initial value counts as loaded, so getValue returns it without touching
        // storage.
        if (value != null) loaded = true;
        this.value = value;
        this.defValue = defValue;
    }

    public CachedValue(String name, Class type) {
        this(name, null, null, type);
    }

    public CachedValue(String name, T defValue, Class type) {
        this(name, null, defValue, type);
    }

    /**
     * Updates memory first, then commits synchronously; a null or unsupported value is kept in
     * memory but nothing is put in storage.
     */
    public void setValue(T value) {
        loaded = true;
        this.value = value;
        write(value);
    }

    public T getValue() {
        // Loads lazily once; after clear resets the flag, the next call reads storage again.
        if (!loaded) {
            value = load();
            loaded = true;
        }
        return value;
    }

    public String getName() {
        return name;
    }

    private void write(T value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof String)
            editor.putString(name, (String) value);
        else if (value instanceof Integer)
            editor.putInt(name, (int) value);
        else if (value instanceof Float)
            editor.putFloat(name, (float) value);
        else if (value instanceof Long)
            editor.putLong(name, (long) value);
        else if (value instanceof Boolean)
            editor.putBoolean(name, (boolean) value);
        editor.commit();
    }

    private T load() {
        if (type == String.class)
            return (T) sp.getString(name, (String) defValue);
        else if (type == Integer.class)
            return (T) (Integer) sp.getInt(name, (int) defValue);
        else if (type == Float.class)
            return (T) (Float) sp.getFloat(name, (float) defValue);
        else if (type == Long.class)
            return (T) (Long) sp.getLong(name, (long) defValue);
        else if (type == Boolean.class)
            return (T) (Boolean) sp.getBoolean(name, (boolean) defValue);
        // Any type outside the five supported ones loads as null.
        return null;
    }

    public void delete() {
        sp.edit().remove(name).commit();
        clear();
    }

    public static void initialize(SharedPreferences sharedPref) {
        CachedValue.sharedPref = sharedPref;
    }

    public void setSharedPreferences(SharedPreferences sp) {
        this.sp = sp;

    }

    /**
     * Forgets only the in-memory value; delete also removes the stored key.
     */
    public void clear() {
        loaded = false;
        value = null;
    }
}
