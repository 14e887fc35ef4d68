package com.tellato.android.crosspromo;

/**
 * Marker shared by the cross-promo classes; it holds no constants the code reads.
 */
public interface CrossPromoConst {
}
