/*
 * Wraps a ColorResolver so that the given executor is shut down after the delegate handles either
 * a result or an error.
 */
package unnamed;

import java.util.concurrent.ThreadPoolExecutor;

public final class ExecutorShutdownCallback extends ColorResolver {
    public final ThreadPoolExecutor executor;
    public final ColorResolver delegate;

    public ExecutorShutdownCallback(ColorResolver delegate, ThreadPoolExecutor executor) {
        this.delegate = delegate;
        this.executor = executor;
    }

    @Override
    public void onResult(ConnectionStatus result) {
        // Shutdown sits in finally, so it still runs when the delegate throws, and the delegate's
        // exception still propagates.
        ThreadPoolExecutor executor = this.executor;
        try {
            this.delegate.onResult(result);
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public void onError(Throwable error) {
        ThreadPoolExecutor executor = this.executor;
        try {
            this.delegate.onError(error);
        } finally {
            executor.shutdown();
        }
    }
}
