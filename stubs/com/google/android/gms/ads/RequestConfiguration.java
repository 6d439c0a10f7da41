// Stand-in for the Google Mobile Ads SDK (not served here): the ad request settings.
package com.google.android.gms.ads;

public final class RequestConfiguration {
  public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED = -1;
  public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;
  public static final String MAX_AD_CONTENT_RATING_G = "G";

  final int tagForUnderAgeOfConsent;
  final String maxAdContentRating;

  RequestConfiguration(int tagForUnderAgeOfConsent, String maxAdContentRating) {
    this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    this.maxAdContentRating = maxAdContentRating;
  }

  public Builder toBuilder() {
    return new Builder().setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)
        .setMaxAdContentRating(maxAdContentRating);
  }

  /**
   * Only two settings here; the SDK's builder also sets child-directed treatment and test device
   * ids.
   */
  public static final class Builder {
    private int tagForUnderAgeOfConsent = TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED;
    private String maxAdContentRating = "";

    public Builder setTagForUnderAgeOfConsent(int tag) {
      tagForUnderAgeOfConsent = tag;
      return this;
    }

    public Builder setMaxAdContentRating(String rating) {
      maxAdContentRating = rating;
      return this;
    }

    public RequestConfiguration build() {
      return new RequestConfiguration(tagForUnderAgeOfConsent, maxAdContentRating);
    }
  }
}
