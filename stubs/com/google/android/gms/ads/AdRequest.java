// Stand-in for Google's ads SDK: a request that no ad service receives.
package com.google.android.gms.ads;

public class AdRequest {

    public static final String MAX_AD_CONTENT_RATING_G = RequestConfiguration.MAX_AD_CONTENT_RATING_G;

    public static class Builder {

        /**
         * Ignored; the SDK records it.
         */
        public Builder tagForChildDirectedTreatment(boolean tag) {
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
