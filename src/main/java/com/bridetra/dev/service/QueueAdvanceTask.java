/*
 * Moves the shared queue on without delivering any result: run drops the head entry, then asks the
 * same queue to submit whatever is now first.
 */
package com.bridetra.dev.service;

public final class QueueAdvanceTask implements Runnable{

    public final WebApiTaskQueueExecutor.AsyncDBTask task;

    public QueueAdvanceTask(WebApiTaskQueueExecutor.AsyncDBTask task) {
        this.task = task;
    }

    @Override public final void run() {

        // キューから一つ削除して、次のタスクを実行させる
        WebApiTaskQueueExecutor.popTask(task.queue);
        task.queue.executeNext();
    }

}
