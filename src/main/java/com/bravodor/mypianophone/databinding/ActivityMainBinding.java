/*
 * Binds the activity_main layout: its root RelativeLayout, exposed both as the root and as
 * activityMain, and the MainStage child with id my_stage. Both inflate overloads inflate without
 * attaching and then go through bind, which checks for the child. A missing child throws a
 * NullPointerException that names the resource id.
 */
package com.bravodor.mypianophone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravodor.mypianophone.MainStage;
import com.bravodor.mypianophone.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout activityMain;

  @NonNull
  public final MainStage myStage;

  private ActivityMainBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityMain, @NonNull MainStage myStage) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.myStage = myStage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false, then adds the root itself; a null parent with
    // attachToParent true would throw on addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The root must be a RelativeLayout, or this cast throws ClassCastException.
    RelativeLayout activityMain = (RelativeLayout) rootView;

    MainStage myStage = rootView.findViewById(R.id.my_stage);
    if (myStage == null) {
      String missingId = rootView.getResources().getResourceName(R.id.my_stage);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ActivityMainBinding((RelativeLayout) rootView, activityMain, myStage);
  }
}
