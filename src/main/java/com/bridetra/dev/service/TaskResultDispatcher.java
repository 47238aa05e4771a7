/*
 * Hands a finished task's outcome to the callback held by its executor, the error when task.error
 * is set and otherwise the body; an IOException thrown from onSuccess is only printed.
 */
package com.bridetra.dev.service;

import java.io.IOException;

public final class TaskResultDispatcher implements java.lang.Runnable {

    public final WebApiTaskExecutor.AsyncDBTask task;

    @Override
    public final void run() {
        if (task.error != null) {
            task.executor.callback.onFailed(task.error);
        } else {
            try {
                task.executor.callback.onSuccess(task.responseBody);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public TaskResultDispatcher(WebApiTaskExecutor.AsyncDBTask task) {
        this.task = task;
    }

}
