// Stands in for the juno library: an Async running a Callable.
package juno.concurrent;

import java.util.concurrent.Callable;

/** An Async whose work is the given Callable. */
public class AsyncCallable<T> extends Async<T> {

    private final Callable<T> callable;

    /** Work done by callable. */
    public AsyncCallable(Callable<T> callable) {
        this.callable = callable;
    }

    @Override
    protected T call() throws Exception {
        return callable.call();
    }
}
