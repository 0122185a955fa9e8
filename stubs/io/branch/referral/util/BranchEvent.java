// Stand-in for Branch's event (attribution service, see io.branch.referral.Branch): logged events are kept in LOGGED.
package io.branch.referral.util;

import android.content.Context;

import io.branch.indexing.BranchUniversalObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BranchEvent {
    /** Every event logged in this process, in order. */
    public static final List<BranchEvent> LOGGED = Collections.synchronizedList(new ArrayList<>());

    private final BRANCH_STANDARD_EVENT event;
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private final List<BranchUniversalObject> contentItems = new ArrayList<>();

    public BranchEvent(BRANCH_STANDARD_EVENT event) {
        this.event = event;
    }

    public BranchEvent addContentItems(BranchUniversalObject... items) {
        contentItems.addAll(Arrays.asList(items));
        return this;
    }

    public BranchEvent setCurrency(CurrencyType currency) {
        return put("currency", currency);
    }

    public BranchEvent setRevenue(double revenue) {
        return put("revenue", revenue);
    }

    public BranchEvent setShipping(double shipping) {
        return put("shipping", shipping);
    }

    public BranchEvent setTax(double tax) {
        return put("tax", tax);
    }

    public BranchEvent setCoupon(String coupon) {
        return put("coupon", coupon);
    }

    public BranchEvent setTransactionID(String transactionID) {
        return put("transaction_id", transactionID);
    }

    private BranchEvent put(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    public boolean logEvent(Context context) {
        LOGGED.add(this);
        return true;
    }

    public BRANCH_STANDARD_EVENT getEvent() {
        return event;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public List<BranchUniversalObject> getContentItems() {
        return contentItems;
    }
}
