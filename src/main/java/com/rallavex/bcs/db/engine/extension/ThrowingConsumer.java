package com.rallavex.bcs.db.engine.extension;

/**
 * Consumer whose accept may throw a checked exception of type E.
 */
@FunctionalInterface
public interface ThrowingConsumer<T, E extends Exception> {
    /**
     * consumer.
     *
     * @param t t.
     * @throws E e
     */
    void accept(T t) throws E;
}
