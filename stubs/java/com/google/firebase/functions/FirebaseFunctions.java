package com.google.firebase.functions;

/**
 * Stand-in for Firebase Cloud Functions (callable functions of a backend that can't be had here):
 * every call fails as a call to an unreachable backend does, with code UNAVAILABLE.
 */
public class FirebaseFunctions {

    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();

    private FirebaseFunctions() {
    }

    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
