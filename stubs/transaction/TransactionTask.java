// Stand-in for the database library's transaction runnable that completes a Guava future.
package transaction;

import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.Callable;

/**
 * Runs the callable on the database's transaction executor; the callable opens and ends its own
 * transaction. Its result or failure completes the future.
 */
public final class TransactionTask implements Runnable {
    public final Callable callable;
    public final SettableFuture future;

    public TransactionTask(Callable callable, SettableFuture future) {
        this.callable = callable;
        this.future = future;
    }

    @Override
    public void run() {
        if (future.isCancelled()) {
            return;
        }
        try {
            future.set(callable.call());
        } catch (Throwable t) {
            future.setException(t);
        }
    }
}
