/*
 * Single-method callback a caller implements to resume its own flow afterwards.
 */
package com.tellato.android.ads;

public interface AppOpenAddListener {
    void startAction();
}
