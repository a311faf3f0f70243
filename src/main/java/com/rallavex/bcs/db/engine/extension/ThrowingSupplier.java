/*
 * Supplier whose connect may throw a checked exception. wrap returns a lazy supplier that
 * connects, passes the result to the consumer, and then returns that same result.
 */
package com.rallavex.bcs.db.engine.extension;

import java.util.Objects;

public interface ThrowingSupplier<T, E extends Exception> {

    /**
     * Supply the value
     *
     * @return value
     * @throws E exception
     */
    T connect() throws E;

    default ThrowingSupplier<T, E> wrap(ThrowingConsumer<T, E> operator) {
        Objects.requireNonNull(operator);
        return () -> {
            T t = connect();
            operator.accept(t);
            return t;
        };
    }
}
