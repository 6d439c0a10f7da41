/*
 * Checks the rules MainStage keeps for recording, the search keyboard and song list, yellow stars
 * and the song time index. Each test builds a fresh App. It either taps screen coordinates through
 * that App or sets the stage's fields and calls its methods directly. It then reads fields back,
 * or the strings saved in the stage's SharedPreferences. The recorded helper puts the buffer into
 * the state StopRecording and PlayNote expect, and score feeds one run's press counts to
 * UpdateAndSaveYellowStar.
 */
package com.bravodor.mypianophone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
  /**
   * Count of built-in songs; a song_select of SONGS + n picks recording slot n.
   */
  static final int SONGS = PianoKeyLayout.song_name.length;

  /**
   * A key never saved reads as "", which the star test uses to show nothing was written.
   */
  private static String saved(MainStage stage, String key) {
    return stage.context.getSharedPreferences(stage.package_name, Context.MODE_PRIVATE)
        .getString(key, "");
  }

  /** Puts the recording buffer as it is after popup 3's OK plus the given (note, delay) pairs. */
  private static void recorded(MainStage stage, int slot, int... pairs) {
    // Entries run as note and value pairs; the first pair, note 0 with 1500, is a header kept at
    // the front of the saved track.
    stage.song_recording[0] = 0;
    stage.song_recording[1] = 1500;
    System.arraycopy(pairs, 0, stage.song_recording, 2, pairs.length);
    // The length counts pairs with the header: six given pairs give 7, none give 1.
    stage.song_recording_length = 1 + pairs.length / 2;
    stage.recording_song_select = slot;
    stage.is_recording = true;
  }

  // Recording

  @Test
  public void stopRecordingMovesZeroDelaysForwardThenSumsThemAndSavesTheTrack() throws Exception {
    MainStage stage = new App().stage;
    // delays 0,0,300 then 0,200 then the last note's 1024
    recorded(stage, 2, 40, 0, 42, 0, 44, 300, 46, 0, 48, 200, 50, 1024);
    // Each value is the gap to the next note. StopRecording swaps every run of zero gaps with the
    // non-zero gap that ends it, so 0,0,300 becomes 300,0,0 and 0,200 becomes 200,0.
    stage.StopRecording();
    // 1500,300,0,0,200,0,1024 as running totals
    int[] expected = {0, 1500, 40, 1800, 42, 1800, 44, 1800, 46, 2000, 48, 2000, 50, 3024};
    // Each value is now the time the next note sounds: 42, 44 and 46 together at 1800, 48 and 50
    // at 2000, and the end at 3024.
    assertArrayEquals(expected, stage.song_recording_all[2]);
    assertFalse(stage.is_recording);
    assertEquals(SONGS + 2, stage.song_select);
    // Saved under Track plus the slot, every number followed by a space.
    assertEquals("0 1500 40 1800 42 1800 44 1800 46 2000 48 2000 50 3024 ", saved(stage, "Track2"));
  }

  @Test
  public void recordingGapsUnder50CountAsZeroAndOver4000AreCapped() throws Exception {
    MainStage stage = new App().stage;
    recorded(stage, 0);
    // -1 means no note yet, so the first PlayNote writes no gap.
    stage.recording_time_last = -1;
    stage.PlayNote(40); // first note: no gap yet
    stage.recording_time_last = System.currentTimeMillis() - 5000;
    stage.PlayNote(41);
    // Only milliseconds pass before 42, under 50, so the gap after 41 is 0.
    stage.recording_time_last = System.currentTimeMillis();
    stage.PlayNote(42);
    stage.PlayNote(69); // the metronome's click is not recorded
    stage.recording_time_last = System.currentTimeMillis() - 1000;
    stage.PlayNote(43);
    assertEquals(5, stage.song_recording_length);
    int[] r = stage.song_recording;
    assertArrayEquals(new int[] {0, 1500, 40, 4000, 41, 0, 42}, Arrays.copyOf(r, 7));
    // The calls take some milliseconds, so 1000 up to 1050 is accepted.
    assertTrue(r[7] + "", r[7] >= 1000 && r[7] < 1050);
    // The newest note carries 1024, the end value a last note keeps, until a later note overwrites
    // it.
    assertArrayEquals(new int[] {43, 1024}, Arrays.copyOfRange(r, 8, 10));
  }

  @Test
  public void the500thNoteStopsRecordingAndTheFullTrackLoadsBackInANewApp() throws Exception {
    MainStage stage = new App().stage;
    // 498 pairs plus the header are 499 of the 500 pairs, so one more note fills the buffer.
    int[] pairs = new int[2 * 498];
    for (int i = 0; i < 498; i++) {
      pairs[2 * i] = i % 60;
      pairs[2 * i + 1] = i % 3 == 0 ? 0 : 100;
    }
    recorded(stage, 5, pairs);
    stage.recording_time_last = System.currentTimeMillis() - 100;
    stage.PlayNote(7); // note 500
    assertFalse(stage.is_recording);
    assertEquals(1000, stage.song_recording_all[5].length);
    assertEquals(1000, saved(stage, "Track5").trim().split(" ").length);
    // A new App loads tracks from the saved preferences; slot 4, never saved, stays null.
    MainStage reloaded = new App().stage;
    assertArrayEquals(stage.song_recording_all[5], reloaded.song_recording_all[5]);
    assertNull(reloaded.song_recording_all[4]);
  }

  @Test
  public void tapOnAnEmptyRecordingSlotPlaysNothingAndKeepsTheList() throws Exception {
    App app = new App();
    MainStage stage = app.stage;
    int song = stage.song_select;
    app.tap(1090, 37); // song list
    app.tap(250, 680); // recordings tab
    app.tap(500, 170); // left part of row 0: slot 0 holds nothing
    assertTrue(app.run(32) > 0); // the tab with empty slots is drawn
    assertEquals(2, stage.popup);
    assertFalse(stage.song_is_playing);
    assertEquals(song, stage.song_select);
  }

  // Search keyboard and song list

  @Test
  public void deleteKeepsCapsLockButDropsAOneLetterShift() throws Exception {
    App app = new App();
    MainStage stage = app.stage;
    app.tap(1090, 37);
    app.tap(1000, 100); // search: opens the keyboard
    app.tap(215, 618);
    app.tap(215, 618); // shift twice: caps lock
    app.tap(840, 618); // N
    app.tap(640, 554); // G
    // NG becomes N, and caps lock holds through the delete.
    app.tap(1065, 618); // delete under caps lock
    assertEquals("N", stage.keyboard_input_text);
    assertEquals(MainStage.KEYBOARD_INPUT_STATUS_UPPER, stage.keyboard_input_status);
    app.tap(215, 618); // caps off
    app.tap(215, 618); // shift
    // Delete removes N and also clears the pending one-letter shift.
    app.tap(1065, 618); // delete under shift drops the shift
    assertEquals("", stage.keyboard_input_text);
    assertEquals(MainStage.KEYBOARD_INPUT_STATUS_LOWER, stage.keyboard_input_status);
  }

  @Test
  public void searchIgnoresCaseAndAccentsAndPagesOverItsMatchesOnly() throws Exception {
    App app = new App();
    MainStage stage = app.stage;
    app.tap(1090, 37);
    app.tap(1000, 100);
    app.tap(215, 618); // shift: "Song"
    app.tap(340, 554);
    app.tap(1000, 490);
    app.tap(840, 618);
    app.tap(640, 554);
    app.tap(1065, 685);
    assertEquals("Song", stage.keyboard_input_text);
    assertEquals(12, stage.song_name_search_length);
    // Matching ignores case and accents, so Sông counts as a match.
    assertTrue(Arrays.asList(stage.song_name_search).subList(0, 12).contains("Tôi Đưa Em Sang Sông"));
    // Twelve matches at ten a page make pages 0 and 1, so back from 0 wraps to 1 and next wraps to
    // 0.
    app.tap(120, 400); // back from page 0: the last of the matches' two pages
    assertEquals(1, stage.song_page_abc);
    app.tap(1150, 400);
    assertEquals(0, stage.song_page_abc);
  }

  @Test
  public void emptySearchListsEverySong() throws Exception {
    App app = new App();
    MainStage stage = app.stage;
    app.tap(1090, 37);
    app.tap(1000, 100);
    app.tap(490, 490); // r
    assertTrue(stage.song_name_search_length < 610);
    app.tap(1065, 685); // OK
    app.tap(1150, 400); // page 1 of the matches
    app.tap(1000, 100); // keyboard again
    // Clearing the text lists all 610 songs again and returns to page 0.
    app.tap(1065, 618); // delete back to empty
    assertEquals("", stage.keyboard_input_text);
    assertEquals(610, stage.song_name_search_length);
    assertEquals(0, stage.song_page_abc);
  }

  @Test
  public void songListPagesWrapBothWaysOnEachTab() throws Exception {
    App app = new App();
    MainStage stage = app.stage;
    app.tap(1090, 37);
    app.tap(120, 400); // all: 610 songs, ten a page: back from 0 goes to 60
    assertEquals(60, stage.song_page_all);
    app.tap(1150, 400);
    assertEquals(0, stage.song_page_all);
    app.tap(1150, 400);
    app.tap(120, 400);
    assertEquals(0, stage.song_page_all);
    app.tap(950, 680); // kids: 20 songs
    app.tap(120, 400);
    // Each tab wraps over its own count: 20 kids songs give pages 0 and 1, 40 drum songs 0 to 3.
    assertEquals(1, stage.song_page_kids);
    app.tap(1100, 680); // drum: 40 songs
    app.tap(120, 400);
    assertEquals(3, stage.song_page_drum);
    app.tap(250, 680); // recordings: 20 slots
    app.tap(120, 400);
    assertEquals(1, stage.song_page_recording);
    app.tap(1150, 400);
    assertEquals(0, stage.song_page_recording);
  }

  // Yellow stars

  private static void score(MainStage stage, int presses, int ok) {
    stage.number_red_key_press = presses;
    stage.number_red_key_press_ok = ok;
    stage.UpdateAndSaveYellowStar();
  }

  @Test
  public void aStarNeedsMoreThanTenPressesAndNinetyPercentCorrect() throws Exception {
    MainStage stage = new App().stage;
    stage.song_select = 3;
    // Ten presses are not more than ten, so the run is not judged and the counters stay.
    score(stage, 10, 10); // not enough presses: nothing counted yet
    assertEquals(0, stage.number_yellow_star_get);
    assertEquals(10, stage.number_red_key_press);
    score(stage, 15, 12); // 15*9/10 = 13 needed
    assertEquals(0, stage.number_yellow_star_get);
    assertEquals(0, stage.number_red_key_press);
    score(stage, 15, 13);
    assertEquals(1, stage.number_yellow_star_get);
    assertEquals(0, stage.number_red_key_press_ok);
  }

  @Test
  public void aHeldStarLetsAShortRunCountAndStarsStopAt32() throws Exception {
    MainStage stage = new App().stage;
    stage.number_yellow_star_get = 1;
    // With a star already held, the ten-press minimum is skipped and 3 of 3 counts.
    score(stage, 3, 3);
    assertEquals(2, stage.number_yellow_star_get);
    stage.number_yellow_star_get = 32;
    score(stage, 15, 15);
    // At 32 a perfect run adds nothing, but the counters still reset.
    assertEquals(32, stage.number_yellow_star_get);
    assertEquals(0, stage.number_red_key_press);
  }

  @Test
  public void starsAreSavedOnlyWhenTheyBeatTheStoredCountAndNeverForRecordings() throws Exception {
    MainStage stage = new App().stage;
    stage.song_select = 3;
    stage.song_yellow_star[3] = 3;
    stage.number_yellow_star_get = 3; // equal does not beat it
    stage.UpdateAndSaveYellowStar();
    assertEquals("", saved(stage, "YellowStar"));
    stage.number_yellow_star_get = 4;
    stage.UpdateAndSaveYellowStar();
    // Beating 3 with 4 writes one value per built-in song, with 4 at index 3.
    String[] stars = saved(stage, "YellowStar").split(" ");
    assertEquals(SONGS, stars.length);
    assertEquals("4", stars[3]);
    stage.song_select = SONGS; // recording slot 0
    stage.number_yellow_star_get = 9;
    stage.UpdateAndSaveYellowStar();
    // Recording slots never write stars, so song 3 keeps 4.
    assertEquals("4", saved(stage, "YellowStar").split(" ")[3]);
    // One value more than there are songs, as after an update drops a song.
    stage.SaveValueString("YellowStar", saved(stage, "YellowStar") + "5 ");
    // Loading still works with the extra value, and song 3 reads 4.
    assertEquals(4, new App().stage.song_yellow_star[3]);
  }

  // Song time

  @Test
  public void songTimeIndexIsTheLastEntryOfTheFirstTimeAtOrAfterSongTime() throws Exception {
    MainStage stage = new App().stage;
    // Times sit at the odd indices: pair 0 at 1500, pairs 1 and 2 at 1800, pair 3 at 2000, pair 4
    // at 3024.
    stage.song_recording_all[0] = new int[] {0, 1500, 40, 1800, 42, 1800, 44, 2000, 46, 3024};
    stage.song_select = SONGS;
    stage.song_time = 1600;
    stage.UpdateSongTimeIndex();
    // 1600 first reaches time 1800, held by pairs 1 and 2; the last of them gives 2.
    assertEquals(2, stage.song_time_index);
    stage.song_time = 3024;
    stage.UpdateSongTimeIndex();
    assertEquals(4, stage.song_time_index);
    stage.song_time_index = 1;
    stage.song_time = 5000; // past every entry: the index stays
    stage.UpdateSongTimeIndex();
    assertEquals(1, stage.song_time_index);
  }
}
