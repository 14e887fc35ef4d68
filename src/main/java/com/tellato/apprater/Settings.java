package com.tellato.apprater;

/**
 * Settings of the app rater; AppRaterService implements it. It uses no member of it by name.
 */
public interface Settings {
}
