package com.jalbeza.lw.brokenglass;

/**
 * Constants shared by the classes that implement it.
 */
public interface Const {
}
