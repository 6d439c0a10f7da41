/*
 * Wraps one launched MainActivity for tests. It builds the activity through Robolectric, finds the
 * stage and attaches a Start.Host so tests can drive looper time and frames. touch and tap send
 * events in design coordinates, and run steps the looper without sleeping. The static audio
 * helpers read the file the audio device appends to: take a mark before an action, then read the
 * samples written after it. energy and pitch reduce those samples to numbers that assertions can
 * check.
 */
package com.bravodor.mypianophone;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.RandomAccessFile;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test support: the app as MainActivity builds it, touched and watched as a user would. */
class App {
  /**
   * The audio helpers need this set; with no variable the path is null and opening the file fails.
   */
  static final String AUDIO_OUT = System.getenv("PIANO_AUDIO_OUT");

  /**
   * Field initialisers run in order before the constructor body, so the stage is found before the
   * Host is built on it.
   */
  final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
  final MainActivity activity = controller.get();
  final MainStage stage = activity.findViewById(R.id.my_stage);
  final Start.Host host;

  App() throws Exception {
    host = new Start.Host(stage);
  }

  /** Sends one touch at design coordinates (the stage's surface is 1280x720, scale 1). */
  void touch(int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    // Multiplying by the stage's scale turns design units into surface pixels; at scale 1 the two
    // are equal.
    MotionEvent event = MotionEvent.obtain(now, now, action, x * stage.screenScaleWidth,
        y * stage.screenScaleHeight, 0);
    stage.onTouchEvent(event);
    // recycle returns the event to the platform pool, so the stage must not keep a reference to it
    // past onTouchEvent.
    event.recycle();
  }

  void tap(float x, float y) {
    touch(MotionEvent.ACTION_DOWN, x, y);
    touch(MotionEvent.ACTION_UP, x, y);
  }

  /** Runs the main looper (MainTimer's ticks) for millis, drawing the frames it asks for. */
  int run(long millis) throws Exception {
    int frames = 0;
    // Steps 16 ms at a time until millis is covered, so run(20) gives two steps, 32 ms. Unlike
    // Start it does not sleep, so looper time runs ahead of real time.
    for (long t = 0; t < millis; t += 16) frames += host.step(16);
    return frames;
  }

  /** Where the sound written so far ends. */
  static long audioMark() throws Exception {
    try (RandomAccessFile file = new RandomAccessFile(AUDIO_OUT, "r")) {
      // Clearing the low bit drops an odd trailing byte so the mark falls on a sample boundary;
      // for example, 1001 bytes gives 1000.
      return file.length() & ~1L;
    }
  }

  /** The 16-bit samples the device wrote after mark, waiting millis of real time first. */
  static short[] audioSince(long mark, long millis) throws Exception {
    Thread.sleep(millis);
    try (RandomAccessFile file = new RandomAccessFile(AUDIO_OUT, "r")) {
      // The end is trimmed to whole samples the same way. If nothing new was written, the array is
      // empty and energy and pitch give 0.
      byte[] bytes = new byte[(int) ((file.length() & ~1L) - mark)];
      file.seek(mark);
      file.readFully(bytes);
      short[] samples = new short[bytes.length / 2];
      for (int i = 0; i < samples.length; i++)
        samples[i] = (short) ((bytes[2 * i] & 0xff) | bytes[2 * i + 1] << 8);
      return samples;
    }
  }

  /** Mean square of the samples. */
  static double energy(short[] samples) {
    double sum = 0;
    for (short s : samples) sum += (double) s * s;
    // Empty input returns 0 instead of the NaN that 0.0 / 0 would give.
    return samples.length == 0 ? 0 : sum / samples.length;
  }

  /** Frequency from zero crossings, over the samples that sound (11025 Hz). */
  static double pitch(short[] samples) {
    int crossings = 0, sounding = 0;
    for (int i = 1; i < samples.length; i++) {
      // A pair of zero samples counts as silence and adds to neither total, so gaps between notes
      // do not drag the frequency down.
      if (samples[i] == 0 && samples[i - 1] == 0) continue;
      sounding++;
      if ((samples[i - 1] < 0) != (samples[i] < 0)) crossings++;
    }
    // A cycle has two crossings. For example, 100 crossings over 1102 sounding samples gives 100 ×
    // 11025 / 2 / 1102 ≈ 500 Hz.
    return sounding == 0 ? 0 : crossings * 11025.0 / 2 / sounding;
  }
}
