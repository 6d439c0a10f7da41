// Stand-in for the Google Mobile Ads SDK (not served here): a plain banner view of its AdSize
// that shows nothing and fetches nothing. loadAd reports onAdLoaded once the view has its size.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A plain View here; the SDK's AdView is a ViewGroup.
 */
public class AdView extends View {
  private AdSize adSize;
  private AdListener adListener;
  private String adUnitId;
  private AdRequest request;

  public AdView(Context context) {
    super(context);
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdSize(AdSize adSize) {
    this.adSize = adSize;
    requestLayout();
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd(AdRequest request) {
    this.request = request;
    if (getWidth() > 0) loaded();
  }

  private void loaded() {
    AdListener listener = adListener;
    request = null;
    if (listener != null) post(listener::onAdLoaded);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    float density = getResources().getDisplayMetrics().density;
    setMeasuredDimension(adSize == null ? 0 : Math.round(adSize.widthDp * density),
        adSize == null ? 0 : Math.round(adSize.heightDp * density));
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    if (request != null && w > 0) loaded();
  }

  /**
   * Empty here, while the SDK's pause and resume act on the ad.
   */
  public void pause() {
  }

  public void resume() {
  }

  public void destroy() {
    adListener = null;
    request = null;
  }
}
