// Stand-in for Play Billing's ProductDetails: a BillingStore catalogue entry (price or one subscription offer).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String productId, productType, title, description;
    private OneTimePurchaseOfferDetails oneTimeOffer;
    private List<SubscriptionOfferDetails> subscriptionOffers;

    ProductDetails(String productId, String productType, String title, String description,
            String price, long micros, String currency, String period, String offerToken) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.description = description;
        // Each subscription gets exactly one offer with one pricing phase here, while on Play a
        // subscription can carry several offers, each with several phases such as a trial followed
        // by a regular price.
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            subscriptionOffers = Collections.singletonList(
                new SubscriptionOfferDetails(offerToken, new PricingPhase(price, micros, currency, period)));
        } else {
            oneTimeOffer = new OneTimePurchaseOfferDetails(price, micros, currency);
        }
    }

    public String getProductId() { return productId; }

    public String getProductType() { return productType; }

    /**
     * This stub returns the title for both getName and getTitle; Play Billing keeps name and title
     * as separate fields.
     */
    public String getName() { return title; }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return oneTimeOffer; }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return subscriptionOffers; }

    public static final class OneTimePurchaseOfferDetails {
        private final String price, currency;
        private final long micros;

        OneTimePurchaseOfferDetails(String price, long micros, String currency) {
            this.price = price;
            this.micros = micros;
            this.currency = currency;
        }

        public String getFormattedPrice() { return price; }

        public long getPriceAmountMicros() { return micros; }

        public String getPriceCurrencyCode() { return currency; }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getOfferToken() { return offerToken; }

        public PricingPhases getPricingPhases() { return pricingPhases; }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list;

        PricingPhases(List<PricingPhase> list) { this.list = list; }

        public List<PricingPhase> getPricingPhaseList() { return list; }
    }

    public static final class PricingPhase {
        private final String price, currency, period;
        private final long micros;

        PricingPhase(String price, long micros, String currency, String period) {
            this.price = price;
            this.micros = micros;
            this.currency = currency;
            this.period = period;
        }

        public String getFormattedPrice() { return price; }

        public long getPriceAmountMicros() { return micros; }

        public String getPriceCurrencyCode() { return currency; }

        /** ISO 8601 period such as "P1M". */
        public String getBillingPeriod() { return period; }
    }
}
