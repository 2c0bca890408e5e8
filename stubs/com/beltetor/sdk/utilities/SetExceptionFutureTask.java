package com.beltetor.sdk.utilities;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Stand-in for the GetJar SDK's future task that logs the failure of its callable, which nobody waits for. */
public class SetExceptionFutureTask<V> extends FutureTask<V> {
    public SetExceptionFutureTask(Callable<V> callable) {
        super(callable);
    }

    @Override
    protected void setException(Throwable t) {
        Log.w("GetJar", "task failed", t);
        super.setException(t);
    }
}
