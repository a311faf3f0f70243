/*
 * Measures one task with System.nanoTime: start records the name and start time, stop fixes the
 * elapsed time, and prettyPrint shows whole milliseconds, truncated, so 1,999,999 ns prints 1 ms.
 */
package com.rallavex.bcs.db.engine.utils;

/**
 * 计时器: times one named task.
 */
public class StopWatch {

    private String taskName;

    private long startNanos;

    private long elapsedNanos;

    public void start(String taskName) {
        this.taskName = taskName;
        this.startNanos = System.nanoTime();
    }

    public StopWatch stop() {
        this.elapsedNanos = System.nanoTime() - startNanos;
        return this;
    }

    public String prettyPrint() {
        return String.format("StopWatch %s: running time = %d ms", taskName, elapsedNanos / 1_000_000);
    }
}
