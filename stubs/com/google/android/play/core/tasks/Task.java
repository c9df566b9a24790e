// Stand-in for com.google.android.play.core.tasks.Task (Play Core): the result of an asynchronous Play Core call. Here every
// task is made already complete (see Tasks).
package com.google.android.play.core.tasks;

public abstract class Task<ResultT> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract ResultT getResult();

    public abstract Exception getException();
}
