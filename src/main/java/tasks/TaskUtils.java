/*
 * Static helpers that check an AsyncTask and can cancel it. cancelTask, cancel, checkRunning and
 * manageTask all return exactly what isRunning returns.
 */
package tasks;

import android.os.AsyncTask;

/**
 * Helpers for a screen's {@link AsyncTask}s. Each takes the task (which may be null) and a
 * cancel flag: the result says whether the task is still running (started, not finished and not
 * cancelled); with the flag set a running task is also cancelled, interrupting its work.
 */
public final class TaskUtils {
    private TaskUtils() {
    }

    public static boolean isRunning(AsyncTask<?, ?, ?> task, boolean cancel) {
        if (task == null || task.isCancelled() || task.getStatus() == AsyncTask.Status.FINISHED) {
            return false;
        }
        // The result is still true when this call cancels the task, meaning it was running. A
        // finished or already cancelled task gives false and is left alone.
        if (cancel) task.cancel(true);
        return true;
    }

    public static boolean cancelTask(AsyncTask<?, ?, ?> task, boolean cancel) {
        return isRunning(task, cancel);
    }

    public static boolean cancel(AsyncTask<?, ?, ?> task, boolean cancel) {
        return isRunning(task, cancel);
    }

    public static boolean checkRunning(AsyncTask<?, ?, ?> task, boolean cancel) {
        return isRunning(task, cancel);
    }

    public static boolean manageTask(AsyncTask<?, ?, ?> task, boolean cancel) {
        return isRunning(task, cancel);
    }
}
