// Stand-in for Branch's content metadata (attribution service, see io.branch.referral.Branch).
package io.branch.referral.util;

/**
 * Every setter drops its value; Branch's metadata keeps them for the content item.
 */
public class ContentMetadata {
    public ContentMetadata setProductName(String productName) {
        return this;
    }

    public ContentMetadata setQuantity(Double quantity) {
        return this;
    }

    public ContentMetadata setSku(String sku) {
        return this;
    }

    public ContentMetadata setPrice(Double price, CurrencyType currencyType) {
        return this;
    }
}
