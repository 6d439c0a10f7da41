// Stand-in for the Google Mobile Ads SDK (not served here): what initialization reports.
package com.google.android.gms.ads.initialization;

/**
 * An empty class here; the SDK's is an interface with getAdapterStatusMap.
 */
public class InitializationStatus {
}
