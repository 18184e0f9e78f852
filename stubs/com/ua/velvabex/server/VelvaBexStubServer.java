/*
 * Stand-in for the VelvaBex server - NOT the real server, whose code is not available.
 * A small in-memory HTTP server (JDK com.sun.net.httpserver + gson) on 127.0.0.1 that answers every URL
 * the app's NetworkManager calls (see Constants.Urls), in the JSON the app's model classes read.
 * Every answer is computed from what was sent to it: users, tokens, categories and transactions live in
 * memory while it runs. Google Play purchases cannot be verified here, so that answer is always "unpaid".
 * Point the app at it with -Dvelvabex.server=<the URL start() returns>.
 * Runs on the host JVM (also inside Robolectric tests): no android.* classes.
 */
package com.ua.velvabex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class VelvaBexStubServer {
    static final long DEMO_PERIOD = TimeUnit.DAYS.toSeconds(30);
    static final long TOKEN_LIFETIME = TimeUnit.DAYS.toSeconds(14);

    // Error codes; LoginActivity knows 2 (unknown user) and 5 (wrong password).
    static final int ERROR_UNAUTHORIZED = 1;
    static final int ERROR_UNKNOWN_USER = 2;
    static final int ERROR_LOGIN_TAKEN = 3;
    static final int ERROR_BAD_REQUEST = 4;
    static final int ERROR_WRONG_PASSWORD = 5;
    static final int ERROR_NOT_VERIFIED = 6;

    // Transaction.TransactionType
    static final int EXPENSE = 1;
    static final int TRANSFER = 2;
    static final int INCOME = 3;

    /** A new user's categories: {type, name[, budget of the month]}. */
    private static final Object[][] DEFAULT_CATEGORIES = {
            {EXPENSE, "Food", 300.0}, {EXPENSE, "Transport", 100.0}, {EXPENSE, "Home"}, {EXPENSE, "Entertainment"},
            {INCOME, "Salary"}, {INCOME, "Other income"}};
    /** A new user's groups, one account each: {group, account, whether it also holds the second currency}. */
    private static final Object[][] DEFAULT_ACCOUNTS = {{"Cash", "Wallet", false}, {"Bank", "Card", true}};

    private static class User {
        String password;
        String currency;
        long currencyId;
        long demoExpiredDateUnix;
        final JsonArray groups = new JsonArray(); // with their accounts and currencies, balances left out
        final Map<Long, JsonObject> currencies = new HashMap<>(); // by id, with the rate to the registration currency
        final Map<Long, JsonObject> categories = new LinkedHashMap<>();
        final Map<String, JsonObject> transactions = new LinkedHashMap<>(); // by GUID
        final JsonArray budgets = new JsonArray();
    }

    private static class Session {
        final User user;
        final long expiresUnix;

        Session(User user, long expiresUnix) {
            this.user = user;
            this.expiresUnix = expiresUnix;
        }
    }

    private final Map<String, User> users = new HashMap<>(); // by login
    private final Map<String, Session> accessTokens = new HashMap<>();
    private final Map<String, User> refreshTokens = new HashMap<>();
    private final Map<String, Long> currencyIds = new HashMap<>(); // ISO code -> id
    private long nextId = 1;

    /** Starts on a free port of 127.0.0.1 and returns the base URL, e.g. http://127.0.0.1:40123 */
    public String start() throws IOException {
        return start(0);
    }

    public String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts the stand-in (optional argument: the port) and prints its base URL. */
    public static void main(String[] args) throws IOException {
        System.out.println(new VelvaBexStubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), body);
        } catch (RuntimeException e) {
            answer = error(ERROR_BAD_REQUEST, "Bad request: " + e);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonObject answer(String path, String body) {
        if (path.equals("/oauth/token")) {
            return token(form(body));
        }
        if (path.equals("/api/user/register")) {
            return register(JsonParser.parseString(body).getAsJsonObject());
        }
        if (!path.startsWith("/api/")) {
            return null;
        }
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        Session session = accessTokens.get(string(request, "access_token"));
        if (session == null || session.expiresUnix < now()) {
            return error(ERROR_UNAUTHORIZED, "Invalid or expired access token");
        }
        User user = session.user;
        switch (path) {
            case "/api/balance/list":
                return balanceList(user);
            case "/api/category/list":
                return withArray(ok(), "ListCategory", user.categories.values());
            case "/api/category/save":
                return categorySave(user, request);
            case "/api/category/balance":
                return categoryBalanceList(user, request);
            case "/api/budget/list":
                JsonObject budgets = ok();
                budgets.add("ListBudget", user.budgets.deepCopy());
                return budgets;
            case "/api/transaction/list":
                return transactionList(user, request);
            case "/api/transaction/save":
                return transactionSave(user, request);
            case "/api/transaction/delete":
                user.transactions.remove(string(request, "GUID"));
                return ok();
            case "/api/premium/info":
                return premiumInfo(user, ok());
            case "/api/premium/verify-google-play":
                return premiumInfo(user, error(ERROR_NOT_VERIFIED, "The purchase could not be verified"));
            default:
                return null;
        }
    }

    private JsonObject register(JsonObject request) {
        String login = string(request, "login");
        String password = string(request, "password");
        String currency = string(request, "currency");
        if (login.isEmpty() || password.isEmpty() || currency.isEmpty()) {
            return error(ERROR_BAD_REQUEST, "Login, password and currency are required");
        }
        if (password.length() < 5) {
            return error(ERROR_BAD_REQUEST, "The password must be at least 5 characters long");
        }
        if (users.containsKey(login)) {
            return error(ERROR_LOGIN_TAKEN, "This login is already registered");
        }
        User user = new User();
        user.password = password;
        user.currency = currency;
        user.demoExpiredDateUnix = now() + DEMO_PERIOD;
        JsonObject main = addCurrency(user, currency, 1.0);
        user.currencyId = main.get("id").getAsLong();
        // the second currency: EUR (USD for a user of EUR) at a fixed rate
        JsonObject second = currency.equals("EUR") ? addCurrency(user, "USD", 0.9) : addCurrency(user, "EUR", 1.1);
        for (Object[] row : DEFAULT_ACCOUNTS) {
            JsonObject group = new JsonObject();
            group.addProperty("id", nextId++);
            group.addProperty("name", (String) row[0]);
            group.addProperty("hasAccounts", true);
            group.addProperty("hasShowAccounts", true);
            JsonObject account = new JsonObject();
            account.addProperty("id", nextId++);
            account.addProperty("name", (String) row[1]);
            account.addProperty("isDefault", user.groups.size() == 0);
            account.addProperty("display", true);
            account.addProperty("includeInBalance", true);
            account.addProperty("hasOpenCurrencies", true);
            account.addProperty("isShowInGroup", true);
            withArray(account, "ListCurrencyInfo", (Boolean) row[2] ? List.of(main, second) : List.of(main));
            user.groups.add(withArray(group, "ListAccountInfo", List.of(account)));
        }
        for (Object[] category : DEFAULT_CATEGORIES) {
            JsonObject saved = saveCategory(user, 0, (Integer) category[0], (String) category[1], 0, false, false);
            if (category.length > 2) {
                JsonObject budget = new JsonObject();
                budget.addProperty("CategoryId", saved.get("id").getAsLong());
                budget.addProperty("Budget", (Double) category[2]);
                budget.addProperty("type", EXPENSE);
                user.budgets.add(budget);
            }
        }
        users.put(login, user);
        return tokens(user);
    }

    /** A currency the user's accounts hold (ids are shared by all users), with its rate to the registration currency. */
    private JsonObject addCurrency(User user, String iso, double rate) {
        JsonObject currency = new JsonObject();
        currency.addProperty("id", currencyIds.computeIfAbsent(iso, code -> currencyIds.size() + 1L));
        currency.addProperty("shortname", iso);
        currency.addProperty("rate", rate);
        currency.addProperty("display", true);
        user.currencies.put(currency.get("id").getAsLong(), currency);
        return currency;
    }

    private JsonObject token(Map<String, String> form) {
        String grantType = form.get("grant_type");
        if ("password".equals(grantType)) {
            User user = users.get(form.get("username"));
            if (user == null) {
                return error(ERROR_UNKNOWN_USER, "Unknown user name");
            }
            if (!user.password.equals(form.get("password"))) {
                return error(ERROR_WRONG_PASSWORD, "Password does not match");
            }
            return tokens(user);
        }
        if ("refresh_token".equals(grantType)) {
            User user = refreshTokens.remove(form.get("refresh_token"));
            if (user == null) {
                return error(ERROR_UNAUTHORIZED, "Invalid refresh token");
            }
            return tokens(user);
        }
        return error(ERROR_BAD_REQUEST, "Unsupported grant_type");
    }

    private JsonObject tokens(User user) {
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, new Session(user, now() + TOKEN_LIFETIME));
        refreshTokens.put(refreshToken, user);
        JsonObject answer = ok();
        answer.addProperty("access_token", accessToken);
        answer.addProperty("expires_in", TOKEN_LIFETIME);
        answer.addProperty("refresh_token", refreshToken);
        answer.addProperty("token_type", "bearer");
        return answer;
    }

    /** The user's groups, accounts and currencies, each balance computed from the stored transactions. */
    private JsonObject balanceList(User user) {
        JsonArray groups = user.groups.deepCopy();
        for (JsonElement group : groups) {
            for (JsonElement account : group.getAsJsonObject().getAsJsonArray("ListAccountInfo")) {
                long accountId = account.getAsJsonObject().get("id").getAsLong();
                for (JsonElement currency : account.getAsJsonObject().getAsJsonArray("ListCurrencyInfo")) {
                    currency.getAsJsonObject().addProperty("balance",
                            balance(user, accountId, currency.getAsJsonObject().get("id").getAsLong()));
                }
            }
        }
        JsonObject answer = ok();
        answer.addProperty("defaultcurrency", user.currencyId);
        answer.addProperty("name", user.currency);
        answer.add("ListGroupInfo", groups);
        return answer;
    }

    /** Expense -Total, income +Total, transfer -Total from its account and +TransTotal to TransAccountId; plans move nothing. */
    private static double balance(User user, long accountId, long currencyId) {
        double balance = 0;
        for (JsonObject t : user.transactions.values()) {
            if (t.get("isPlan").getAsBoolean()) {
                continue;
            }
            int type = t.get("type").getAsInt();
            if (t.get("AccountId").getAsLong() == accountId && t.get("CurrencyId").getAsLong() == currencyId) {
                if (type == INCOME) {
                    balance += t.get("Total").getAsDouble();
                } else if (type == EXPENSE || type == TRANSFER) {
                    balance -= t.get("Total").getAsDouble();
                }
            }
            if (type == TRANSFER && t.get("TransAccountId").getAsLong() == accountId
                    && t.get("TransCurrencyId").getAsLong() == currencyId) {
                balance += t.get("TransTotal").getAsDouble();
            }
        }
        return balance;
    }

    private JsonObject categorySave(User user, JsonObject request) {
        JsonObject category = saveCategory(user, number(request, "id").longValue(), number(request, "type").intValue(),
                string(request, "FullName"), number(request, "ParentId").longValue(),
                bool(request, "isArhive"), bool(request, "isPinned"));
        JsonObject answer = ok();
        answer.add("Category", category.deepCopy());
        return answer;
    }

    /** Inserts a new category (id unknown to this user: a new id is assigned) or replaces the one with this id. */
    private JsonObject saveCategory(User user, long id, int type, String fullName, long parentId, boolean isArhive, boolean isPinned) {
        if (!user.categories.containsKey(id)) {
            id = nextId++;
        }
        JsonObject category = new JsonObject();
        category.addProperty("id", id);
        category.addProperty("type", type);
        category.addProperty("FullName", fullName);
        category.addProperty("isArhive", isArhive);
        category.addProperty("isPinned", isPinned);
        category.addProperty("ParentId", parentId);
        user.categories.put(id, category);
        return category;
    }

    /**
     * Every category of the requested type with TotalFact: the sum of its carried-out transactions of that type in
     * [DateFrom, DateTo), each at its currency's rate (in the registration currency).
     */
    private JsonObject categoryBalanceList(User user, JsonObject request) {
        int type = number(request, "type").intValue();
        long dateFrom = number(request, "DateFrom").longValue();
        long dateTo = number(request, "DateTo").longValue();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject category : user.categories.values()) {
            if (category.get("type").getAsInt() != type) {
                continue;
            }
            double totalFact = 0;
            for (JsonObject t : user.transactions.values()) {
                long date = t.get("DateUnix").getAsLong();
                if (!t.get("isPlan").getAsBoolean() && t.get("type").getAsInt() == type
                        && t.get("CategoryId").getAsLong() == category.get("id").getAsLong()
                        && date >= dateFrom && date < dateTo) {
                    totalFact += t.get("Total").getAsDouble()
                            * user.currencies.get(t.get("CurrencyId").getAsLong()).get("rate").getAsDouble();
                }
            }
            JsonObject balance = category.deepCopy();
            balance.addProperty("TotalFact", totalFact);
            list.add(balance);
        }
        return withArray(ok(), "ListCategoryBalance", list);
    }

    /** The newest transactions first (by DateUnix, then by creation), at most "count" of them. */
    private JsonObject transactionList(User user, JsonObject request) {
        int count = number(request, "count").intValue();
        List<JsonObject> list = new ArrayList<>(user.transactions.values());
        list.sort(Comparator.comparingLong((JsonObject t) -> t.get("DateUnix").getAsLong())
                .thenComparingLong(t -> t.get("TransactionId").getAsLong()).reversed());
        return withArray(ok(), "ListTransaction", list.subList(0, Math.min(count, list.size())));
    }

    /** Inserts the transaction, or replaces the one with the same GUID (keeping its TransactionId). */
    private JsonObject transactionSave(User user, JsonObject request) {
        String guid = string(request, "GUID");
        if (guid.isEmpty()) {
            return error(ERROR_BAD_REQUEST, "GUID is required");
        }
        JsonObject old = user.transactions.get(guid);
        JsonObject category = user.categories.get(number(request, "CategoryId").longValue());
        JsonObject t = new JsonObject();
        t.addProperty("TransactionId", old != null ? old.get("TransactionId").getAsLong() : nextId++);
        t.addProperty("DateUnix", number(request, "DateUnix").longValue());
        t.addProperty("CategoryId", number(request, "CategoryId").longValue());
        t.addProperty("CategoryFullName", category != null ? category.get("FullName").getAsString() : "");
        t.addProperty("Description", string(request, "Description"));
        t.addProperty("isPlan", bool(request, "isPlan"));
        t.addProperty("type", number(request, "type").intValue());
        t.addProperty("Total", number(request, "Total").doubleValue());
        t.addProperty("AccountId", number(request, "AccountId").longValue());
        t.addProperty("CurrencyId", number(request, "CurrencyId").longValue());
        t.addProperty("TransTotal", number(request, "TransTotal").doubleValue());
        t.addProperty("TransAccountId", number(request, "TransAccountId").longValue());
        t.addProperty("TransCurrencyId", number(request, "TransCurrencyId").longValue());
        t.addProperty("GUID", guid);
        user.transactions.put(guid, t);
        return ok();
    }

    /** Never premium here; a demo while the demo period from registration lasts. */
    private static JsonObject premiumInfo(User user, JsonObject answer) {
        answer.addProperty("isPremium", false);
        answer.addProperty("isDemo", now() < user.demoExpiredDateUnix);
        answer.addProperty("PremiumExpiredDateUnix", 0L);
        answer.addProperty("DemoExpiredDateUnix", user.demoExpiredDateUnix);
        return answer;
    }

    private static JsonObject ok() {
        return error(0, null);
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("Error", error);
        return answer;
    }

    private static JsonObject withArray(JsonObject object, String name, Iterable<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item.deepCopy());
        }
        object.add(name, array);
        return object;
    }

    private static String string(JsonObject request, String name) {
        JsonElement value = request.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static Number number(JsonObject request, String name) {
        JsonElement value = request.get(name);
        return value == null || value.isJsonNull() ? 0 : value.getAsNumber();
    }

    private static boolean bool(JsonObject request, String name) {
        JsonElement value = request.get(name);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static long now() {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }
}
