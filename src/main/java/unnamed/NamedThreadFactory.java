/*
 * Creates daemon threads named after a fixed prefix plus a running number.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Daemon threads named name-1, name-2, ... */
public final class NamedThreadFactory implements ThreadFactory {
    public final String name;
    public final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // incrementAndGet is atomic and starts at 1, so concurrent calls never share a number; for
        // prefix "io", the first two threads are io-1 and io-2.
        Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
        // Daemon threads do not keep the JVM running once all other threads end.
        thread.setDaemon(true);
        return thread;
    }
}
