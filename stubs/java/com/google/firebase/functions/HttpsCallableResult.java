package com.google.firebase.functions;

/**
 * Replacement for the result of a Firebase callable function: the data the function answered.
 */
public class HttpsCallableResult {

    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
