/*
 * Inflates the splash-screen layout through its generated binding. It checks that the root is the
 * activitySplashScreen field and that imageView is the view with id imageView. Binding a bare
 * RelativeLayout, which lacks that child, must throw a NullPointerException whose message ends
 * with the missing id.
 */
package com.bravodor.mypianophone;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.bravodor.mypianophone.databinding.ActivitySplashScreenBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewBindingTest {
  @Test
  public void splashBindingBindsItsLayoutAndNamesAMissingView() {
    LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
    ActivitySplashScreenBinding binding = ActivitySplashScreenBinding.inflate(inflater);
    assertSame(binding.getRoot(), binding.activitySplashScreen);
    assertSame(binding.imageView, binding.getRoot().findViewById(R.id.imageView));
    try {
      ActivitySplashScreenBinding.bind(new RelativeLayout(RuntimeEnvironment.getApplication()));
      fail();
    } catch (NullPointerException e) {
      assertTrue(e.getMessage(), e.getMessage().endsWith("id/imageView"));
    }
  }
}
