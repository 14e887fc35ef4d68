package com.google.firebase.functions;

/**
 * Stand-in for the result of a Firebase callable function; the stand-in's calls always fail, so
 * none is ever made.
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
