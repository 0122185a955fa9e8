// Stand-in for Branch's standard event names (attribution service, see io.branch.referral.Branch).
package io.branch.referral.util;

public enum BRANCH_STANDARD_EVENT {
    /**
     * Holds only four of Branch's standard events.
     */
    ADD_TO_CART, PURCHASE, INITIATE_PURCHASE, COMPLETE_TUTORIAL
}
