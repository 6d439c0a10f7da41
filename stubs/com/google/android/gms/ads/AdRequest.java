// Stand-in for the Google Mobile Ads SDK (not served here): a banner request; it carries its
// options and asks no server.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
  final Bundle networkExtras;
  final boolean childDirected;

  AdRequest(Builder builder) {
    networkExtras = builder.networkExtras;
    childDirected = builder.childDirected;
  }

  public static final class Builder {
    Bundle networkExtras = new Bundle();
    boolean childDirected;

    public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
      networkExtras.putBundle(adapter.getName(), extras);
      return this;
    }

    public Builder tagForChildDirectedTreatment(boolean childDirected) {
      this.childDirected = childDirected;
      return this;
    }

    public AdRequest build() {
      return new AdRequest(this);
    }
  }
}
