// Stand-in for Branch's currency codes (attribution service, see io.branch.referral.Branch).
package io.branch.referral.util;

public enum CurrencyType {
    /**
     * Holds only IDR of Branch's ISO 4217 currency codes.
     */
    IDR
}
