/*
 * Sends one HTTP request to a Web API on a background thread and hands the result to the main
 * thread. The outer class only holds the request settings; execute() submits an AsyncDBTask that
 * builds the connection, sets headers, and for two specific endpoints writes the parameters as a
 * form-encoded body. It then reads the response and maps any failure status and server error code
 * to a WebApiErrorResponse with a localized message. Exactly one of responseBody or error ends up
 * set before the task posts itself to the main looper.
 */
package com.bridetra.dev.service;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.bridetra.NANICOLENS.R;

import com.google.gson.Gson;
import security.PrefsHelper;

public class WebApiTaskExecutor {
    /**
     * Callback pair for the request result; onSuccess is declared to throw IOException, so whoever
     * invokes it must handle that.
     */
    public interface OperateWebApiCallback {
        void onSuccess(String responseBody) throws IOException;
        void onFailed(WebApiErrorResponse errorResponse);
    }

    /**
     * Request settings, fixed at construction and read by AsyncDBTask.run() through the enclosing
     * instance.
     */
    public final Context context;
    public final Uri uri;
    public final String requestMethod;
    public final HashMap<String, String> params;
    public final OperateWebApiCallback callback;

    public WebApiTaskExecutor(Context context, Uri uri, String requestMethod, HashMap<String, String> params, OperateWebApiCallback callback){
        this.context = context;
        this.uri = uri;
        this.requestMethod = requestMethod;
        this.params = params;
        this.callback = callback;
    }

    public void execute() {
        // A new single-thread executor is created per call, so concurrent execute() calls run on
        // separate threads and never queue behind each other.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new AsyncDBTask());
        // shutdown() does not cancel the submitted task; it lets the task run to completion and
        // then lets the thread end, so no executor outlives the request.
        executor.shutdown();
    }

    /**
     * Web APIへのリクエストをバックグラウンドで実行し、結果をメインスレッドへ渡すもの.
     */
    public class AsyncDBTask implements Runnable {
        /**
         * Bound to the main looper so the result dispatch posted at the end of run() executes on
         * the UI thread, not on the executor thread.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Stays null unless the response code is 200 or 204 and the body was read completely.
         */
        public String responseBody = null;
        /**
         * Set on every non-200/204 status and on any exception; remains null on success.
         */
        public WebApiErrorResponse error = null;
        public final WebApiTaskExecutor executor = WebApiTaskExecutor.this;

        @Override
        public void run() {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(uri.toString());
                // The connection is wrapped by Firebase's instrumentation so the request is
                // recorded for network metrics; the cast keeps HttpURLConnection methods
                // available.
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                // GETとPOSTにSet
                urlConnection.setRequestMethod(requestMethod);

                // リクエストヘッダ
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // AppUserId is sent on every request except a POST to the setAppUser endpoint.
                if (uri.equals(WebApiUtil.setAppUser())) {
                    if (!requestMethod.equals("POST")) {
                        urlConnection.setRequestProperty("AppUserId", PrefsHelper.getAppUserId(context));
                    }
                } else {
                    urlConnection.setRequestProperty("AppUserId", PrefsHelper.getAppUserId(context));
                }

                // GET以外は出力を有効にする
                if (!requestMethod.equals("GET")) {
                    // Output is enabled for every non-GET method, even though a body is written
                    // only for the two endpoints checked below.
                    urlConnection.setDoOutput(true);
                }
                // SetTimeout を 30秒へ変更
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);

                // パラメータがセットされている場合はリクエストボディへ書き込む
                if (params != null && (params.size() > 0 && uri.equals(WebApiUtil.setAppUser()) | uri.equals(WebApiUtil.setMyCyrozoRegister()))) {
                    OutputStream outputStream = urlConnection.getOutputStream();
                    Uri.Builder builder = new Uri.Builder();
                    // When gidpk holds the literal text "null", every other parameter is dropped
                    // and only an empty gidpk is sent. For example, {gidpk:"null", name:"x"} gives
                    // the body "gidpk=".
                    if (params.get("gidpk") != null) {
                        if (params.get("gidpk").equals("null")) {
                            builder.appendQueryParameter("gidpk", "");
                        } else {
                            for (String key : params.keySet()) {
                                String value = params.get(key);
                                // A null value throws NullPointerException here, which the outer
                                // catch turns into the SE000 offline error.
                                Objects.requireNonNull(value);
                                builder.appendQueryParameter(key, value);
                            }
                        }
                    } else {
                        for (String key : params.keySet()) {
                            String value = params.get(key);
                            Objects.requireNonNull(value);
                            builder.appendQueryParameter(key, value);
                        }
                    }

                    // Uri.Builder percent-encodes keys and values and joins them with &, so {a:"1
                    // 2"} yields "a=1%202". The key order follows the HashMap's iteration order,
                    // which is unspecified.
                    String query = builder.build().getEncodedQuery();

                    // Closing the PrintStream also closes the underlying output stream, so the
                    // following close() is redundant but harmless.
                    final PrintStream printStream = new PrintStream(outputStream);
                    printStream.print(query);
                    printStream.close();
                    outputStream.close();
                }

                // レスポンスコードに応じてレスポンスを処理
                StringBuilder jsonStringBuilder;
                // getResponseCode() sends the request if it has not been sent yet, and blocks for
                // up to the read timeout.
                int responseCode = urlConnection.getResponseCode();
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:       // ステータスコード200はOK
                    case HttpURLConnection.HTTP_NO_CONTENT: // HTTPステータスcodeの204（通信:正常 / データなし）

                        // リクエストに対する応答データを文字列として取得
                        InputStream replySuccInputStream = urlConnection.getInputStream();
                        try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(replySuccInputStream, StandardCharsets.UTF_8))) {
                            jsonStringBuilder = new StringBuilder();
                            String line;
                            while ((line = bufReader.readLine()) != null) {
                                jsonStringBuilder.append(line);
                            }
                        }
                        // Lines are joined without their line breaks, so a multi-line body becomes
                        // a single line. A 204 response gives an empty string.
                        responseBody = jsonStringBuilder.toString();

                        break;

                    // 200・204以外はエラーとして処理
                    case HttpURLConnection.HTTP_MULT_CHOICE: // 300
                    case HttpURLConnection.HTTP_MOVED_PERM: // 301
                    case HttpURLConnection.HTTP_MOVED_TEMP: // 302
                    case HttpURLConnection.HTTP_BAD_REQUEST:// 400
                    case HttpURLConnection.HTTP_UNAUTHORIZED:// 401
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:// 500
                    case HttpURLConnection.HTTP_UNAVAILABLE: // 503
                    case HttpURLConnection.HTTP_NOT_FOUND: // 404
                    case HttpURLConnection.HTTP_FORBIDDEN: // 403
                    case HttpURLConnection.HTTP_CONFLICT: // 409
                    case HttpURLConnection.HTTP_BAD_METHOD: // 405
                    // Every listed status falls through to default, so any code other than 200 or
                    // 204 ends up on this error path.
                    default:
                        // getErrorStream() returns null when the server sent no error body. The
                        // reader then throws, and the outer catch produces SE000.
                        InputStream replyFailInputStream = urlConnection.getErrorStream();
                        WebApiErrorResponse responseError;
                        try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(replyFailInputStream, StandardCharsets.UTF_8))) {
                            jsonStringBuilder = new StringBuilder();
                            String line;
                            while ((line = bufReader.readLine()) != null) {
                                jsonStringBuilder.append(line);
                            }

                            // Gson returns null for an empty body, so reading error_code throws
                            // and the outer catch produces SE000.
                            responseError = new Gson().fromJson(jsonStringBuilder.toString(), WebApiErrorResponse.class);

                            // With no error_code, the result is the SE000 offline error.
                            if (responseError.error_code != null) {
                                // The error code is mapped per status. Known codes keep their own
                                // message. Unknown codes under 400, 401, 500 or 503 become SE000.
                                // Any other status with an error_code becomes UNSUPPORTED, still
                                // with the offline message.
                                switch (responseCode) {
                                    case HttpURLConnection.HTTP_BAD_REQUEST: //400
                                        switch (responseError.error_code) {
                                            case "SE00018":
                                                error = new WebApiErrorResponse("SE00018", context.getString(R.string.web_api_error_message_SE00018));
                                                break;
                                            case "SE00019":
                                                error = new WebApiErrorResponse("SE00019", context.getString(R.string.web_api_error_message_SE00019));
                                                break;
                                            case "SE00020":
                                                error = new WebApiErrorResponse("SE00020", context.getString(R.string.web_api_error_message_SE00020_camera));
                                                break;
                                            default:
                                                error = new WebApiErrorResponse("SE000", context.getString(R.string.web_api_error_message_offline));
                                                break;
                                        }
                                        break;

                                    case HttpURLConnection.HTTP_UNAUTHORIZED:   //401
                                        if (responseError.error_code.equals("UE00001")) {
                                            error = new WebApiErrorResponse("UE00001", context.getString(R.string.web_api_error_message_UE00001));
                                        } else if (responseError.error_code.equals("SE00002")) {
                                            error = new WebApiErrorResponse("SE00002", context.getString(R.string.web_api_error_message_SE00002));
                                        } else {
                                            error = new WebApiErrorResponse("SE000", context.getString(R.string.web_api_error_message_offline));
                                        }
                                        break;

                                    case HttpURLConnection.HTTP_UNAVAILABLE: //503
                                        if (responseError.error_code.equals("ME00001")) {
                                            error = new WebApiErrorResponse("ME00001", context.getString(R.string.web_api_error_message_ME00001));
                                        } else {
                                            error = new WebApiErrorResponse("SE000", context.getString(R.string.web_api_error_message_offline));
                                        }
                                        break;

                                    case HttpURLConnection.HTTP_INTERNAL_ERROR: //500
                                        if (responseError.error_code.equals("SE00005")) {
                                            error = new WebApiErrorResponse("SE00005", context.getString(R.string.web_api_error_message_SE00005));
                                        } else {
                                            error = new WebApiErrorResponse("SE000", context.getString(R.string.web_api_error_message_offline));
                                        }
                                        break;

                                    // This covers statuses such as 403, 404 or 409 that arrive
                                    // with an error_code. For example, a 404 with
                                    // {"error_code":"X"} yields UNSUPPORTED.
                                    default:
                                        error = new WebApiErrorResponse("UNSUPPORTED", context.getString(R.string.web_api_error_message_offline));
                                        break;
                                }
                            } else {
                                // The server body parsed but carried no error_code.
                                error = new WebApiErrorResponse("SE000", context.getString(R.string.web_api_error_message_offline));
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                // Any exception is caught here, including timeouts after 30 seconds, malformed
                // URLs, IO failures and the null cases above. All of them become the SE000 offline
                // error instead of reaching the callback as an exception.
                e.printStackTrace();
                error = new WebApiErrorResponse("SE000", context.getString(R.string.web_api_error_message_offline));
            } finally {
                // The connection is released on every path, success or failure, before the result
                // is dispatched.
                if (urlConnection != null) urlConnection.disconnect();
            }

            // Runs on every path after the finally block. It passes this task, carrying
            // responseBody or error, to TaskResultDispatcher on the main thread.
            handler.post(new TaskResultDispatcher(this));
        }
    }
}
