// Stand-in for Branch's event (attribution service, see io.branch.referral.Branch): logging sends nothing.
package io.branch.referral.util;

import android.content.Context;

import io.branch.indexing.BranchUniversalObject;

public class BranchEvent {
    /**
     * The event and every setter's value are dropped; Branch's event keeps them for the request
     * that logEvent sends.
     */
    public BranchEvent(BRANCH_STANDARD_EVENT event) { }

    public BranchEvent addContentItems(BranchUniversalObject... items) {
        return this;
    }

    public BranchEvent setCurrency(CurrencyType currency) {
        return this;
    }

    public BranchEvent setRevenue(double revenue) {
        return this;
    }

    public BranchEvent setShipping(double shipping) {
        return this;
    }

    public BranchEvent setTax(double tax) {
        return this;
    }

    public BranchEvent setCoupon(String coupon) {
        return this;
    }

    public BranchEvent setTransactionID(String transactionID) {
        return this;
    }

    public void logEvent(Context context) { }
}
