// Stand-in for the Google Mobile Ads SDK (not served here): keeps the request configuration and
// reports initialization at once; no network.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
  private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

  private MobileAds() {
  }

  public static RequestConfiguration getRequestConfiguration() {
    return requestConfiguration;
  }

  public static void setRequestConfiguration(RequestConfiguration configuration) {
    requestConfiguration = configuration;
  }

  public static void initialize(Context context, OnInitializationCompleteListener listener) {
    // Calls back at once on the caller's thread; the SDK reports completion later.
    listener.onInitializationComplete(new InitializationStatus());
  }
}
