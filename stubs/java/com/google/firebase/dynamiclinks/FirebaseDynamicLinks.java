package com.google.firebase.dynamiclinks;

/**
 * Replacement for Firebase Dynamic Links (the link service can't be had here): links are built
 * locally as the service's long links, see DynamicLink.Builder.buildDynamicLink.
 */
public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
