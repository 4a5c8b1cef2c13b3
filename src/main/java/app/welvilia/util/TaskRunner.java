package app.welvilia.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs short tasks one after another on a background thread.
 */
public class TaskRunner {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface TaskCallback {
        void run();
    }

    public static void start(final TaskCallback callback) {
        executor.execute(callback::run);
    }
}
