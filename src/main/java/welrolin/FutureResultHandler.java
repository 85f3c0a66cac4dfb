package welrolin;

import com.google.common.util.concurrent.ExecutionError;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.google.common.util.concurrent.Uninterruptibles;

import log.AasaLogger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Waits for a database future and logs its result. Kind 0 means an inserted row ID, and any other
 * kind means a deleted row count.
 */
public final class FutureResultHandler implements Runnable {
    public final int kind;
    public final Future future;

    public FutureResultHandler(ListenableFuture resultFuture, int i) {
        this.kind = i;
        this.future = resultFuture;
    }

    public final void onResult(Object obj) {
        switch (this.kind) {
            case 0:
                Long l = (Long) obj;
                AasaLogger.info("BlockedMessageHelper", "inserted ID: " + l);
                return;
            default:
                Integer num = (Integer) obj;
                AasaLogger.info("BlockedMessageHelper", "removed " + num + " records");
                return;
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        Future future = this.future;
        future.getClass();
        Object obj = null;
        try {
            // Waits without being interruptible. A failure is rethrown unchecked, with Errors kept
            // separate from other causes.
            obj = Uninterruptibles.getUninterruptibly(future);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Error) {
                throw new ExecutionError((Error) cause);
            }
            throw new UncheckedExecutionException(cause);
        }
        onResult(obj);
    }
}
