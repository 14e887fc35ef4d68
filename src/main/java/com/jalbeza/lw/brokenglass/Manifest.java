/*
 * Exposes this app's custom permission name as a string constant that code can reference.
 */
package com.jalbeza.lw.brokenglass;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.jalbeza.lw.brokenglass.permission.C2D_MESSAGE";
    }
}
