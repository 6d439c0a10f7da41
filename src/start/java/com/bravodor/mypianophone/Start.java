/*
 * Runs the app headlessly for a set number of seconds and exits with 0 only if the run passed.
 * main passes the seconds through a system property to Run, which JUnit builds itself. Run
 * launches MainActivity, wraps its stage in a Host, and advances the main looper in 16 ms slices
 * while sleeping the same real time, printing running totals each second. Host reads the renderer
 * and GL thread out of GLSurfaceView's private fields and gives the renderer its surface. It draws
 * a frame only when the GL thread's render-request flag is set, clearing the flag first.
 */
package com.bravodor.mypianophone;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.bravodor.mypianophone.stubs.GLStandIn;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches MainActivity under Robolectric as Android would, and does the host's part
 * that Robolectric leaves out: it hands the stage's renderer a 1280x720 surface on the GL
 * stand-in and draws a frame whenever the stage asked for one. Usage: Start [seconds].
 */
public class Start {
  public static void main(String[] args) {
    // JUnit creates Run itself and cannot hand it arguments, so the seconds travel in a property;
    // with no argument the run lasts 10 seconds.
    System.setProperty("start.seconds", args.length > 0 ? args[0] : "10");
    Result result = JUnitCore.runClasses(Run.class);
    for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
    // Failure traces go to stderr before exiting, because System.exit ends the JVM at once.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /** Robolectric hosts the app only inside its runner, so the start runs as its one method. */
  @RunWith(RobolectricTestRunner.class)
  public static class Run {
    @Test
    public void run() throws Exception {
      // A non-numeric argument makes parseInt throw here, which fails the test and gives exit
      // status 1.
      int seconds = Integer.parseInt(System.getProperty("start.seconds"));
      ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
      Host host = new Host(controller.get().findViewById(R.id.my_stage));
      int frames = 0;
      for (int second = 1; second <= seconds; second++) {
        // 1000 / 16 is 62 in integer division, so each printed second is 62 steps, or 992 ms of
        // looper time.
        for (int step = 0; step < 1000 / 16; step++) {
          // The real sleep keeps wall-clock threads, such as the audio callbacks counted below, in
          // step with the simulated looper time.
          Thread.sleep(16);
          frames += host.step(16);
        }
        // frames, drawCalls and the audio count are totals since launch, not per-second figures.
        System.out.printf("second %d: frames drawn %d, draw calls %d, audio blocks %d, banner %s%n",
            second, frames, host.gl.drawCalls, host.stage.getOnAudioReadyCount(),
            MainActivity.adView != null && MainActivity.adView.isAttachedToWindow() ? "placed" : "none");
      }
      controller.pause().stop().destroy();
    }
  }

  /** The host's side of the stage: its surface, the main looper's time and the frames. */
  public static class Host {
    public final MainStage stage;
    public final GLStandIn gl = new GLStandIn();
    private final GLSurfaceView.Renderer renderer;
    /**
     * Typed as Object because the thread is reached only through reflection; step polls and clears
     * its mRequestRender flag.
     */
    private final Object glThread;
    private final Field requestRender;

    public Host(MainStage stage) throws ReflectiveOperationException {
      this.stage = stage;
      renderer = (GLSurfaceView.Renderer) field(GLSurfaceView.class, "mRenderer").get(stage);
      glThread = field(GLSurfaceView.class, "mGLThread").get(stage);
      requestRender = field(glThread.getClass(), "mRequestRender");
      // These are the platform's calls in its order: surface created, size set, then a first
      // frame. The tests expect 1280x720 to give the stage a scale of 1.
      renderer.onSurfaceCreated(gl.gl, null);
      renderer.onSurfaceChanged(gl.gl, 1280, 720);
      draw();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      return field;
    }

    /** Runs the main looper for the given milliseconds, then draws if a render was asked for. */
    public int step(long millis) throws IllegalAccessException {
      // idleFor moves the looper's clock forward by millis and runs every message and timer tick
      // that falls due by then.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
      if (!requestRender.getBoolean(glThread)) return 0;
      // The flag is cleared before drawing, so a render requested during this frame stays set for
      // the next step and is not lost.
      requestRender.setBoolean(glThread, false);
      draw();
      // Returns 1 for a drawn frame and 0 otherwise, so callers can sum the results as a frame
      // count.
      return 1;
    }

    public void draw() {
      renderer.onDrawFrame(gl.gl);
    }
  }
}
