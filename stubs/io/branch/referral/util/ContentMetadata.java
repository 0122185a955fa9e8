// Stand-in for Branch's content metadata (attribution service, see io.branch.referral.Branch).
package io.branch.referral.util;

public class ContentMetadata {
    public String productName;
    public Double quantity;
    public String sku;
    public Double price;
    public CurrencyType currencyType;

    public ContentMetadata setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public ContentMetadata setQuantity(Double quantity) {
        this.quantity = quantity;
        return this;
    }

    public ContentMetadata setSku(String sku) {
        this.sku = sku;
        return this;
    }

    public ContentMetadata setPrice(Double price, CurrencyType currencyType) {
        this.price = price;
        this.currencyType = currencyType;
        return this;
    }
}
