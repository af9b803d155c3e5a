// Stand-in for Google Play services' PendingResult. The stand-in calls all finish at once, so this
// holds a result that is already there; a callback still gets it on the main looper, after
// setResultCallback returns.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }

    R result() {
        return result;
    }
}
