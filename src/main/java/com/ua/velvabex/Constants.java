package com.ua.velvabex;

public class Constants {

    /** Hides the panel with the most recent transaction at the bottom of the balance and category screens. */
    public static final boolean DEBUG_HIDE_BOTTOM_LAYOUT = false;

    public static class Urls {
        /** The VelvaBex server address; the system property "velvabex.server" points it elsewhere (e.g. a local stand-in). */
        public static final String SERVER = System.getProperty("velvabex.server", "https://api.velvabex.com");

        public static final String URL_OAUTH = SERVER + "/oauth/token";
        public static final String URL_REFRESH_TOKEN = SERVER + "/oauth/token";
        public static final String URL_USER_REGISTER = SERVER + "/api/user/register";
        public static final String URL_BALANCE_LIST = SERVER + "/api/balance/list";
        public static final String URL_CATEGORY_LIST = SERVER + "/api/category/list";
        public static final String URL_CATEGORY_SAVE = SERVER + "/api/category/save";
        public static final String URL_CATEGORY_BALANCE_LIST = SERVER + "/api/category/balance";
        public static final String URL_BUDGET_LIST = SERVER + "/api/budget/list";
        public static final String URL_TRANSACTION_LIST = SERVER + "/api/transaction/list";
        public static final String URL_TRANSACTION_SAVE = SERVER + "/api/transaction/save";
        public static final String URL_TRANSACTION_DELETE = SERVER + "/api/transaction/delete";
        public static final String URL_PREMIUM_INFO = SERVER + "/api/premium/info";
        public static final String URL_VERIFY_GOOGLE_PLAY = SERVER + "/api/premium/verify-google-play";
    }
}
