/*
 * Drives the settings popup, the link buttons, the show/hide button and Back by tapping fixed
 * design coordinates through App. The tests then check the stage's public fields, and for links
 * and the banner the Robolectric shadows. Every test starts from a fresh launch in layout 0;
 * settings() adds the popup opened on top. Because the coordinates are tied to the 1280x720
 * surface, any change to the stage's layout means updating them here.
 */
package com.bravodor.mypianophone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings popup, show/hide controls and Back, driven by taps. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
  /** Opens the settings popup with the top bar's settings button (layout 0: bar at y 0..75). */
  private static App settings() throws Exception {
    App app = new App();
    // popup 1 is the settings dialog; the other tests below rely on this value.
    app.tap(520, 40);
    assertEquals(1, app.stage.popup);
    return app;
  }

  private static void taps(App app, int count, float x, float y) {
    for (int i = 0; i < count; i++) app.tap(x, y);
  }

  @Test
  public void settingsControlsEachSetTheirOption() throws Exception {
    App app = new App();
    MainStage s = app.stage;
    // 1240,40 is the same spot that starts a song in the Back test; the song is playing so the
    // metronome check below can see it stop.
    app.tap(1240, 40); // play a song, then open the settings
    app.tap(520, 40);
    assertTrue(s.song_is_playing && s.popup == 1);

    app.tap(830, 180); // instrument 5
    assertEquals(5, s.op_instrument);
    // Choosing an instrument sets instrument_60 as well as op_instrument.
    assertEquals(5, s.instrument_60);
    app.tap(1050, 247); // layout 3: two keyboards
    assertEquals(3, s.op_keyboard);
    app.tap(570, 311); // keys +: on layout 3 the lower keyboard starts one key left,
    assertEquals(15, s.op_number_of_keys); // the upper one keeps start + keys within 35
    assertEquals(9, s.keyboard1_pos);
    assertEquals(20, s.keyboard2_pos);
    app.tap(450, 311); // keys -
    assertEquals(14, s.op_number_of_keys);
    // After keys -, the lower keyboard returns to position 10.
    assertEquals(10, s.keyboard1_pos);
    app.tap(1100, 311); // labels 2
    assertEquals(2, s.op_label);
    app.tap(595, 375); // chords on
    assertEquals(1, s.op_chords);
    app.tap(940, 375); // chord column 3 turns to its next variant, the others stay
    // Only index 3 changed from its default; index 6 starts at 2, which the limits test uses.
    assertArrayEquals(new int[] {0, 1, 1, 1, 0, 1, 2}, s.chord_keys);
    app.tap(595, 439); // metronome on stops the song
    assertEquals(1, s.op_metronome);
    assertFalse(s.song_is_playing);
    app.tap(1170, 439); // keep vibrating on
    assertEquals(1, s.op_keep_vibrating);
    app.tap(570, 503); // speed +
    assertEquals(6, s.op_speed);
    app.tap(1030, 503); // transpose -
    assertEquals(-1, s.op_transpose);

    // A tap inside the dialog that hits no control leaves popup at 1; only the tap at the bottom
    // edge below closes it.
    app.tap(300, 600); // the dialog's background keeps it open
    assertEquals(1, s.popup);
    app.tap(530, 439); // metronome off
    assertEquals(0, s.op_metronome);
    app.tap(640, 690); // outside the dialog closes it
    assertEquals(0, s.popup);
  }

  @Test
  public void settingsStepsStopAtTheirLimits() throws Exception {
    App app = settings();
    MainStage s = app.stage;
    // From 14, five taps would reach 9, but the count stops at 10, so the last tap does nothing.
    taps(app, 5, 450, 311); // keys 14 -> 10, then no lower
    assertEquals(10, s.op_number_of_keys);
    // From 10, 25 taps reach 35 and the 26th is refused. Position plus keys stays within 35, so
    // both positions are forced to 0.
    taps(app, 26, 570, 311); // keys -> 35, then no higher; both keyboards end by key 35
    assertEquals(35, s.op_number_of_keys);
    assertEquals(0, s.keyboard1_pos);
    assertEquals(0, s.keyboard2_pos);
    // Speed starts at 5: four taps reach 1 and the fifth is refused. Then eight of the next nine
    // taps lift it to 9.
    taps(app, 5, 450, 503); // speed 5 -> 1
    assertEquals(1, s.op_speed);
    taps(app, 9, 570, 503); // speed -> 9
    assertEquals(9, s.op_speed);
    // 12 of these 13 taps count, going from 0 to -12. From there, 24 of the 25 taps reach 12.
    taps(app, 13, 1030, 503); // transpose 0 -> -12
    assertEquals(-12, s.op_transpose);
    taps(app, 25, 1150, 503); // transpose -> 12
    assertEquals(12, s.op_transpose);
    // Index 6 is 2 by default, so one tap wraps it to 0.
    app.tap(1150, 375); // chord column 6 has three variants: 2 wraps to 0
    assertEquals(0, s.chord_keys[6]);
  }

  @Test
  public void linkButtonsOpenTheStoreAppElseTheirWebPage() throws Exception {
    App app = settings();
    // page is the path shared by the market link and its web fallback; package_name makes it point
    // at this app.
    String page = "details?id=" + app.stage.package_name;

    // No store package is installed yet, so the button opens its web page directly.
    app.tap(910, 589); // page link without its app: the web page
    assertEquals(Uri.parse("https://www.facebook.com/ExamplePianoPage"), started(app));

    PackageInfo store = new PackageInfo();
    store.packageName = "com.android.vending";
    // Once the store package is installed, both buttons switch to market: links.
    shadowOf(app.activity.getPackageManager()).installPackage(store);
    app.tap(370, 589); // with the store app: market links
    assertEquals(Uri.parse("market://details?id=com.example.realband"), started(app));
    app.tap(640, 589);
    assertEquals(Uri.parse("market://" + page), started(app));

    // No activity takes the market link: its start fails and the web page opens instead.
    Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + page));
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new ActivityInfo();
    browser.activityInfo.packageName = "browser";
    browser.activityInfo.name = "Browser";
    shadowOf(app.activity.getPackageManager()).addResolveInfoForIntent(web, browser);
    // With checkActivities on, startActivity throws when no activity resolves the intent. Only the
    // web intent has a resolver, so the market start throws and the stage must fall back to the
    // web page.
    shadowOf(app.activity.getApplication()).checkActivities(true);
    try {
      app.tap(640, 589);
      assertEquals(web.getData(), started(app));
    } finally {
      // Reset in finally so a failed assertion does not leave the check on.
      shadowOf(app.activity.getApplication()).checkActivities(false);
    }
    // Link taps leave the settings popup open.
    assertEquals(1, app.stage.popup);
  }

  private static Uri started(App app) {
    // getNextStartedActivity pops the oldest intent not yet read, so each call checks exactly one
    // tap's start.
    Intent intent = shadowOf(app.activity).getNextStartedActivity();
    assertNotNull(intent);
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    return intent.getData();
  }

  @Test
  public void showHideButtonSlidesTheBarAwayAndBackWithTheBanner() throws Exception {
    // adView is static and outlives earlier tests in the same JVM, so it is cleared to be sure
    // this launch places its own banner.
    MainActivity.adView = null;
    App app = new App();
    // 600 ms of looper time lets the stage's scale reach the activity and the banner be placed.
    app.run(600); // the activity places the banner once the stage has its scale
    View banner = MainActivity.adView;
    assertNotNull(banner);
    assertEquals(View.VISIBLE, banner.getVisibility());
    MainStage s = app.stage;

    app.tap(1240, 110); // the button under the bar's right end
    assertFalse(s.show_control);
    // Hiding the controls hides the banner at the same moment, before the bar starts to move.
    assertEquals(View.GONE, banner.getVisibility());
    app.run(160);
    // After 160 ms the bar is partway up: neither at 0 nor yet at -150.
    assertTrue(s.y_top < 0 && s.y_top > -150);
    app.run(500);
    // By 660 ms in all, it rests at exactly -150.
    assertEquals(-150, s.y_top, 0);

    app.tap(1240, 40); // hidden, the button sits at the top
    assertTrue(s.show_control);
    app.run(160);
    assertTrue(s.y_top > -150 && s.y_top < 0);
    assertEquals(View.GONE, banner.getVisibility()); // back only once the bar is in place
    app.run(500);
    assertEquals(0, s.y_top, 0);
    assertEquals(View.VISIBLE, banner.getVisibility());
  }

  @Test
  public void backClosesKeyboardPopupSongMetronomeChordThenEnds() throws Exception {
    App app = new App();
    MainStage s = app.stage;
    app.tap(1240, 40); // play
    app.tap(1090, 40); // song list
    app.tap(1000, 100); // its search keyboard
    assertTrue(s.song_is_playing && s.popup == 2 && s.popup_keyboard_input);

    // Each Back closes exactly one thing, in this order: search keyboard, popup, song, then
    // metronome, chord root, and only then the activity.
    app.activity.onBackPressed();
    assertFalse(s.popup_keyboard_input);
    assertEquals(2, s.popup);
    app.activity.onBackPressed();
    assertEquals(0, s.popup);
    assertTrue(s.song_is_playing);
    app.activity.onBackPressed();
    assertFalse(s.song_is_playing);

    app.tap(520, 40); // settings: chords on, then close
    app.tap(595, 375);
    app.tap(640, 690);
    app.tap(200, 190); // first melody
    // With chords on, a key here picks the melody's root, which the second group of Back presses
    // must clear.
    app.tap(640, 600); // a chord key picks the root
    app.tap(30, 110); // metronome on
    assertTrue(s.melody_select == 0 && s.chords_note_press != -1 && s.op_metronome == 1);

    app.activity.onBackPressed();
    assertEquals(0, s.op_metronome);
    assertTrue(s.chords_note_press != -1);
    app.activity.onBackPressed();
    assertEquals(-1, s.chords_note_press);
    // After the chord root is cleared, the activity is still open; the next Back finishes it.
    assertFalse(app.activity.isFinishing());
    app.activity.onBackPressed();
    assertTrue(app.activity.isFinishing());
  }
}
