/*
 * Gathers the constants shared by the web API client, namely the status codes checked against
 * responses, header and form keys, HTTP method names, error codes and path prefixes, together with
 * static builders that turn them into https URIs on one fixed host. Each builder starts a fresh
 * Uri.Builder, so calls share no state; ids are appended to a path prefix and paging or flag
 * values are added as encoded query parameters.
 */
package com.bridetra.dev.service;

import android.net.Uri;

/**
 * WebApiUtil
 */
public class WebApiUtil {
    // log
    public static final String TAG = "WebApiUtil";

    /**
     * Only these four statuses get code-specific handling in WebApiTaskQueueExecutor; as int
     * constants they can be used as switch case labels there.
     */
    public static class HttpStatusCode {
        public static final int HTTP_CODE_400 = 400;
        public static final int HTTP_CODE_401 = 401;

        public static final int HTTP_CODE_500 = 500;

        public static final int HTTP_CODE_503 = 503;
    }

    // スキーム
    public static final String SCHEME_HTTPS = "https";
    // アプリユーザIDヘッダーのキー
    public static final String HEADER_APP_USER_ID = "AppUserId";
    // アプリユーザ生成・検索
    public static final String APP_USER = "/api/v1/users";
    // 図鑑登録・一覧取得
    public static final String MY_CYROZO = "/api/v1/books";
    // 図鑑取得
    public static final String MY_CYROZO_DETAIL = "/api/v1/books/";
    // 図鑑画像取得
    public static final String MY_CYROZO_DETAIL_IMAGE = "/api/v1/books/image/";
    // 図鑑画像取得(サムネイル)
    public static final String MY_CYROZO_IMAGE = "/api/v1/books/image/thumbnail/";

    // 記事リスト取得
    public static final String NEWS_LIST = "/api/v1/news";
    // 記事取得
    public static final String NEWS_DETAIL = "/api/v1/news/";

    // リクエストボディキー
    // GIDPK
    public static final String REQUEST_BODY_GIDPK= "gidpk";
    // FCMTOKEN
    public static final String REQUEST_BODY_FCM_TOKEN= "fcm_token";

    /**
     * These suit createTask's method argument, which goes straight to setRequestMethod, so they
     * must stay exact upper-case HTTP method names; DEL holds DELETE.
     */
    public static class RequestMethod {
        public static final String GET= "GET";
        public static final String POST = "POST";
        public static final String PUT = "PUT";
        public static final String DEL = "DELETE";
    }

    // エラーコード
    public static class ErrorCode {
        public static final String LE000XX = "LE000";
        /**
         * WebApiTaskQueueExecutor uses SE000XX as its fallback code for unrecognised server
         * errors, empty error bodies and failed requests.
         */
        public static final String SE000XX = "SE000";
        public static final String OFFLINE = "OFFLINE";
        // タイムアウトによるエラー
        public static final String TIMEOUT = "TIMEOUT";
        // 未定義ステータスのエラー
        public static final String UNSUPPORTED = "UNSUPPORTED";

        // ウェブからのエラー
        public static final String SE00018 = "SE00018";
        /**
         * Codes the server can return in error_code; WebApiTaskQueueExecutor accepts each one only
         * under a particular status and replaces it with SE000XX under any other.
         */
        public static final String SE00019 = "SE00019";
        public static final String SE00020 = "SE00020";
        public static final String SE00005 = "SE00005";
        public static final String SE00002 = "SE00002";
        public static final String ME00001 = "ME00001";
        public static final String UE00001 = "UE00001";
    }

    // アプリユーザ生成のURI
    public static Uri setAppUser() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME_HTTPS);
        builder.authority("api-server.example");
        // builder.path sets the whole path rather than appending to it, and no query is added, so
        // the result is the bare users endpoint.
        builder.path(APP_USER);
        return builder.build();
    }

    // アプリユーザ検索のURI
    public static Uri setAppUserGet(String books, String news) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME_HTTPS);
        builder.authority("api-server.example");
        builder.path(APP_USER);
        // Both parameters are always added, books then news, with their values percent-encoded by
        // appendQueryParameter.
        builder.appendQueryParameter("books", books);
        builder.appendQueryParameter("news", news);
        return builder.build();
    }

    // 図鑑取得のURI
    public static Uri setMyCyrozoDetailGet(String cyrozoId) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME_HTTPS);
        builder.authority("api-server.example");
        // The id is joined to a prefix ending in a slash, so id 42 gives /api/v1/books/42; path()
        // keeps slashes intact and encodes other characters as needed.
        builder.path(MY_CYROZO_DETAIL + cyrozoId);
        return builder.build();
    }

    // 図鑑画像取得のURI
    public static Uri setMyCyrozoDetailImageGet(String imageId) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME_HTTPS);
        builder.authority("api-server.example");
        // The same books prefix with image/ added, so image id 7 gives /api/v1/books/image/7.
        builder.path(MY_CYROZO_DETAIL_IMAGE + imageId);
        return builder.build();
    }

    // 図鑑一覧取得のURI
    public static Uri setMyCyrozoListGet(String limit) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME_HTTPS);
        builder.authority("api-server.example");
        builder.path(MY_CYROZO);
        // limit alone asks for the first page; setMyCyrozoListGetFrom2page adds offset for the
        // pages after it.
        builder.appendQueryParameter("limit", limit);
        return builder.build();
    }

    // 図鑑一覧取得(2ページ目以降)のURI
    public static Uri setMyCyrozoListGetFrom2page(String limit, String offset) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME_HTTPS);
        builder.authority("api-server.example");
        builder.path(MY_CYROZO);
        builder.appendQueryParameter("limit", limit);
        // For example limit 20 and offset 40 give /api/v1/books?limit=20&offset=40.
        builder.appendQueryParameter("offset", offset);
        return builder.build();
    }

    // 図鑑画像取得(サムネイル)のURI
    public static Uri setMyCyrozoListImageGet(String cyrozoId) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME_HTTPS);
        builder.authority("api-server.example");
        // WebApiTaskQueueExecutor.cancel calls this builder to find queued thumbnail requests, so
        // an entry queued with a URI built any other way is not matched.
        builder.path(MY_CYROZO_IMAGE + cyrozoId);
        return builder.build();
    }

    // 図鑑登録のURI
    public static Uri setMyCyrozoRegister() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME_HTTPS);
        builder.authority("api-server.example");
        // The path is identical to the list request but has no query; only the method passed to
        // createTask separates registering from listing.
        builder.path(MY_CYROZO);
        return builder.build();
    }

    // 記事取得のURI
    public static Uri setNewsDetailGet(String newsId) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME_HTTPS);
        builder.authority("api-server.example");
        // For example newsId 5 gives /api/v1/news/5.
        builder.path(NEWS_DETAIL + newsId);
        return builder.build();
    }

    // 記事リスト取得のURI
    public static Uri setNewsListGet() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME_HTTPS);
        builder.authority("api-server.example");
        builder.path(NEWS_LIST);
        return builder.build();
    }
}
