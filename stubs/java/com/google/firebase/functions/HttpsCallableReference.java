package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for a Firebase callable function reference: the call's task fails with UNAVAILABLE,
 * as when the backend can't be reached.
 */
public class HttpsCallableReference {

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        return new FailedTask<>(new FirebaseFunctionsException(
                "Unable to reach the Cloud Functions backend for \"" + name + "\"",
                FirebaseFunctionsException.Code.UNAVAILABLE, null));
    }
}
