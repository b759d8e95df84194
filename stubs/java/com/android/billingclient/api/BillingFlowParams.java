// Stand-in for the Play Billing library's BillingFlowParams: the product a purchase flow is for.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {

    final List<ProductDetailsParams> productDetailsParamsList;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList) {
        this.productDetailsParamsList = productDetailsParamsList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> productDetailsParamsList;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            this.productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public BillingFlowParams build() {
            // Builds without checking the list, while the library's build rejects a missing or
            // empty product list; launchBillingFlow here reads only the first entry.
            return new BillingFlowParams(productDetailsParamsList);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;
            private String offerToken;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            /**
             * Like the library, a subscription needs an offer token.
             */
            public ProductDetailsParams build() {
                if (productDetails.getSubscriptionOfferDetails() != null && offerToken == null)
                    throw new IllegalArgumentException("offerToken is required for subscriptions.");
                // The offer token is checked but not kept, unlike in the library, which passes it
                // on to the flow.
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
