package com.google.android.ump;

/**
 * Stand-in for Google's User Messaging Platform ConsentInformation (a consent service, not rebuilt
 * here): only the consent status type, which the ads code keeps as a field.
 */
public interface ConsentInformation {

    enum ConsentStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED, OBTAINED
    }
}
