package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;

import java.util.Map;

/**
 * Replacement for a Firebase callable function reference: a call is answered by the Functions
 * replacement, {@link FirebaseFunctions}.
 */
public class HttpsCallableReference {

    private final FirebaseFunctions functions;
    private final String name;

    HttpsCallableReference(FirebaseFunctions functions, String name) {
        this.functions = functions;
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        // Only a Map works here; the SDK accepts any JSON-encodable data.
        return functions.call(name, (Map<?, ?>) data);
    }
}
