/*
 * Declares the purchase status values PAID, FULFILLED, UNAVAILABLE and UNKNOWN.
 */
package jp.co.oblato.monsterstrike.amazon;

public class PurchaseDataSource {
    public static enum PurchaseStatus {
        PAID, FULFILLED, UNAVAILABLE, UNKNOWN;

        PurchaseStatus() {}
    }
}
