// Stand-in for com.google.android.play.core.tasks.Tasks (Play Core): makes tasks that are already complete, with a result or
// with a failure (Play Core keeps these two factories internal; they are named here as in the Google Play services Tasks).
package com.google.android.play.core.tasks;

public final class Tasks {
    private Tasks() { }

    public static <ResultT> Task<ResultT> forResult(ResultT result) { return new Done<>(result, null); }

    public static <ResultT> Task<ResultT> forException(Exception exception) { return new Done<>(null, exception); }

    private static final class Done<ResultT> extends Task<ResultT> {
        private final ResultT result;
        private final Exception exception;

        Done(ResultT result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override public boolean isComplete() { return true; }

        @Override public boolean isSuccessful() { return exception == null; }

        @Override public ResultT getResult() {
            if (exception != null) throw new IllegalStateException("Task failed", exception);
            return result;
        }

        @Override public Exception getException() { return exception; }
    }
}
