/* Stand-in for the Google Mobile Ads request configuration: a plain value with a builder. */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {

    public static final String MAX_AD_CONTENT_RATING_G = "G";
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0, TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0, TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;

    private final List<String> testDeviceIds;
    private final int tagForChildDirectedTreatment, tagForUnderAgeOfConsent;
    private final String maxAdContentRating;

    private RequestConfiguration(Builder b) {
        testDeviceIds = new ArrayList<String>(b.testDeviceIds);
        tagForChildDirectedTreatment = b.tagForChildDirectedTreatment;
        tagForUnderAgeOfConsent = b.tagForUnderAgeOfConsent;
        maxAdContentRating = b.maxAdContentRating;
    }

    public List<String> getTestDeviceIds() { return new ArrayList<String>(testDeviceIds); }
    public int getTagForChildDirectedTreatment() { return tagForChildDirectedTreatment; }
    public int getTagForUnderAgeOfConsent() { return tagForUnderAgeOfConsent; }
    public String getMaxAdContentRating() { return maxAdContentRating; }

    public Builder toBuilder() {
        return new Builder().setTestDeviceIds(testDeviceIds)
                .setTagForChildDirectedTreatment(tagForChildDirectedTreatment)
                .setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)
                .setMaxAdContentRating(maxAdContentRating);
    }

    public static class Builder {
        // -1 and "" mean unspecified.
        private List<String> testDeviceIds = new ArrayList<String>();
        private int tagForChildDirectedTreatment = -1, tagForUnderAgeOfConsent = -1;
        private String maxAdContentRating = "";

        public Builder setTestDeviceIds(List<String> ids) {
            testDeviceIds = ids == null ? new ArrayList<String>() : new ArrayList<String>(ids);
            return this;
        }
        /**
         * Any int is stored here, while the SDK keeps only -1, 0 or 1 and ignores anything else
         * with a logged warning.
         */
        public Builder setTagForChildDirectedTreatment(int tag) { tagForChildDirectedTreatment = tag; return this; }
        public Builder setTagForUnderAgeOfConsent(int tag) { tagForUnderAgeOfConsent = tag; return this; }
        /**
         * The stub stores any rating as given, null included; the SDK turns null into "" and
         * ignores unknown ratings.
         */
        public Builder setMaxAdContentRating(String rating) { maxAdContentRating = rating; return this; }
        public RequestConfiguration build() { return new RequestConfiguration(this); }
    }
}
