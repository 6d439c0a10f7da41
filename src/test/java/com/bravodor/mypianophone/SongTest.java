package com.bravodor.mypianophone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongTest {
  /** Middle of list row r (rows are 48 high from y 149); x < 960 plays, x >= 960 learns. */
  private static float row(int r) {
    return 149 + 48 * r + 24;
  }

  /** Taps the key of a note on the lower (or only) keyboard. */
  private static void tapNote(App app, int note) {
    MainStage s = app.stage;
    // A note is white only if the key at its index plays that note; a black note sits at the right
    // edge of its index, hence the offset of 1 instead of 0.5.
    int idx = PianoKeyLayout.note_to_key_index[note];
    boolean white = PianoKeyLayout.key_white[idx] == note;
    float w = 1280f / s.op_number_of_keys;
    // One keyboard fills the 720 height; otherwise the lower one spans y 360 to 720.
    float top = s.op_keyboard == 0 ? 0 : 360, h = s.op_keyboard == 0 ? 720 : 360;
    // White keys are hit 90 percent down, black ones at 45 percent; with 10 keys (w 128) at
    // keyboard1_pos 0, white index 2 gives x 321.
    app.tap((idx - s.keyboard1_pos + (white ? 0.5f : 1f)) * w + 1, top + h * (white ? 0.9f : 0.45f));
  }

  /** A red note whose key is on screen, or -1. */
  private static int visibleRed(MainStage s) {
    for (int n = 0; n < 60; n++) {
      int k = PianoKeyLayout.note_to_key_index[n] - s.keyboard1_pos;
      boolean white = PianoKeyLayout.key_white[k + s.keyboard1_pos] == n;
      // Status 1 marks a red key; a black key at k -1 still counts, as tapNote aims it at x 1.
      if (s.song_key_status[n] == 1 && k >= (white ? 0 : -1) && k < s.op_number_of_keys) return n;
    }
    return -1;
  }

  private static SharedPreferences prefs(App app) {
    return app.activity.getSharedPreferences(app.stage.package_name, Context.MODE_PRIVATE);
  }

  private static App restart(App app) throws Exception {
    // Tears down the running activity; only what was saved reaches the new App.
    app.controller.pause().stop().destroy();
    return new App();
  }

  @Test
  public void topBarOpensPopupsCyclesInstrumentTogglesHandPlaysAndSeeks() throws Exception {
    App app = new App();
    MainStage s = app.stage;
    s.song_select = 0; // in place of the launch's random pick: song 0 ends at 6700
    app.tap(524, 37);
    assertEquals(1, s.popup);
    app.tap(20, 700);
    assertEquals(0, s.popup);
    app.tap(800, 37);
    assertEquals(1, s.op_instrument);
    // One tap gives 1 and eight more wrap to 0: nine instruments in the cycle.
    for (int i = 0; i < 8; i++) app.tap(800, 37);
    assertEquals(0, s.op_instrument);
    app.tap(1092, 37);
    assertEquals(2, s.popup);
    app.tap(20, 700);

    app.tap(1242, 37);
    assertTrue(s.song_is_playing);
    app.touch(MotionEvent.ACTION_DOWN, 846, 37); // middle of the progress bar
    // Touch down seeks at once to half of 6700.
    assertEquals(3350, s.song_time);
    app.touch(MotionEvent.ACTION_UP, 846, 37);
    app.run(100);
    assertTrue(s.song_time > 3350);
    app.tap(1242, 37);
    assertFalse(s.song_is_playing);
    assertEquals(0, s.song_time);

    // The hand button starts the song in hand mode and switches to layout 1.
    app.tap(1167, 37);
    assertTrue(s.song_hand);
    assertTrue(s.song_is_playing);
    assertEquals(1, s.op_keyboard);
    app.tap(1167, 37);
    assertFalse(s.song_hand);
    assertTrue(s.song_is_playing);
  }

  @Test
  public void songListSwitchesTabsWrapsPagesFillsStarsAndStartsSongs() throws Exception {
    App app = new App();
    MainStage s = app.stage;
    app.tap(1092, 37);
    float[] tabX = {650, 800, 950, 1100, 250};
    for (int tab : new int[] {1, 2, 3, 4, 0}) {
      app.tap(tabX[tab], 680);
      assertEquals(tab, s.song_list_tab);
    }
    app.tap(120, 400);
    // Back from page 0 wraps to the last page, 60 for 610 songs.
    assertEquals((s.song_name_abc.length - 1) / 10, s.song_page_all);
    app.tap(1150, 400);
    assertEquals(0, s.song_page_all);

    app.host.draw();
    // draw fills song_star from getSongStar for the ten shown rows; the entry after them reads -1.
    for (int i = 0; i < 10; i++) assertEquals(s.getSongStar(i), s.song_star[i]);
    assertEquals(1, s.song_star[0]);
    assertEquals(-1, s.song_star[10]);

    app.tap(500, row(2));
    assertEquals(0, s.popup);
    assertEquals(2, s.song_select);
    assertTrue(s.song_is_playing);
    assertFalse(s.song_hand);

    app.tap(1092, 37);
    // The right side of a row learns song 3, turning on hand mode and layout 1.
    app.tap(1000, row(3));
    assertEquals(0, s.popup);
    assertEquals(3, s.song_select);
    assertTrue(s.song_hand);
    assertEquals(1, s.op_keyboard);
  }

  @Test
  public void searchKeyboardTypesShiftCapsDeleteSpaceAndMatchesWithoutAccents() throws Exception {
    App app = new App();
    MainStage s = app.stage;
    app.tap(1092, 37);
    app.tap(1000, 100);
    assertTrue(s.popup_keyboard_input);
    assertEquals(1, s.song_list_tab);
    app.tap(640, 685); // space on empty text: ignored
    app.tap(215, 618); // shift
    app.tap(740, 618); // b
    app.tap(390, 490); // e
    app.tap(990, 490); // o
    app.tap(640, 685); // space
    app.tap(215, 618); // shift
    app.tap(215, 618); // caps
    app.tap(440, 554); // d
    app.tap(240, 554); // a
    app.tap(215, 618); // caps off
    app.tap(1065, 618); // delete
    app.tap(240, 554); // a
    app.tap(590, 490); // t
    // B, e, o, space, then D and A under caps; delete drops A before a and t.
    assertEquals("Beo Dat", s.keyboard_input_text);
    String title = PianoKeyLayout.song_name[6];
    assertEquals("Bèo Dạt Mây Trôi", title);
    int r = Arrays.asList(s.song_name_search).subList(0, s.song_name_search_length).indexOf(title);
    // Case and accents are dropped, so Bèo Dạt matches; r under 10 keeps it on the first page.
    assertTrue(r >= 0 && r < 10);
    assertTrue(s.song_name_search_length < s.song_name_abc.length);
    app.tap(1065, 685); // OK
    assertFalse(s.popup_keyboard_input);
    app.tap(500, row(r));
    assertEquals(6, s.song_select);
    assertTrue(s.song_is_playing);
  }

  @Test
  public void autoPlaySoundsAndMarksNotesAtTheChosenSpeedEndsAndShowsInLayouts1And2()
      throws Exception {
    App app = new App();
    MainStage s = app.stage;
    int[] base = new int[3];
    for (int layout : new int[] {1, 2}) {
      s.op_keyboard = layout;
      int before = app.host.gl.drawCalls;
      app.host.draw();
      // Draw calls of an idle frame, the base that lit keys are measured against.
      base[layout] = app.host.gl.drawCalls - before;
    }
    s.op_keyboard = 0;
    app.tap(524, 37);
    for (int i = 0; i < 4; i++) app.tap(580, 500); // speed 9: SPEED 2.0
    app.tap(20, 700);
    app.tap(1092, 37);
    app.tap(500, row(0)); // song 0: 12 and 24 sound at song time 1000, it ends at 6700
    long mark = App.audioMark();
    // At speed 2.0, song time 1000 comes at about 500 ms.
    app.run(560);
    assertEquals(2, s.song_key_status[12]);
    assertEquals(2, s.song_key_status[24]);
    assertTrue(App.energy(App.audioSince(mark, 200)) > 1e5);
    for (int layout : new int[] {1, 2}) {
      s.op_keyboard = layout;
      int before = app.host.gl.drawCalls;
      app.host.draw();
      assertTrue(app.host.gl.drawCalls - before > base[layout] + 3);
    }
    // Song 0's 6700 at double speed ends near 3350 ms: still playing at 3200, stopped by 3500.
    app.run(3200 - 560);
    assertTrue(s.song_is_playing);
    app.run(300);
    assertFalse(s.song_is_playing);
    assertEquals(0, Arrays.stream(s.song_key_status).sum());
  }

  @Test
  public void learnModeWaitsForRedKeysEarnsSavesAndLoadsAYellowStar() throws Exception {
    App app = new App();
    MainStage s = app.stage;
    app.tap(1092, 37);
    app.tap(1000, row(0)); // learn song 0: 12 of its steps have a key on screen
    // Runs 16 ms frames, up to 3 s, until the song stops for a red key on screen.
    for (int t = 0; t < 3000 && (!s.song_time_stop || visibleRed(s) < 0); t += 16) app.run(16);
    int frozen = s.song_time, red = visibleRed(s);
    app.run(500);
    assertEquals(frozen, s.song_time);
    assertEquals(1, s.song_key_status[red]);
    tapNote(app, red);
    assertFalse(s.song_time_stop);
    app.run(32);
    assertTrue(s.song_time > frozen);
    // Plays the rest for up to 30 s, tapping each red key.
    for (int t = 0; t < 30000 && s.song_is_playing; t += 16) {
      app.run(16);
      if (s.song_time_stop && visibleRed(s) >= 0) {
        tapNote(app, visibleRed(s));
      }
    }
    assertFalse(s.song_is_playing);
    // Twelve correct presses pass the more-than-ten, 90 percent rule, so one star is earned and
    // saved first in YellowStar.
    assertEquals(1, s.number_yellow_star_get);
    assertEquals("1", prefs(app).getString("YellowStar", "").split(" ")[0]);
    app = restart(app);
    assertEquals(1, app.stage.song_yellow_star[0]);
  }

  @Test
  public void recordingSavesATrackThatReplaysAndSurvivesARestart() throws Exception {
    App app = new App();
    MainStage s = app.stage;
    app.tap(1092, 37);
    app.tap(250, 680);
    app.tap(1000, row(0));
    // The right side of an empty recording slot opens popup 3, whose OK starts recording.
    assertEquals(3, s.popup);
    app.tap(495, 414); // OK
    assertTrue(s.is_recording);
    tapNote(app, 24);
    Thread.sleep(300); // the recorder times notes by the wall clock
    tapNote(app, 28);
    Thread.sleep(300);
    tapNote(app, 31);
    app.tap(1215, 200); // stop
    assertFalse(s.is_recording);
    String[] saved = prefs(app).getString("Track0", "").split(" ");
    int t28 = Integer.parseInt(saved[3]), t31 = Integer.parseInt(saved[5]);
    // Each note carries the time the next one sounds; the last carries the end, 31's time plus
    // 1024.
    assertArrayEquals(new String[] {"0", "1500", "24", "" + t28, "28", "" + t31, "31", "" + (t31 + 1024)}, saved);
    // At least 300 ms passes between taps, so t28 is 1800 or more.
    assertTrue(t28 >= 1800 && t31 >= t28 + 300 && t31 < 4000);

    app.tap(1092, 37);
    app.tap(500, row(0));
    assertEquals(PianoKeyLayout.song_name.length, s.song_select);
    app.run(1520); // 24 sounds at the header's 1500
    assertEquals(2, s.song_key_status[24]);
    // Total run t28 + 20, just past 28's time.
    app.run(t28 - 1520 + 20); // 28 at the time saved with 24
    assertEquals(2, s.song_key_status[28]);
    // Total run t31 + 1044, past the end at t31 + 1024.
    app.run(t31 + 1024 - t28);
    assertFalse(s.song_is_playing);

    int[] track = s.song_recording_all[0];
    app = restart(app);
    assertArrayEquals(track, app.stage.song_recording_all[0]);
  }
}
