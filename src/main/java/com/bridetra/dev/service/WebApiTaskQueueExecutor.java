/*
 * Sends HTTP requests to the web API one at a time in the order queued and reports each result on
 * the main thread. createTask appends a TaskParams to taskQueue and, when it is the only entry,
 * submits an AsyncDBTask to a single-thread executor. That task reads the head without removing
 * it, performs the request, and posts a TaskResultDeliveryTask, or a QueueAdvanceTask for a
 * cancelled or absent head, to the main looper. The posted task pops the head and calls
 * executeNext, so the head stays queued for the whole run and marks a run in progress. Every
 * access to taskQueue locks the list itself.
 */
package com.bridetra.dev.service;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bridetra.dev.service.WebApiUtil.ErrorCode;
import com.bridetra.dev.service.WebApiUtil.HttpStatusCode;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import jp.co.bridetra.NANICOLENS.R;

import security.PrefsHelper;

import com.google.gson.Gson;

public class WebApiTaskQueueExecutor {

    /** 全体で共有されるシングルトンのインスタンス */
    public static WebApiTaskQueueExecutor instance;

    /** タスクのキュー */
    public final LinkedList<TaskParams> taskQueue;
    /** 単一のスレッドで、先入れ先出し（FIFO）順にタスクを実行するExecutorService */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Each instance gets its own taskQueue, but the static executor thread is shared by every
     * instance, so requests from different instances still run one after another.
     */
    public WebApiTaskQueueExecutor() {
        // タスクキュー
        this.taskQueue = new LinkedList<>();
    }

    // キューの要素を一つ削除する
    public static void popTask(WebApiTaskQueueExecutor queue) {
        // キューの中から先頭を削除する
        synchronized (queue.taskQueue) {
            // The empty check turns the pop into a no-op after stopQueueCommand has cleared the
            // list, instead of LinkedList.pop throwing NoSuchElementException.
            if (!queue.taskQueue.isEmpty()) {
                queue.taskQueue.pop();
            }
        }
    }

    /**
     * インスタンス取得
     *
     * @return インスタンス
     */
    public static WebApiTaskQueueExecutor getInstance() {

        // Double-checked: the outer test skips locking once the instance exists, and the inner
        // test stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (WebApiTaskQueueExecutor.class) {
                if (instance == null) {
                    instance = new WebApiTaskQueueExecutor();
                }
            }
        }
        return instance;
    }

    public void cancel(String cyrozoId) {
        // 指定された図鑑IDのサムネイル画像取得タスクにキャンセル済みの印を付ける
        synchronized (taskQueue) {
            Uri wkUri;
            // Entries are marked rather than removed; a marked entry is skipped when it reaches
            // the head, while one whose run has already started still delivers its result.
            for (int i = 0; i < taskQueue.size(); i++) {
                // WEB API(マイ図鑑サムネイル画像取得)のパスをセット
                wkUri = WebApiUtil.setMyCyrozoListImageGet(cyrozoId);
                if(taskQueue.get(i).uri.toString().equals(wkUri.toString())) {
                    taskQueue.get(i).cancelled  = true;
                }
            }
        }
    }

    // タスクの実行
    public void createTask(Context context, Uri uri, String method, HashMap<String, String> params, OperateWebApiCallback callback) {
        // A run is started only when the queue was empty; otherwise the delivery of the running
        // head starts the next one.
        synchronized (taskQueue) {
            taskQueue.add(new TaskParams(context, uri, method, params, callback));
            // Example: with queue [A], adding B gives size 2, so this returns; B starts only when
            // A's delivery pops A and calls executeNext.
            if (taskQueue.size() > 1) return;
        }
        // キューに登録されているタスクを実行する
        executeNext();
    }

    // 次のキューに登録されているタスクを実行する
    public void executeNext() {
        // After the executor terminates, or while the queue is empty, nothing is submitted.
        synchronized (taskQueue) {
            // Executorが終了していなければタスクを追加してキューを進める
            if (!executor.isTerminated() && !taskQueue.isEmpty()) {
                try {
                    // The new AsyncDBTask is not tied to an entry; it takes whatever is at the
                    // head when the executor thread reaches it.
                    executor.submit(new WebApiTaskQueueExecutor.AsyncDBTask(this));
                } catch (RejectedExecutionException ignore) {
                    // 上記のisTerminatedチェック後にシャットダウンされた場合に備えたcatch
                }
            }
        }
    }

    // 処理停止（キューを全てクリアする）
    public void stopQueueCommand() {
        // ブロックを追加することで作成したオブジェクトで同期をかける
        synchronized (taskQueue) {
            // Clearing first means a delivery still pending pops nothing, and its executeNext
            // finds an empty queue and submits nothing.
            taskQueue.clear();
            // shutdownNow interrupts a running request and drops runs not yet started; since
            // executor is static final it stays shut down for every instance, so entries added
            // later by createTask are queued but never run.
            executor.shutdownNow();
        }
    }

    /**
     * タスクの内容を保持するクラス
     */
    public static class TaskParams {

        // アプリケーションコンテキスト
        public final Context context;
        // URI
        public final Uri uri;
        // HTTPメソッド
        public final String method;
        // フォームパラメータ（null可）
        public final HashMap<String, String> params;
        // コールバック
        public final OperateWebApiCallback callback;
        // タスクがキャンセルされたかどうか
        public boolean cancelled;

        /**
         * タスクの内容を設定する
         *
         * @param context  アプリケーションコンテキスト
         * @param uri      URI
         * @param callback コールバック
         */
        public TaskParams(Context context, Uri uri, String method, HashMap<String, String> params, OperateWebApiCallback callback) {
            this.context = context;
            this.uri = uri;
            this.method = method;
            this.params = params;
            this.callback = callback;
            // cancelled is the only field that changes after construction; cancel sets it, and
            // AsyncDBTask.run checks it once before sending, so a later change does not stop that
            // run.
            this.cancelled = false;
        }
    }

    /**
     * タスクを実行するクラス
     * <br>
     * 非同期で処理を行う - taskが複数あるとキューにpushされ、順次実行される。queueにtaskを予め追加し、実行する.
     */
    public class AsyncDBTask implements Runnable {

        /**
         * Bound to the main looper whichever thread builds the task, so both posted follow-up
         * tasks run on the main thread.
         */
        public final Handler handler;
        public final WebApiTaskQueueExecutor queue;
        /**
         * At most one of these two is set by run: responseBody on status 200 or 204, errorResponse
         * on any other status or exception; both stay null for a skipped entry.
         */
        public String responseBody;
        public WebApiErrorResponse errorResponse;

        /**
         * 非同期で処理するタスクの内容を表すコンストラクタ
         *
         * @param queue タスクを保持するキュー
         */
        public AsyncDBTask(WebApiTaskQueueExecutor queue) {
            this.handler = new Handler(Looper.getMainLooper());
            this.queue = queue;
            this.responseBody = null;
            this.errorResponse = null;
        }

        @Override
        public void run() {
            TaskParams params;
            // キューの中から先頭のタスクを取り出して実行する
            synchronized (queue.taskQueue) {
                // Peek, not poll: the entry stays at the head until the posted task pops it, which
                // is what keeps createTask from starting a parallel run.
                params = queue.taskQueue.peekFirst();
            }

            // タスクが無いかキャンセル済みの場合は、通信せずにキューを進める
            if (params == null || params.cancelled) {
                // QueueAdvanceTask pops and moves on without calling either callback method, so
                // the caller of a cancelled request gets no notification.
                this.handler.post(new QueueAdvanceTask(this));
            } else {
                HttpURLConnection connection = null;
                try {
                    URL wkUrl = new URL(params.uri.toString());
                    // The connection is wrapped by Firebase Performance Monitoring so the request
                    // is recorded; the cast to HttpURLConnection relies on the URI being http or
                    // https.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(wkUrl.openConnection());
                    // HTTPメソッドを設定する
                    connection.setRequestMethod(params.method);

                    // HTTPレスポンスコード
                    int status;

                    // リクエスト設定
                    // リクエストボディのContent-Typeを通知する
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    // アプリユーザID
                    connection.setRequestProperty(WebApiUtil.HEADER_APP_USER_ID, PrefsHelper.getAppUserId(params.context));

                    // APIのタイムアウト時間を設定
                    connection.setConnectTimeout(30000);
                    // Both limits are 30000 ms, that is 30 seconds; exceeding either throws
                    // SocketTimeoutException, which is reported as TIMEOUT below.
                    connection.setReadTimeout(30000);

                    // パラメータがある場合はリクエストボディへ書き込む
                    if (params.params != null && !params.params.isEmpty()) {
                        // The form body borrows Uri.Builder's query encoding, so a pair like q
                        // with value "a b" is written as q=a%20b; HashMap iteration leaves the
                        // order of pairs unspecified.
                        Uri.Builder builder = new Uri.Builder();
                        for (String key : params.params.keySet()) {
                            builder.appendQueryParameter(key, params.params.get(key));
                        }
                        // setDoOutput must come before getOutputStream; with null or empty params
                        // no body is written at all, whatever the method.
                        connection.setDoOutput(true);
                        try (OutputStream outputStream = connection.getOutputStream()) {
                            // Closing the stream through try-with-resources completes the body
                            // before getResponseCode sends the request and waits for the status.
                            outputStream.write(builder.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8));
                        }
                    }

                    // リクエストを送信する
                    status = connection.getResponseCode();

                    // レスポンスを取得する
                    if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_NO_CONTENT) {
                        // レスポンスボディ（ステータスが200系（成功））を取得する
                        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                            // レスポンスボディからレスポンスを取得する
                            StringBuilder builder = new StringBuilder();
                            String line;
                            // readLine drops line terminators, so a multi-line body is joined into
                            // a single line without separators.
                            while ((line = bufferedReader.readLine()) != null) {
                                builder.append(line);
                            }
                            // レスポンスボディからレスポンスを取得する
                            responseBody = builder.toString();
                        }
                    } else {
                        // エラー時はエラーレスポンスを読み込む
                        String errorBody;
                        // Every status other than 200 and 204, including other 2xx codes such as
                        // 201, is read here; if getErrorStream returns null the reader constructor
                        // throws and the generic catch reports SE000XX.
                        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8))) {
                            // レスポンスボディからレスポンスを取得する
                            StringBuilder builder = new StringBuilder();
                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                builder.append(line);
                            }
                            // If errorBody is empty Gson returns null, so reading error_code below
                            // throws NullPointerException and the generic catch reports SE000XX;
                            // malformed JSON ends in that catch the same way.
                            errorBody = builder.toString();
                        }
                        // エラーレスポンスのJSONを解析する
                        WebApiErrorResponse retErrMessage = new Gson().fromJson(errorBody, WebApiErrorResponse.class);
                        // An error body without error_code gets the SE000XX offline error.
                        // エラーコードがある場合のみ、ステータスとエラーコードに応じたエラーを設定する
                        if(retErrMessage.error_code != null) {
                            // Only listed status and code pairs keep their own code and message;
                            // for example 401 with UE00001 gives UE00001, 401 with SE00005 gives
                            // SE000XX, and 404 with any code gives UNSUPPORTED.
                            switch (status) {
                                case HttpStatusCode.HTTP_CODE_400 -> {
                                    // A switch on a String compares with equals, so a code not
                                    // listed for 400, such as SE00002, falls to the SE000XX
                                    // default.
                                    switch (retErrMessage.error_code) {
                                        case ErrorCode.SE00018 -> this.errorResponse = new WebApiErrorResponse(ErrorCode.SE00018, params.context.getString(R.string.web_api_error_message_SE00018));
                                        case ErrorCode.SE00019 -> this.errorResponse = new WebApiErrorResponse(ErrorCode.SE00019, params.context.getString(R.string.web_api_error_message_SE00019));
                                        // SE00020 is shown with the camera variant of its message
                                        // resource rather than a plain one.
                                        case ErrorCode.SE00020 -> this.errorResponse = new WebApiErrorResponse(ErrorCode.SE00020, params.context.getString(R.string.web_api_error_message_SE00020_camera));
                                        default -> this.errorResponse = new WebApiErrorResponse(ErrorCode.SE000XX, params.context.getString(R.string.web_api_error_message_offline));
                                    }
                                }
                                case HttpStatusCode.HTTP_CODE_401 -> {
                                    if(retErrMessage.error_code.equals(ErrorCode.UE00001)) {
                                        this.errorResponse = new WebApiErrorResponse(ErrorCode.UE00001, params.context.getString(R.string.web_api_error_message_UE00001));
                                    } else if(retErrMessage.error_code.equals(ErrorCode.SE00002)) {
                                        this.errorResponse = new WebApiErrorResponse(ErrorCode.SE00002, params.context.getString(R.string.web_api_error_message_SE00002));
                                    } else {
                                        this.errorResponse = new WebApiErrorResponse(ErrorCode.SE000XX, params.context.getString(R.string.web_api_error_message_offline));
                                    }
                                }
                                case HttpStatusCode.HTTP_CODE_500 -> {
                                    if(retErrMessage.error_code.equals(ErrorCode.SE00005)) {
                                        this.errorResponse = new WebApiErrorResponse(ErrorCode.SE00005, params.context.getString(R.string.web_api_error_message_SE00005));
                                    } else {
                                        this.errorResponse = new WebApiErrorResponse(ErrorCode.SE000XX, params.context.getString(R.string.web_api_error_message_offline));
                                    }
                                }
                                case HttpStatusCode.HTTP_CODE_503 -> {
                                    if(retErrMessage.error_code.equals(ErrorCode.ME00001)) {
                                        this.errorResponse = new WebApiErrorResponse(ErrorCode.ME00001, params.context.getString(R.string.web_api_error_message_ME00001));
                                    } else {
                                        this.errorResponse = new WebApiErrorResponse(ErrorCode.SE000XX, params.context.getString(R.string.web_api_error_message_offline));
                                    }
                                }
                                // Any status besides 400, 401, 500 and 503 gets UNSUPPORTED,
                                // though its message text is still the offline one.
                                default -> this.errorResponse = new WebApiErrorResponse(ErrorCode.UNSUPPORTED, params.context.getString(R.string.web_api_error_message_offline));
                            }
                        } else {
                            this.errorResponse = new WebApiErrorResponse(ErrorCode.SE000XX, params.context.getString(R.string.web_api_error_message_offline));
                        }
                    }

                } catch (SocketTimeoutException e) {
                    // Caught before Exception so connect and read timeouts get TIMEOUT instead of
                    // SE000XX.
                    e.printStackTrace();
                    this.errorResponse = new WebApiErrorResponse(ErrorCode.TIMEOUT, params.context.getString(R.string.web_api_error_message_offline));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other failure, such as a malformed URL, an IOException while connecting
                    // or reading, or a failed parse of the error JSON, becomes SE000XX.
                    this.errorResponse = new WebApiErrorResponse(ErrorCode.SE000XX, params.context.getString(R.string.web_api_error_message_offline));
                } finally {
                    // disconnect runs on every path, and after this block a delivery task is
                    // posted whether the request succeeded or failed, so each sent request
                    // advances the queue exactly once.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                // メインスレッドで結果を通知する
                this.handler.post(new TaskResultDeliveryTask(this, params));
            }
        }
    }

    /**
     * One of these methods is called on the main thread for each entry whose request was sent;
     * neither is called for a cancelled entry.
     */
    public interface OperateWebApiCallback {
        /**
         * 成功時に呼び出す
         */
        void onSuccess(String responseBody);
        /**
         * 失敗時に呼び出す
         */
        void onFailed(WebApiErrorResponse errorResponse);
    }
}
