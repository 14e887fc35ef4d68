package com.tellato.android.messaging;

/**
 * Constants of the messaging library; its services implement it. They use no member of it by name.
 */
public interface Const {
}
