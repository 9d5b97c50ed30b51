// Stands in for the juno library: a task awaited on the calling thread.
package juno.concurrent;

import java.util.concurrent.Callable;

/** A unit of work whose result await() gives. */
public abstract class Async<T> {

    /** Wraps the step that fetches a raw text answer; key names the request. */
    public interface Interceptor {
        String intercept(String key, Callable<String> chain) throws Exception;
    }

    protected Interceptor interceptor;

    /** Runs the work on the calling thread and gives its result or throws its exception. */
    public T await() throws Exception {
        return call();
    }

    /** Sets the interceptor of the task's raw step; returns this. */
    public Async<T> setInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    /** The work. */
    protected abstract T call() throws Exception;
}
