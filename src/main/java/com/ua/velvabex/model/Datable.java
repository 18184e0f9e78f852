/*
 * Contract for objects filled from a database Cursor and written back as ContentValues.
 */
package com.ua.velvabex.model;

import android.content.ContentValues;
import android.database.Cursor;

public interface Datable {
    void init(Cursor c);

    ContentValues getContentValues();

}
