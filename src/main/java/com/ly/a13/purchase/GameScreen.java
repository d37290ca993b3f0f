package com.ly.a13.purchase;

/**
 * Receives the billing result for the pay code it asked for.
 */
public interface GameScreen {
    void onPurchaseResult(boolean isSuccess, int payCode);
}
