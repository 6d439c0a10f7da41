/*
 * Binds the activity_splash_screen layout: its root RelativeLayout, exposed both as the root and
 * as activitySplashScreen, and the ImageView with id imageView. The inflate overloads always
 * inflate unattached, optionally add the root to the parent, and then call bind. bind looks up the
 * child and throws a NullPointerException naming the missing resource id if it is absent.
 */
package com.bravodor.mypianophone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravodor.mypianophone.R;

public final class ActivitySplashScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout activitySplashScreen;

  @NonNull
  public final ImageView imageView;

  private ActivitySplashScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activitySplashScreen, @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.activitySplashScreen = activitySplashScreen;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens here instead of inside inflate, so the parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_splash_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashScreenBinding bind(@NonNull View rootView) {
    // The cast throws ClassCastException if the root view is not a RelativeLayout.
    RelativeLayout activitySplashScreen = (RelativeLayout) rootView;

    // Searches the whole tree below the root, not just its direct children.
    ImageView imageView = rootView.findViewById(R.id.imageView);
    if (imageView == null) {
      String missingId = rootView.getResources().getResourceName(R.id.imageView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ActivitySplashScreenBinding((RelativeLayout) rootView, activitySplashScreen,
        imageView);
  }
}
