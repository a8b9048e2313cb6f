/*
 * Pools reusable objects in a concurrent queue and keeps a periodic task scheduled on a shared
 * executor. The private constructor fills the queue with minIdle objects from the subclass's
 * createObject and then calls start. shutdown cancels the task and clears its slot, after which
 * start can install a new one. The public constructor passes minIdle 0, maxIdle 0 and a 67-second
 * interval, so no objects are made up front.
 */
package rx.internal.util;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import rx.internal.schedulers.GenericScheduledExecutorService;
import rx.internal.schedulers.SchedulerLifecycle;
import rx.internal.util.unsafe.MpmcArrayQueue;
import rx.internal.util.unsafe.UnsafeAccess;
import rx.plugins.RxJavaHooks;

public abstract class ObjectPool<T> implements SchedulerLifecycle {
    Queue<T> pool;
    final int minIdle;
    final int maxIdle;
    private final long validationInterval;
    private final AtomicReference<Future<?>> evictionScheduledFuture;

    protected abstract T createObject();

    private ObjectPool(int minIdle, int maxIdle, long validationInterval) {
        this.minIdle = minIdle;
        this.maxIdle = maxIdle;
        this.validationInterval = validationInterval;
        this.evictionScheduledFuture = new AtomicReference<>();
        this.prefill(minIdle);
        this.start();
    }

    public ObjectPool() {
        this(0, 0, 67L);
    }

    /**
     * Null is ignored. When the bounded queue is full, offer returns false and the object is
     * dropped.
     */
    public void returnObject(T obj) {
        if (obj != null) {
            this.pool.offer(obj);
        }
    }

    @Override
    public void shutdown() {
        // getAndSet empties the slot atomically, so concurrent shutdowns cancel the task only
        // once, and cancel(false) lets a running pass finish.
        Future f = this.evictionScheduledFuture.getAndSet(null);
        if (f != null) {
            f.cancel(false);
        }
    }

    @Override
    public void start() {
        // Retries until exactly one periodic task has been installed.
        while(this.evictionScheduledFuture.get() == null) {
            ScheduledExecutorService executor = GenericScheduledExecutorService.getInstance();
            Future f;
            try {
                f = executor.scheduleAtFixedRate(new ObjectPool$1(this), this.validationInterval, this.validationInterval, TimeUnit.SECONDS);
            } catch (RejectedExecutionException e) {
                // A rejected schedule is reported to the hooks and leaves the pool with no task
                // rather than retrying.
                RxJavaHooks.onError(e);
                break;
            }

            if (this.evictionScheduledFuture.compareAndSet(null, f)) {
                break;
            }

            // Another thread installed its task first, so this spare one is cancelled, and the
            // loop then sees a non-null slot and exits.
            f.cancel(false);
        }

    }

    private void prefill(int minIdle) {
        if (UnsafeAccess.isUnsafeAvailable()) {
            // With the default maxIdle of 0, the bounded queue gets capacity max(0, 1024) = 1024.
            this.pool = new MpmcArrayQueue<>(Math.max(this.maxIdle, 1024));
        } else {
            this.pool = new ConcurrentLinkedQueue<>();
        }

        for(int i = 0; i < minIdle; ++i) {
            this.pool.add(this.createObject());
        }

    }
}
