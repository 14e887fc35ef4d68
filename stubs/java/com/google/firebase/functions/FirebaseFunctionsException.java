package com.google.firebase.functions;

/**
 * Replacement for the error of a failed Firebase callable function call: a code and optional details.
 */
public class FirebaseFunctionsException extends Exception {

    public enum Code {
        /**
         * Only NOT_FOUND; the SDK's Code holds every gRPC status code.
         */
        NOT_FOUND
    }

    private final Code code;
    private final Object details;

    FirebaseFunctionsException(String message, Code code, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }

    public Code getCode() {
        return code;
    }

    public Object getDetails() {
        return details;
    }
}
