/*
 * Wraps a response stream in a UTF-8 JsonReader and hands it to the matching model's static parse
 * method, so each public method is a one-line bridge from the network stream to a model object.
 * The typed parsers let IOException through and leave closing the stream to the caller. The save
 * and delete answers carry only an error and go through parseError.
 */
package com.ua.velvabex.parsers.json;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.ua.velvabex.model.balance.BalanceList;
import com.ua.velvabex.model.budget.BudgetList;
import com.ua.velvabex.model.category.CategoryBalanceList;
import com.ua.velvabex.model.category.CategoryList;
import com.ua.velvabex.model.category.CategoryResponse;
import com.ua.velvabex.model.error.Error;
import com.ua.velvabex.model.oauth.Auth;
import com.ua.velvabex.model.transaction.TransactionList;
import com.ua.velvabex.model.user.PremiumInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Reads the VelvaBex server's JSON answers into the model classes. */
public class JsonParser {
    private static final String TAG = JsonParser.class.getName();

    /**
     * Decodes as UTF-8 whatever the platform's default charset is.
     */
    private static JsonReader reader(InputStream in) {
        return new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public static Auth parseOAuth(InputStream in) throws IOException {
        return Auth.parse(reader(in));
    }

    public static BalanceList parseBalanceList(InputStream in) throws IOException {
        return BalanceList.parse(reader(in));
    }

    public static CategoryList parseCategoryList(InputStream in) throws IOException {
        return CategoryList.parse(reader(in));
    }

    /**
     * listType is passed on so that categories without a type get the requested one.
     */
    public static CategoryBalanceList parseCategoryBalanceList(InputStream in, int listType) throws IOException {
        return CategoryBalanceList.parse(reader(in), listType);
    }

    public static CategoryResponse parseCategoryResponse(InputStream in) throws IOException {
        return CategoryResponse.parse(reader(in));
    }

    public static BudgetList parseBudgetList(InputStream in) throws IOException {
        return BudgetList.parse(reader(in));
    }

    public static PremiumInfo parsePremiumInfo(InputStream in) throws IOException {
        return PremiumInfo.parse(reader(in));
    }

    public static TransactionList parseTransactionList(InputStream in) throws IOException {
        return TransactionList.parse(reader(in));
    }

    public static Error parseTransactionSave(InputStream in) {
        return parseError(in);
    }

    public static Error parseTransactionDelete(InputStream in) {
        return parseError(in);
    }

    /**
     * Closes the reader, and the stream with it, through try-with-resources. A read failure is
     * logged and returned as null instead of being thrown.
     */
    private static Error parseError(InputStream in) {
        try (JsonReader reader = reader(in)) {
            return Error.read(reader);
        } catch (IOException e) {
            Log.e(TAG, "parseError();", e);
            return null;
        }
    }
}
