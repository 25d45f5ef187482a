// Stand-in for Google Play Billing, which no registry here serves: it takes no payment.
package com.android.billingclient.api;

public final class ProductDetails {
    final String productId;

    /**
     * No getProductId here, unlike Play Billing's ProductDetails.
     */
    ProductDetails(String productId) {
        this.productId = productId;
    }
}
