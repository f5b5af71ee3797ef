// Stand-in for Google Mobile Ads' RequestConfiguration (not served: ad network): the audience tags of ad requests.
package com.google.android.gms.ads;

public class RequestConfiguration {
    private final int tagForChildDirectedTreatment;
    private final String maxAdContentRating;
    private final int tagForUnderAgeOfConsent;

    RequestConfiguration(int tagForChildDirectedTreatment, String maxAdContentRating, int tagForUnderAgeOfConsent) {
        this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
        this.maxAdContentRating = maxAdContentRating;
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    public Builder toBuilder() {
        return new Builder().setTagForChildDirectedTreatment(tagForChildDirectedTreatment)
                .setMaxAdContentRating(maxAdContentRating).setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent);
    }

    public static class Builder {
        private int tagForChildDirectedTreatment = -1;
        private String maxAdContentRating = "";
        private int tagForUnderAgeOfConsent = -1;

        /**
         * Any int is stored here. The SDK's builder keeps only -1, 0 and 1, and logs and ignores
         * other values.
         */
        public Builder setTagForChildDirectedTreatment(int tag) {
            tagForChildDirectedTreatment = tag;
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int tag) {
            tagForUnderAgeOfConsent = tag;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(tagForChildDirectedTreatment, maxAdContentRating, tagForUnderAgeOfConsent);
        }
    }
}
