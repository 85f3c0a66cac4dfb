// Stand-in for the analytics SDK's single-thread executor for its tasks.
package welrolin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the SDK tasks one after another on one daemon thread, in the order given.
 */
public final class DeviceInfo {
    public static DeviceInfo instance;
    public final ExecutorService executor;

    public DeviceInfo() {
        this.executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "analytics-sdk");
            thread.setDaemon(true);
            return thread;
        });
    }

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /**
     * The returned future completes when the task has run.
     */
    public static Future<?> submit(Runnable task) {
        return getInstance().executor.submit(task);
    }

    public void enqueue(Runnable task) {
        this.executor.execute(task);
    }
}
