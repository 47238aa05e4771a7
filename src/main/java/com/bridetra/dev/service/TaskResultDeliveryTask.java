/*
 * Runs on the main thread after a request finishes, handing the error or the body to the caller's
 * callback, then removing the finished head from the queue and starting the next entry.
 */
package com.bridetra.dev.service;

public final class TaskResultDeliveryTask implements Runnable {

    public final WebApiTaskQueueExecutor.AsyncDBTask task;
    public final WebApiTaskQueueExecutor.TaskParams params;

    public TaskResultDeliveryTask(WebApiTaskQueueExecutor.AsyncDBTask task, WebApiTaskQueueExecutor.TaskParams params) {
        this.task = task; this.params = params;
    }

    @Override public final void run() {
        if (task.errorResponse != null) {
            // コールバック通知（エラー）
            params.callback.onFailed(task.errorResponse);
        } else {
            // コールバック通知
            params.callback.onSuccess(task.responseBody);
        }
        // キューから一つ削除して、次のタスクを実行させる（ﾀｽｸの実行完了）
        WebApiTaskQueueExecutor.popTask(task.queue);
        // Popping only after the callback keeps the finished entry at the head until now, so
        // createTask meanwhile sees a size above one and does not start a second run.
        task.queue.executeNext();
    }

}
