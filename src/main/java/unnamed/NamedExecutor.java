/*
 * Exposes a ThreadPoolExecutor through the plain Executor interface and keeps a name beside it.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/** A thread pool with a name. */
public final class NamedExecutor implements Executor {
    public final String name;
    public final ThreadPoolExecutor executor;

    public NamedExecutor(String name, ThreadPoolExecutor executor) {
        this.name = name;
        this.executor = executor;
    }

    @Override
    public final void execute(Runnable command) {
        // Hands each command straight to the pool, so queuing and rejection follow the pool's own
        // settings.
        executor.execute(command);
    }
}
