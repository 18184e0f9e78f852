/*
 * Sends blocking HTTP POST requests to the server endpoints in Constants.Urls and turns each
 * response into a model object, plus two connectivity checks. Each request method builds its body
 * with ParamManager, passes it to doPostRequestIS, and hands the returned stream to the matching
 * JsonParser method. Failure is reported as null: a request that throws IOException yields a null
 * stream, and the parse-and-close callers also return null when parsing throws. All network I/O
 * runs on the calling thread, which on Android must not be the main thread.
 */
package com.ua.velvabex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ua.velvabex.Constants;
import com.ua.velvabex.model.balance.BalanceList;
import com.ua.velvabex.model.budget.BudgetList;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.model.category.CategoryBalanceList;
import com.ua.velvabex.model.category.CategoryList;
import com.ua.velvabex.model.category.CategoryResponse;
import com.ua.velvabex.model.oauth.Auth;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.model.transaction.TransactionList;
import com.ua.velvabex.model.user.PremiumInfo;
import com.ua.velvabex.network.param.ParamManager;
import com.ua.velvabex.parsers.json.JsonParser;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Date;

public class NetworkManager {
    private static final String TAG = NetworkManager.class.getName();

    /**
     * Counts a network that is still connecting as online, so true here does not mean a request
     * will go through.
     */
    public static boolean isNetworkOnline(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Looks only at the Wi-Fi network type, whether or not it is the active network, and unlike
     * isNetworkOnline a Wi-Fi that is still connecting gives false.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi != null && mWifi.isConnected();
    }


    /**
     * Default overload, used by every request method except the two OAuth calls, which pass
     * TYPE.NONE.
     */
    private static InputStream doPostRequestIS(String url, String params) {
        return doPostRequestIS(url, params, TYPE.JSON);
    }

    /**
     * Writes params as a UTF-8 body and returns the response stream, which the caller must close.
     * Any IOException gives null, including HTTP error statuses, because getInputStream throws for
     * codes of 400 and above.
     */
    private static InputStream doPostRequestIS(String url, String params, TYPE type) {
        try {
            URL urlToRequest = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Any other value would send no Content-Type header; only these two constants exist.
            if (type == TYPE.JSON) {
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            } else if (type == TYPE.NONE) {
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            // The body has to be written and closed before the response is read, and
            // getOutputStream already opens the connection, so the later connect() has no further
            // effect.
            OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
            out.write(params.getBytes(Charset.forName("UTF-8")));
            out.flush();
            out.close();
            urlConnection.connect();
            return urlConnection.getInputStream();
        } catch (IOException e) {
            Log.d(TAG, "doPostRequestIS(); URL", e);
            return null;
        }
    }

    /**
     * Returns null both when the request fails and when parsing throws, so callers cannot tell the
     * two apart. The finally block closes the stream whether parsing succeeds or fails, and a
     * failure to close is only logged.
     */
    public static BalanceList getBalanceList(String token) {
        InputStream in = doPostRequestIS(Constants.Urls.URL_BALANCE_LIST, ParamManager.getParamsForBalanceList(token));
        if (in != null) {
            try {
                return JsonParser.parseBalanceList(in);
            } catch (IOException e) {
                Log.e(TAG, "getBalanceList();", e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "getBalanceList();", e);
                }
            }
        }
        return null;
    }


    /**
     * Same request, parse and close pattern as getBalanceList, against the category list endpoint.
     */
    public static CategoryList getCategoryList(String token) {
        InputStream in = doPostRequestIS(Constants.Urls.URL_CATEGORY_LIST, ParamManager.getParamsForCategoryList(token));
        if (in != null) {
            try {
                return JsonParser.parseCategoryList(in);
            } catch (IOException e) {
                Log.e(TAG, "getCategoryList();", e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "getCategoryList();", e);
                }
            }
        }
        return null;
    }

    /**
     * listType goes into the request parameters along with the date range and is passed again to
     * the parser together with the response stream.
     */
    public static CategoryBalanceList getCategoryBalanceList(String token, int listType, Date dateFrom, Date dateTo) {
        InputStream in = doPostRequestIS(Constants.Urls.URL_CATEGORY_BALANCE_LIST, ParamManager.getParamsForCategoryBalanceList(token, listType, dateFrom, dateTo));
        if (in != null) {
            try {
                return JsonParser.parseCategoryBalanceList(in, listType);
            } catch (IOException e) {
                Log.e(TAG, "getCategoryBalanceList();", e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "getCategoryBalanceList();", e);
                }
            }
        }
        return null;
    }

    /**
     * Same pattern as getBalanceList; null covers both a failed request and a failed parse.
     */
    public static BudgetList getBudgetList(String token) {
        InputStream in = doPostRequestIS(Constants.Urls.URL_BUDGET_LIST, ParamManager.getParamsForBudgetList(token));
        if (in != null) {
            try {
                return JsonParser.parseBudgetList(in);
            } catch (IOException e) {
                Log.e(TAG, "getBudgetList();", e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "getBudgetList();", e);
                }
            }
        }
        return null;
    }


    /**
     * The token alone forms the request, and the reply is parsed into PremiumInfo.
     */
    public static PremiumInfo getPremiumInfo(String token) {
        InputStream in = doPostRequestIS(Constants.Urls.URL_PREMIUM_INFO, ParamManager.getParamsForPremiumInfo(token));
        if(in != null){
            try {
                return JsonParser.parsePremiumInfo(in);
            } catch (IOException e) {
                Log.e(TAG, "getPremiumInfo();", e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "getPremiumInfo();", e);
                }
            }
        }
        return null;
    }


    /**
     * Sends the product id and purchase token with the user token, and parses the reply with the
     * same PremiumInfo parser as getPremiumInfo.
     */
    public static PremiumInfo verifyGooglePlayPurchase(String token, String productId, String purchaseToken) {
        InputStream in = doPostRequestIS(Constants.Urls.URL_VERIFY_GOOGLE_PLAY, ParamManager.getParamsForVerifyGooglePlayPurchase(token, productId, purchaseToken));
        if(in != null){
            try {
                return JsonParser.parsePremiumInfo(in);
            } catch (IOException e) {
                Log.e(TAG, "verifyGooglePlayPurchase();", e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "verifyGooglePlayPurchase();", e);
                }
            }
        }
        return null;
    }
    

    /**
     * Sends the credentials form-encoded (TYPE.NONE) rather than as JSON. The outer catch can only
     * be reached by an IOException that escapes the inner block, which here must come from
     * building the login parameters, since the inner block already catches parse and close errors.
     */
    public static Auth getToken(String email, String password) {
        try {
            InputStream inputStream = doPostRequestIS(Constants.Urls.URL_OAUTH, ParamManager.getParamsForLogin(email, password), TYPE.NONE);
            if (inputStream != null) {
                try {
                    return JsonParser.parseOAuth(inputStream);
                } catch (IOException e) {
                    Log.e(TAG, "getToken();", e);
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "getToken();", e);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "getToken();", e);
        }
        return null;
    }


    /**
     * count goes only into the request parameters; the parser receives just the response stream.
     */
    public static TransactionList getTransactionList(String token, int count) {
        InputStream in = doPostRequestIS(Constants.Urls.URL_TRANSACTION_LIST, ParamManager.getParamsForTransactionList(token, count));
        if (in != null) {
            try {
                return JsonParser.parseTransactionList(in);
            } catch (IOException e) {
                Log.e(TAG, "getTransactionList();", e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "getTransactionList();", e);
                }
            }
        }
        return null;
    }

    /**
     * The inner try has no catch, so an IOException from parsing the OAuth reply falls through to
     * the outer catch and the method returns null, just as for a failed request.
     */
    public static Auth refreshToken(String refreshToken) {
        try {
            InputStream inputStream = doPostRequestIS(Constants.Urls.URL_REFRESH_TOKEN, ParamManager.getParamsRefreshToken(refreshToken), TYPE.NONE);
            if (inputStream != null) {
                try {
                    return JsonParser.parseOAuth(inputStream);
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "refreshToken()", e);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "refreshToken()", e);
        }
        return null;
    }

    /**
     * Unlike getToken, the registration body goes out as JSON, and a successful reply is parsed
     * into the same Auth type the login calls return.
     */
    public static Auth registerUser(String login, String password, String currency) {
        InputStream in = doPostRequestIS(Constants.Urls.URL_USER_REGISTER, ParamManager.getParamsRegisterUser(login, password, currency));
        if (in != null) {
            try {
                return JsonParser.parseOAuth(in);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "registerUser();", e);
                }
            }
        }
        return null;
    }

    /**
     * id and parentId are taken as int here, and the reply is parsed into a CategoryResponse.
     */
    public static CategoryResponse categorySave(String token, int id, String fullName, int type, int parentId, boolean isArhive, boolean isPinned) {
        InputStream in = doPostRequestIS(Constants.Urls.URL_CATEGORY_SAVE, ParamManager.getParamsCategorySave(token, id, fullName, type, parentId, isArhive, isPinned));
        if (in != null) {
            try {
                return JsonParser.parseCategoryResponse(in);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "categorySave();", e);
                }
            }
        }
        return null;
    }

    /**
     * Casts the category's id and parentId to int, so a value outside the int range wraps around;
     * for example, 2147483648 becomes -2147483648 before it is sent.
     */
    public static CategoryResponse categorySave(String token, Category category) {
        return categorySave(token, (int)category.getId(), category.getFullName(), category.getType(), (int)category.getParentId(), category.isArhive(), category.isPinned());
    }

    /**
     * Parsing gets no IOException handling or close here, so parseTransactionDelete declares no
     * checked IOException; null means the request itself returned no stream.
     */
    public static com.ua.velvabex.model.error.Error transactionDelete(String token, String globalId) {
        InputStream in = doPostRequestIS(Constants.Urls.URL_TRANSACTION_DELETE, ParamManager.getParamsForTransactionDelete(token, globalId));
        if (in != null) {
            return JsonParser.parseTransactionDelete(in);
        }
        return null;
    }

    /**
     * Returns the Error model parsed from the reply, or null when the request produced no stream.
     */
    public static com.ua.velvabex.model.error.Error transactionSave(String token, long accountId, int type, double total, long currencyId, long categoryId, Date date, String description, long transAccountId, double transTotal, long transCurrencyId, boolean isPlanned, String globalId) {
        InputStream in = doPostRequestIS(Constants.Urls.URL_TRANSACTION_SAVE,
                ParamManager.getParamsForTransactionSave(token, accountId, type, total, currencyId, categoryId, date, description, transAccountId, transTotal, transCurrencyId, isPlanned, globalId));
        if (in != null) {
            return JsonParser.parseTransactionSave(in);
        }
        return null;
    }

    /**
     * Returns null without sending anything when token or transaction is null; otherwise sends the
     * transaction's fields, with isPlan as isPlanned and getGUID as globalId.
     */
    public static com.ua.velvabex.model.error.Error transactionSave(String token, Transaction transaction) {
        if(token == null || transaction == null) return null;
        return transactionSave(token,
                transaction.getAccountId(),
                transaction.getType(),
                transaction.getTotal(),
                transaction.getCurrencyId(),
                transaction.getCategoryId(),
                transaction.getDate(),
                transaction.getDescription(),
                transaction.getTransAccountId(),
                transaction.getTransTotal(),
                transaction.getTransCurrencyId(),
                transaction.isPlan(),
                transaction.getGUID());
    }


    /**
     * Selects the Content-Type header in doPostRequestIS: JSON for a JSON body, NONE for
     * form-urlencoded.
     */
    public enum TYPE {
        NONE, JSON
    }

}
