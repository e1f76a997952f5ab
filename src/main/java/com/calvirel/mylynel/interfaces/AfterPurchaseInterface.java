/*
 * Single-method callback that hands an implementer a boolean purchase result.
 */
package com.calvirel.mylynel.interfaces;

public interface AfterPurchaseInterface {
    public void verifyPurchase(boolean isPurchased);
}
