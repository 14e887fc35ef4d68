/*
 * Declares a single no-argument callback, postPurchaseAction, for implementers to run.
 */
package com.jalbeza.lw.brokenglass.listeners;

public interface OnPurchaseCompleted {
	public void postPurchaseAction();
}
