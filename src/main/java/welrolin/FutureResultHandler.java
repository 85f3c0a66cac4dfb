/*
 * Runnable that waits for a database future and logs its outcome. Kind 0 expects a Long inserted
 * row ID; any other kind expects an Integer count of removed records.
 */
package welrolin;

import com.google.common.util.concurrent.ExecutionError;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.google.common.util.concurrent.Uninterruptibles;

import log.AasaLogger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class FutureResultHandler implements Runnable {
    public final int kind;
    public final Future future;

    public FutureResultHandler(ListenableFuture resultFuture, int kind) {
        this.kind = kind;
        this.future = resultFuture;
    }

    public final void onResult(Object result) {
        switch (this.kind) {
            case 0:
                Long rowId = (Long) result;
                AasaLogger.info("BlockedMessageHelper", "inserted ID: " + rowId);
                return;
            default:
                Integer removedCount = (Integer) result;
                AasaLogger.info("BlockedMessageHelper", "removed " + removedCount + " records");
                return;
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        Future future = this.future;
        // Calling getClass makes a null future fail at once with NullPointerException.
        future.getClass();
        Object result = null;
        try {
            // Waits until the future is done even if the thread is interrupted. A failed task's
            // cause is rethrown unchecked, as ExecutionError when it is an Error and as
            // UncheckedExecutionException otherwise, so onResult is never reached on failure.
            result = Uninterruptibles.getUninterruptibly(future);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Error) {
                throw new ExecutionError((Error) cause);
            }
            throw new UncheckedExecutionException(cause);
        }
        onResult(result);
    }
}
