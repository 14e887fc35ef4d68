/*
 * Abstract base type with no members, state or behaviour.
 */
package com.tellato.android.crosspromo;

public abstract class CrossPromoBase {
}
