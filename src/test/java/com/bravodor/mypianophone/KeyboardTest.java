/*
 * Checks what touching the keyboards, drum pads, scroll bars and metronome and melody buttons
 * does, through App on a fresh launch. Sound checks take a mark at the audio file's end, act, then
 * read back what the device wrote after a real wait. They judge notes by energy against LOUD and
 * QUIET, and pitch by zero crossings against midi(). Note checks use press, which sends down then
 * up and returns stage.touch[0].note as seen between them. Many tests set stage fields such as
 * op_keyboard directly instead of going through the settings.
 */
package com.bravodor.mypianophone;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
  /** Sound louder than this is a note; quieter is silence (the clips peak at 5000-12000). */
  private static final double LOUD = 1e5, QUIET = 1e3;

  @Test
  public void keyPressSoundsTransposedNoteSlideMovesItAndReleaseStopsItUnlessKeepVibrating()
      throws Exception {
    App app = new App();
    MainStage stage = app.stage;
    // Transpose changes the sound but not the note: touch[0].note stays 19 while the heard pitch
    // is 19 + 5 semitones above 36.
    stage.op_transpose = 5;
    long mark = App.audioMark();
    app.touch(ACTION_DOWN, 170, 600); // layout 0, white key 1 of 14 from keyboard1_pos 10: SO2
    short[] held = App.audioSince(mark, 100);
    assertEquals(19, stage.touch[0].note);
    assertTrue(App.energy(held) > LOUD);
    // midi(60) ≈ 261.6 Hz, checked within 8 Hz.
    assertEquals(midi(36 + 19 + 5), App.pitch(held), 8);

    app.touch(ACTION_MOVE, 200, 600); // onto the next key, but less than half a key from the press
    assertEquals(19, stage.touch[0].note);
    mark = App.audioMark();
    app.touch(ACTION_MOVE, 220, 600); // half a key on: LA2
    assertEquals(21, stage.touch[0].note);
    // midi(62) ≈ 293.7 Hz. The first 256 samples after the mark are dropped before measuring.
    assertEquals(midi(36 + 21 + 5), App.pitch(skip(App.audioSince(mark, 120), 256)), 9);

    app.touch(ACTION_UP, 220, 600);
    mark = App.audioMark();
    // The first 512 samples after release are ignored; everything after them must be below QUIET.
    assertTrue(App.energy(skip(App.audioSince(mark, 100), 512)) < QUIET);

    stage.op_keep_vibrating = 1;
    app.tap(170, 600);
    mark = App.audioMark();
    // With keep vibrating on, the sound still plays after the tap's release.
    assertTrue(App.energy(skip(App.audioSince(mark, 100), 512)) > LOUD);
  }

  @Test
  public void eachLayoutMapsItsKeyboardsAndFreePlayFeedsFallAndStaffQueues() throws Exception {
    App app = new App();
    MainStage stage = app.stage;
    assertEquals(19, press(app, 100, 650)); // layout 0: SO2
    // In layout 0, free play adds nothing to either the fall queue or the staff queue.
    assertEquals(0, stage.queue_fall_note_play_in + stage.queue_khuong_note_play_in);

    stage.op_keyboard = MainStage.OP_KEYBOARD_FALL;
    assertEquals(19, press(app, 100, 650));
    assertEquals(1, stage.queue_fall_note_play_in);
    assertEquals(19, stage.queue_fall_note_play[0].note);

    stage.op_keyboard = MainStage.OP_KEYBOARD_NOTE;
    assertEquals(18, press(app, 100, 500)); // black band of the lower keyboard: FA2#
    assertEquals(1, stage.queue_khuong_note_play_in);
    assertEquals(18, stage.queue_khuong_note_play[0].note);
    assertEquals(MainStage.KHUONG_NOTE_POS_Y[18], stage.queue_khuong_note_play[0].y, 0);
    // The fall queue is still 1, so the staff layout adds only to its own queue.
    assertEquals(1, stage.queue_fall_note_play_in);

    // Upper keyboard from keyboard2_pos 21: white RE4 below its black band, DO4# in it.
    stage.op_keyboard = MainStage.OP_KEYBOARD_TWO;
    assertArrayEquals(new int[] {38, 37, 19},
        new int[] {press(app, 100, 300), press(app, 100, 200), press(app, 100, 650)});
    // Mirrored: x counts from the right edge and the black band is the lower part.
    stage.op_keyboard = MainStage.OP_KEYBOARD_MIRROR;
    assertArrayEquals(new int[] {38, 37, 19},
        new int[] {press(app, 1180, 60), press(app, 1180, 200), press(app, 100, 650)});
  }

  /**
   * Each line is split on runs of spaces after trimming, so a tab or a stray non-number in s.mpp
   * fails the parse.
   */
  @Test
  public void builtInSongsComeFromTheLinesOfTheSongFile() throws Exception {
    MainStage stage = new App().stage;
    List<String> lines = Files.readAllLines(Paths.get("src/main/assets/s.mpp"), StandardCharsets.UTF_8);
    // One line per entry in song_name, so adding a song needs both a name and a line.
    assertEquals(PianoKeyLayout.song_name.length, lines.size());
    for (int i = 0; i < lines.size(); i++) {
      int[] expected = Arrays.stream(lines.get(i).trim().split(" +")).mapToInt(Integer::parseInt).toArray();
      int[] actual = new int[stage.SongLength(i)];
      for (int k = 0; k < actual.length; k++) actual[k] = stage.SongData(i, k);
      assertArrayEquals("song " + i, expected, actual);
    }
  }

  @Test
  public void drumPadSoundsByTouch() throws Exception {
    App app = new App();
    app.stage.op_instrument = MainStage.OP_INSTRUMENT_DRUM;
    long mark = App.audioMark();
    app.touch(ACTION_DOWN, 778, 566);
    assertTrue(App.energy(App.audioSince(mark, 100)) > LOUD);
    assertEquals(PianoKeyLayout.DKICK, app.stage.touch[0].note);
  }

  @Test
  public void eachDrawnDrumPadPlaysItsDrumNote() throws Exception {
    App app = new App();
    app.stage.op_instrument = MainStage.OP_INSTRUMENT_DRUM;
    // Centre of each pad as DrawDrum places it (surface 1280x720: pads are offsets from x 640).
    int[][] pads = {{1121, 163, 67}, {208, 193, 61}, {170, 395, 66}, {170, 566, 60},
        {789, 199, 65}, {526, 199, 62}, {1102, 516, 64}, {432, 503, 68}, {778, 566, 63}};
    // The message names the pad's coordinates so a failure shows which pad is wrong.
    for (int[] pad : pads) assertEquals("pad at " + pad[0] + "," + pad[1], pad[2], press(app, pad[0], pad[1]));
  }

  @Test
  public void scrollBarDragAndArrowsMoveTheKeyboard() throws Exception {
    App app = new App();
    MainStage stage = app.stage;
    app.touch(ACTION_DOWN, 640, 110);
    app.touch(ACTION_MOVE, 800, 110);
    app.touch(ACTION_UP, 800, 110);
    // The 160 px drag moved the position from 10 to 18, that is 8 positions.
    assertEquals(18, stage.keyboard1_pos);
    int[] moved = new int[4];
    float[] arrows = {250, 150, 1030, 1120}; // -1, -7, +1, +7
    for (int i = 0; i < 4; i++) {
      app.tap(arrows[i], 110);
      moved[i] = stage.keyboard1_pos;
    }
    // From 18: -1 gives 17, -7 gives 10, +1 gives 11, +7 gives 18.
    assertArrayEquals(new int[] {17, 10, 11, 18}, moved);
    // press returns the note under the first white key, so this checks that the keys moved with
    // the scroll.
    assertEquals(PianoKeyLayout.key_white[19], press(app, 100, 650)); // the keys follow
  }

  @Test
  public void scrollClampsToTheKeyboardAndIsMirroredInLayout4() throws Exception {
    App app = new App();
    MainStage stage = app.stage;
    // 20 keys on a keyboard of 35 leave positions 0 to 15.
    stage.op_number_of_keys = 20; // positions 0..15
    // +7 from 10 would be 17, which is clamped to 15.
    app.tap(1120, 110);
    assertEquals(15, stage.keyboard1_pos);
    app.tap(250, 110);
    app.tap(150, 110);
    // 15 - 1 - 7 = 7; the next -7 lands exactly on 0.
    assertEquals(7, stage.keyboard1_pos);
    app.tap(150, 110);
    assertEquals(0, stage.keyboard1_pos);
    app.touch(ACTION_DOWN, 300, 110);
    app.touch(ACTION_MOVE, 1270, 110);
    // Drags are clamped too: the far right edge gives 15 and x 0 gives 0.
    assertEquals(15, stage.keyboard1_pos);
    app.touch(ACTION_MOVE, 0, 110);
    app.touch(ACTION_UP, 0, 110);
    assertEquals(0, stage.keyboard1_pos);

    stage.op_keyboard = MainStage.OP_KEYBOARD_MIRROR;
    stage.op_number_of_keys = 14;
    app.touch(ACTION_DOWN, 640, 320); // the upper bar, between the keyboards
    app.touch(ACTION_MOVE, 800, 320); // rightwards on screen is leftwards on the mirrored keys
    app.touch(ACTION_UP, 800, 320);
    assertEquals(2, stage.keyboard2_pos);
    app.tap(150, 320); // the left arrows move it up
    // The left arrow at 150 is -7 on the lower bar but +7 here: 2 becomes 9. The right arrow at
    // 1030 takes it back by 1, to 8.
    assertEquals(9, stage.keyboard2_pos);
    app.tap(1030, 320);
    assertEquals(8, stage.keyboard2_pos);
    app.tap(1030, 470); // the lower keyboard's bar is not mirrored
    // keyboard1_pos was left at 0 by the drag above, so the unmirrored +1 arrow gives 1.
    assertEquals(1, stage.keyboard1_pos);
  }

  @Test
  public void metronomeButtonTogglesClicksAtTheChosenSpeed() throws Exception {
    App app = new App();
    MainStage stage = app.stage;
    stage.op_speed = 9; // twice 1.0: a click every 384 ms
    long mark = App.audioMark();
    app.tap(37, 117);
    assertEquals(1, stage.op_metronome);
    // 28 × 16 = 448 ms. Each step sleeps so that real time passes between the clicks the audio
    // thread writes.
    for (int i = 0; i < 28; i++) { // 448 ms of ticks, in real time so the clicks come apart
      Thread.sleep(16);
      app.run(16);
    }
    short[] sound = App.audioSince(mark, 100);
    // last starts far back so that the first nonzero sample always begins a click.
    int clicks = 0, start = -1, last = -10000;
    for (int i = 0; i < sound.length; i++) {
      if (sound[i] == 0) continue;
      // A gap of more than 1000 samples, about 91 ms at 11025 Hz, starts a new click.
      if (i - last > 1000) {
        clicks++;
        start = i;
      }
      last = i;
      // Every nonzero sample must lie within 300 samples, about 27 ms, of its click's start.
      assertTrue("a click is short", i - start < 300);
    }
    assertEquals(2, clicks); // the one the button plays, and one from the timer

    app.tap(37, 117);
    assertEquals(0, stage.op_metronome);
    mark = App.audioMark();
    app.run(2000);
    // After the metronome is turned off, 2 s of ticks must produce no sound at all.
    assertTrue(App.energy(App.audioSince(mark, 100)) < QUIET);
  }

  @Test
  public void chordKeySoundsThreeNotesAndReleaseStopsThem() throws Exception {
    App app = new App();
    app.stage.op_chords = MainStage.OP_CHORDS_ON;
    long mark = App.audioMark();
    app.touch(ACTION_DOWN, 100, 500); // a chord key fills the whole key: SO2 major
    assertTrue(App.energy(App.audioSince(mark, 100)) > LOUD);
    app.touch(ACTION_UP, 100, 500);
    mark = App.audioMark();
    // Releasing the chord key stops all three notes, not just its root.
    assertTrue(App.energy(skip(App.audioSince(mark, 100), 512)) < QUIET);
  }

  @Test
  public void melodyButtonPicksAnAccompanimentThatLoopsOnThePickedRoot() throws Exception {
    App app = new App();
    MainStage stage = app.stage;
    // This layout's queue is used as a log of every note played, chord notes included.
    stage.op_keyboard = MainStage.OP_KEYBOARD_FALL; // its queue shows every note played
    stage.op_chords = MainStage.OP_CHORDS_ON;
    press(app, 100, 650);
    assertArrayEquals(new int[] {14, 19, 23}, played(stage, 0, 3)); // SO2 major: -5, 0, +4

    app.tap(163, 477); // second melody cell: melody 0
    assertEquals(0, stage.melody_select);
    press(app, 100, 650); // picks the root, plays nothing itself
    assertEquals(19, stage.chords_note_press);
    // The count is still 3, so picking the root added no notes.
    assertEquals(3, stage.queue_fall_note_play_in);
    // Nine notes arrive in 3200 ms, eight per 3072 ms loop (8 × 384), with the ninth starting the
    // next loop. That is why melody_time has wrapped below 3072.
    app.run(3200); // one 3072 loop, one note every 384
    assertArrayEquals(new int[] {14, 19, 23, 19, 14, 19, 23, 19, 14}, played(stage, 3, 12));
    assertTrue(stage.melody_time < 3072);

    press(app, 200, 650); // LA2 minor: 16, 21, 24
    app.run(800);
    // The pattern carries on with the new chord's notes in place of the old ones.
    assertArrayEquals(new int[] {21, 24}, played(stage, 12, 14));
  }

  private static int press(App app, float x, float y) {
    app.touch(ACTION_DOWN, x, y);
    // The note is read between down and up, because release may clear or reuse touch[0].
    int note = app.stage.touch[0].note;
    app.touch(ACTION_UP, x, y);
    return note;
  }

  private static int[] played(MainStage stage, int from, int to) {
    // This checks the queue's total as well, so any extra or missing note fails the test.
    assertEquals(to, stage.queue_fall_note_play_in);
    int[] notes = new int[to - from];
    for (int i = from; i < to; i++) notes[i - from] = stage.queue_fall_note_play[i].note;
    return notes;
  }

  private static short[] skip(short[] samples, int n) {
    // n is clamped so that a short read gives an empty array instead of throwing.
    return Arrays.copyOfRange(samples, Math.min(n, samples.length), samples.length);
  }

  private static double midi(int m) {
    // Equal temperament with note 69 at 440 Hz; for example, midi(60) ≈ 261.6.
    return 440 * Math.pow(2, (m - 69) / 12.0);
  }
}
