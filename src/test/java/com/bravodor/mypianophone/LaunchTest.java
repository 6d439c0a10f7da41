/*
 * Checks launch, rendering, lifecycle, banner placement and view binding, each on a fresh
 * MainActivity launch. Tests read stage fields directly and draw frames through the host. They
 * compare the draw-call and texture-bind counts it records, and read audio back the same way
 * KeyboardTest does. The banner lives in a static MainActivity field, so @Before clears it to keep
 * one test's banner out of the next.
 */
package com.bravodor.mypianophone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravodor.mypianophone.databinding.ActivityMainBinding;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
  @Before
  public void noBannerYet() {
    MainActivity.adView = null;
  }

  @Test
  public void launchGoesFullScreenSortsNamesLoadsSavedValuesSongsAndSoundAndStartsTheTimer()
      throws Exception {
    SharedPreferences saved = RuntimeEnvironment.getApplication()
        .getSharedPreferences("com.bravodor.mypianophone", Context.MODE_PRIVATE);
    // commit writes synchronously, so the values are there before the activity reads them. Track19
    // is empty and must load as null. YellowStar gives song 0 three stars, song 1 none and song 2
    // two; song 3 has no entry and reads 0.
    saved.edit().putString("Track0", "24 0 26 500 28 1000 ").putString("Track19", "")
        .putString("YellowStar", "3 0 2 ").commit();
    App app = new App();
    MainStage stage = app.stage;
    assertTrue((app.activity.getWindow().getAttributes().flags
        & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

    // song_name_abc holds every name except the drum songs, sorted. copyOf keeps only the leading
    // entries, so the drum names must be the last ones in song_name.
    String[] names = Arrays.copyOf(PianoKeyLayout.song_name,
        PianoKeyLayout.song_name.length - PianoKeyLayout.song_name_drum.length);
    Arrays.sort(names);
    assertArrayEquals(names, stage.song_name_abc);

    assertArrayEquals(new int[] { 24, 0, 26, 500, 28, 1000 }, stage.song_recording_all[0]);
    assertEquals(null, stage.song_recording_all[19]);
    assertEquals(3, stage.song_yellow_star[0]);
    assertEquals(2, stage.song_yellow_star[2]);
    assertEquals(0, stage.song_yellow_star[3]);

    String[] first = new String(Files.readAllBytes(Paths.get("src/main/assets/s.mpp")), "UTF-8")
        .split("\n")[0].trim().split("\\s+");
    assertEquals(first.length, stage.SongLength(0));
    for (int k = 0; k < first.length; k++)
      assertEquals(Integer.parseInt(first[k]), stage.SongData(0, k));

    int count = stage.getOnAudioReadyCount();
    long mark = App.audioMark();
    stage.playAudio(24, 0); // a sample from the first bank
    // The 200 ms real wait gives the audio thread time to write the sample, and at least one more
    // callback must have run.
    assertTrue(App.energy(App.audioSince(mark, 200)) > 100000);
    assertTrue(stage.getOnAudioReadyCount() > count);

    assertNotNull(stage.countDownTimer);
    long left = stage.millisUntilFinishedLast;
    app.run(160);
    long ticked = left - stage.millisUntilFinishedLast;
    // 160 ms of looper time must take 128 to 176 ms off the countdown, within 32 ms either way.
    assertTrue("ticked " + ticked, ticked >= 128 && ticked <= 176);
  }

  @Test
  public void rendererCropsEveryTextureSetsTheScaleAndDraws() throws Exception {
    App app = new App();
    for (Texture t : textures(app.stage))
      assertTrue(t.isLoaded() && t.width_source > 0 && t.height_source > 0);
    assertEquals(817, app.stage.img_top.width_source);
    assertEquals(99, app.stage.img_top.height_source);
    // The 1280x720 surface given by Host makes the scale exactly 1 on both axes.
    assertEquals(1f, app.stage.screenScaleWidth, 0);
    assertEquals(1f, app.stage.screenScaleHeight, 0);
    int calls = app.host.gl.drawCalls, bound = app.host.gl.texturesBound;
    app.host.draw();
    assertTrue(app.host.gl.drawCalls > calls);
    assertTrue(app.host.gl.texturesBound > bound);
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // real bitmaps; no stage, as its library loads once a JVM
  public void aCropOfTheWholeAtlasLeavesTheAtlasUsable() {
    Texture.LoadBitmap(R.drawable.imgs, RuntimeEnvironment.getApplication());
    // The crop size equals the whole atlas; the test passes if neither crop throws after it.
    new Texture().CropBitmap(0, 0, 2140, 3082);
    new Texture().CropBitmap(0, 0, 817, 99);
  }

  @Test
  public void everyLayoutPopupAndTheSearchKeyboardDraw() throws Exception {
    App app = new App();
    MainStage stage = app.stage;
    // Five layouts times two chord settings gives ten frames, and each must draw.
    for (int keyboard = 0; keyboard <= 4; keyboard++)
      for (int chords = 0; chords <= 1; chords++) {
        stage.op_keyboard = keyboard;
        stage.op_chords = chords;
        draws(app, "layout " + keyboard + " chords " + chords);
      }
    stage.op_chords = 0;
    stage.op_keyboard = 0;
    stage.op_instrument = 8;
    draws(app, "drums");
    stage.op_instrument = 0;
    stage.popup = 1;
    draws(app, "settings");
    stage.popup = 2;
    // Giving song 0 a recording puts data into the list's rows.
    stage.song_recording_all[0] = new int[] { 24, 0, 26, 125000 };
    for (int tab = 0; tab <= 4; tab++) {
      stage.song_list_tab = tab;
      // Setting the refresh flag makes the list bitmap be rebuilt for each tab rather than reused.
      stage.refresh_bitmap_song_list = true;
      draws(app, "song list tab " + tab);
    }
    stage.popup = 3;
    stage.refresh_bitmap_popup_recording = true;
    draws(app, "recording");
    stage.popup = 2;
    stage.song_list_tab = 1;
    stage.popup_keyboard_input = true;
    app.run(300);
    // After 300 ms the search keyboard has risen into view, above the surface's bottom at 720.
    assertTrue(stage.keyboard_input_y < 720);
    // Three statuses times keys -1 to 41 gives 129 frames.
    for (int status = 0; status <= 2; status++)
      for (int key = -1; key <= 41; key++) {
        stage.keyboard_input_status = status;
        stage.keyboard_input_key_select = key;
        draws(app, "search keyboard " + status + " key " + key);
      }
    stage.popup_keyboard_input = false;
    stage.popup = 0;
    stage.show_control = false;
    app.run(1000);
    // 1000 ms is enough for the hidden bar to settle at exactly -150.
    assertEquals(-150f, stage.y_top, 0);
    draws(app, "hidden controls");
  }

  @Test
  public void pauseStopsSoundAndTimerResumeRestartsTimerWatchdogRestartsSoundDestroyFreesTextures()
      throws Exception {
    App app = new App();
    MainStage stage = app.stage;
    app.controller.pause();
    int count = stage.getOnAudioReadyCount();
    long left = stage.millisUntilFinishedLast;
    Thread.sleep(150);
    app.run(200);
    assertEquals(count, stage.getOnAudioReadyCount());
    // While paused, neither audio callbacks nor timer ticks happen, even though real time and
    // looper time both pass.
    assertEquals(left, stage.millisUntilFinishedLast);

    app.controller.resume();
    app.run(1200);
    // Resuming restarts the countdown, so its remaining time moves again.
    assertNotEquals(left, stage.millisUntilFinishedLast);
    count = stage.getOnAudioReadyCount();
    Thread.sleep(150);
    // Audio callbacks resume in real time without any further looper steps.
    assertTrue(stage.getOnAudioReadyCount() > count);

    app.controller.pause().stop().destroy();
    for (Texture t : textures(stage))
      assertFalse(t.isLoaded());
  }

  @Test
  public void bannerIsPlacedOnceItsSizeSavedOnceAndHiddenPerLayout() throws Exception {
    App app = new App();
    app.run(1000);
    AdView ad = MainActivity.adView;
    assertNotNull(ad);
    RelativeLayout main = app.activity.findViewById(R.id.activity_main);
    assertSame(main, ad.getParent().getParent());
    // The banner's container is a child of activity_main placed at y 720.
    assertEquals(720f, ((View) ad.getParent()).getY(), 0);
    assertEquals(320, ad.getWidth());
    assertEquals(50, ad.getHeight());
    SharedPreferences prefs = app.activity.getPreferences(Context.MODE_PRIVATE);
    assertEquals(320, prefs.getInt("bannerWidth", 0));
    assertEquals(50, prefs.getInt("bannerHeight", 0));
    // The saved width is changed so the test can tell whether loading the banner again writes it a
    // second time.
    prefs.edit().putInt("bannerWidth", 999).commit();
    ad.loadAd(new AdRequest.Builder().build());
    app.run(1000);
    // 999 is still there, so the size is saved only once.
    assertEquals(999, prefs.getInt("bannerWidth", 0));
    assertSame(ad, MainActivity.adView);
    // The same banner and still two children, so the second load added no new container.
    assertEquals(2, main.getChildCount());

    MainStage stage = app.stage;
    stage.op_keyboard = 4;
    stage.UpdateAdViewShowHide();
    // Layout 4 hides the banner, but the drum instrument shows it even there, and hidden controls
    // hide it again.
    assertEquals(View.GONE, ad.getVisibility());
    stage.op_instrument = 8;
    stage.UpdateAdViewShowHide();
    assertEquals(View.VISIBLE, ad.getVisibility());
    stage.show_control = false;
    stage.UpdateAdViewShowHide();
    assertEquals(View.GONE, ad.getVisibility());

    prefs.edit().putInt("bannerWidth", 320).commit();
    App next = new App();
    // With a saved width, the next launch places the banner's container at x 80, y 12.5.
    next.run(1000);
    LinearLayout centred = (LinearLayout) MainActivity.adView.getParent();
    assertEquals(80f, centred.getX(), 0);
    assertEquals(12.5f, centred.getY(), 0);
  }

  @Test
  public void mainBindingBindsItsLayoutAndNamesAMissingStage() {
    LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
    ActivityMainBinding binding = ActivityMainBinding.inflate(inflater);
    // The root and the activityMain field are the same RelativeLayout.
    assertSame(binding.getRoot(), binding.activityMain);
    assertEquals(R.id.activity_main, binding.activityMain.getId());
    assertSame(binding.myStage, binding.getRoot().findViewById(R.id.my_stage));
    try {
      ActivityMainBinding.bind(new RelativeLayout(RuntimeEnvironment.getApplication()));
      fail();
    } catch (NullPointerException e) {
      // bind throws NullPointerException when my_stage is missing, and the message ends with the
      // id's name.
      assertTrue(e.getMessage(), e.getMessage().endsWith("id/my_stage"));
    }
  }

  /** Draws one frame, which must draw something. */
  private static void draws(App app, String screen) {
    // Only draw calls are counted; one that draws nothing fails with the screen's name.
    int calls = app.host.gl.drawCalls;
    app.host.draw();
    assertTrue(screen, app.host.gl.drawCalls > calls);
  }

  /** Every texture the stage holds, single or in arrays. */
  private static List<Texture> textures(MainStage stage) throws IllegalAccessException {
    List<Texture> all = new ArrayList<>();
    // getDeclaredFields covers MainStage's own fields only, not those of its superclasses.
    for (Field f : MainStage.class.getDeclaredFields()) {
      f.setAccessible(true);
      Object v = f.get(stage);
      if (v instanceof Texture) all.add((Texture) v);
      if (v instanceof Texture[]) all.addAll(Arrays.asList((Texture[]) v));
      // Rows of two-dimensional texture arrays are flattened into the same list.
      if (v instanceof Texture[][])
        for (Texture[] row : (Texture[][]) v) all.addAll(Arrays.asList(row));
    }
    // This lower bound makes the scan fail if it stops finding the stage's textures, instead of
    // passing on an empty list.
    assertTrue(all.size() > 100);
    return all;
  }
}
