/*
 * Builds the request bodies as strings. Most methods start from withToken, a fresh JSON object
 * holding the access token, add their own properties and serialize the result. The login and
 * refresh calls instead build an OAuth form body with URL-encoded values, and the register call
 * sends JSON with no token. Dates go out as whole Unix seconds.
 */
package com.ua.velvabex.network.param;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;

/**
 * Request bodies for the VelvaBex server: JSON carrying the access token,
 * except the OAuth token requests, which are form-encoded.
 */
public class ParamManager {
    private static final String ACCESS_TOKEN = "access_token";

    /**
     * Returns a new object on each call, so callers can add properties without affecting other
     * requests.
     */
    private static JsonObject withToken(String token) {
        JsonObject params = new JsonObject();
        params.addProperty(ACCESS_TOKEN, token);
        return params;
    }

    /**
     * Encodes as UTF-8 so that characters such as & or = cannot split the form; "a&b c" becomes
     * "a%26b+c". A null value is sent as an empty one.
     */
    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /**
     * Builds the password grant form for the token endpoint.
     */
    public static String getParamsForLogin(String login, String password) throws IOException {
        return "grant_type=password&username=" + encode(login) + "&password=" + encode(password);
    }

    /**
     * Uses the same form style to trade the refresh token for new tokens.
     */
    public static String getParamsRefreshToken(String refreshToken) throws IOException {
        return "grant_type=refresh_token&refresh_token=" + encode(refreshToken);
    }

    /**
     * Carries the login, password and currency as given, with no access token.
     */
    public static String getParamsRegisterUser(String login, String password, String currency) {
        JsonObject params = new JsonObject();
        params.addProperty("login", login);
        params.addProperty("password", password);
        params.addProperty("currency", currency);
        return params.toString();
    }

    public static String getParamsForBalanceList(String token) {
        return withToken(token).toString();
    }

    public static String getParamsForCategoryList(String token) {
        return withToken(token).toString();
    }

    /**
     * Dates are turned from milliseconds into seconds by integer division, which drops the
     * remainder: 1,999 ms becomes 1.
     */
    public static String getParamsForCategoryBalanceList(String token, int listType, Date dateFrom, Date dateTo) {
        JsonObject params = withToken(token);
        params.addProperty("type", listType);
        params.addProperty("DateFrom", dateFrom.getTime() / 1000);
        params.addProperty("DateTo", dateTo.getTime() / 1000);
        return params.toString();
    }

    public static String getParamsForBudgetList(String token) {
        return withToken(token).toString();
    }

    public static String getParamsForPremiumInfo(String token) {
        return withToken(token).toString();
    }

    public static String getParamsForVerifyGooglePlayPurchase(String token, String productId, String purchaseToken) {
        JsonObject params = withToken(token);
        params.addProperty("productId", productId);
        params.addProperty("purchaseToken", purchaseToken);
        return params.toString();
    }

    public static String getParamsForTransactionList(String token, int count) {
        JsonObject params = withToken(token);
        params.addProperty("count", count);
        return params.toString();
    }

    /**
     * The property names match the JSON keys that Category reads, such as FullName and ParentId.
     */
    public static String getParamsCategorySave(String token, int id, String fullName, int type, int parentId, boolean isArhive, boolean isPinned) {
        JsonObject params = withToken(token);
        params.addProperty("id", id);
        params.addProperty("FullName", fullName);
        params.addProperty("type", type);
        params.addProperty("ParentId", parentId);
        params.addProperty("isArhive", isArhive);
        params.addProperty("isPinned", isPinned);
        return params.toString();
    }

    /**
     * The transaction is identified only by its GUID.
     */
    public static String getParamsForTransactionDelete(String token, String globalId) {
        JsonObject params = withToken(token);
        params.addProperty("GUID", globalId);
        return params.toString();
    }

    /**
     * Sends all twelve fields on every save. The date is cut to whole seconds like the range dates
     * above, and isPlanned goes out under the key isPlan.
     */
    public static String getParamsForTransactionSave(String token, long accountId, int type, double total, long currencyId, long categoryId, Date date, String description, long transAccountId, double transTotal, long transCurrencyId, boolean isPlanned, String globalId) {
        JsonObject params = withToken(token);
        params.addProperty("AccountId", accountId);
        params.addProperty("type", type);
        params.addProperty("Total", total);
        params.addProperty("CurrencyId", currencyId);
        params.addProperty("CategoryId", categoryId);
        params.addProperty("DateUnix", date.getTime() / 1000);
        params.addProperty("Description", description);
        params.addProperty("TransAccountId", transAccountId);
        params.addProperty("TransTotal", transTotal);
        params.addProperty("TransCurrencyId", transCurrencyId);
        params.addProperty("isPlan", isPlanned);
        params.addProperty("GUID", globalId);
        return params.toString();
    }
}
