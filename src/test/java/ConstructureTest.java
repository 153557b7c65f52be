import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import processing.core.PApplet;
import processing.event.MouseEvent;

// Runs one sketch, started as main starts it, for all the tests: Processing's exit() ends the JVM.
// The title is checked first, before the knob test makes it larger.
// Needs a display and the line-in (README: xvfb-run -a stubs/line-in mvn -B test).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConstructureTest {
  static r_e_n_g_s__Constructure sketch = new r_e_n_g_s__Constructure();
  static Set<Float> radii = new HashSet<>();
  static int beatFrames;
  /**
   * Starts empty rather than null, so post captures nothing until drawsTitleAndGradients asks for
   * a frame by setting null. It is volatile because post writes it on the animation thread while
   * the test spins on it.
   */
  static volatile int[] frame = {};
  static int title;
  static float lfo2, lfo3, succ;

  @BeforeClass
  public static void start() throws Exception {
    File cc = File.createTempFile("keystep", ".cc");
    // Each line is channel, number, value. midiControlChangesReachCc expects cc[20] at 64/127 and
    // cc[7] at 1 from the first two lines, and credits the third with bgb 150.
    Files.writeString(cc.toPath(), "0 20 64\n3 7 127\n0 1 127\n");
    // Set before the sketch starts, since KeyStep offers its device only while this property
    // exists.
    System.setProperty("keystep.cc", cc.getPath());
    PApplet.runSketch(new String[] {"--present", "r_e_n_g_s__Constructure"}, sketch);
    ConstructureTest watch = new ConstructureTest();
    sketch.registerMethod("pre", watch);
    sketch.registerMethod("post", watch);
    while (sketch.frameCount < 180) Thread.sleep(50);
  }

  // textout() colours the title from these as they stand before draw(); without a beat (succ 0)
  // the title neither jitters nor takes zucc into its colour
  public void pre() {
    lfo2 = sketch.LFO2;
    lfo3 = sketch.LFO3;
    succ = sketch.succ;
  }

  public void post() {
    radii.add(sketch.circles[0]);
    if (sketch.xes == 20) beatFrames++;
    // Only a frame that began with succ 0 is kept, so the title neither jitters nor takes zucc and
    // should match this colour exactly.
    if (frame == null && succ == 0) {
      title = sketch.color(lfo2 * 1.4f + sketch.cc[1] + lfo3, 0, lfo2);
      sketch.loadPixels();
      frame = sketch.pixels.clone();
    }
  }

  int at(int x, int y) {
    return frame[(sketch.height / 2 + y) * sketch.width + sketch.width / 2 + x];
  }

  // the share of the pixels in the box, one in four each way, that show the gradient between the colours
  float gradient(int x0, int x1, int y0, int y1, int from, int to, boolean across) {
    int n = 0, all = 0;
    for (int x = x0; x <= x1; x += 4) {
      for (int y = y0; y <= y1; y += 4, all++) {
        int want = sketch.lerpColor(from, to, across ? PApplet.map(x, x0, x1, 0, 1) : PApplet.map(y, y0, y1, 0, 1));
        // A pixel counts when its red and blue differences from the expected blend sum to under
        // 20; green is not checked.
        n += Math.abs(sketch.red(want) - sketch.red(at(x, y))) + Math.abs(sketch.blue(want) - sketch.blue(at(x, y))) < 20 ? 1 : 0;
      }
    }
    return n / (float) all;
  }

  @Test
  public void drawsTitleAndGradients() {
    frame = null;
    while (frame == null) Thread.onSpinWait();
    int titled = 0;
    for (int y = -90; y < 70; y++) {
      for (int x = -350; x < 350; x++) titled += at(x, y) == title ? 1 : 0;
    }
    assertTrue("the title", titled > 1000);
    assertTrue("the band down", gradient(-600, 600, 80, 160, sketch.c1, sketch.c2, false) > 0.3f);
    assertTrue("the band across", gradient(50, 590, 190, 270, sketch.c2, sketch.c1, true) > 0.3f);
  }

  @Test
  public void lineInMovesTheRings() {
    assertTrue("beats", beatFrames > 0);
    assertTrue("radii", radii.size() > 10);
  }

  @Test
  public void knobsSetTheirFields() throws Exception {
    float sz = sketch.sz;
    // The press must fall inside the sz knob. Dragging 10 pixels up adds a tenth of the knob's
    // span, so sz + 50 means a span of 500. The later drag of 205 pixels overshoots until
    // constrain holds sz at its maximum, 500.
    sketch.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, 160, 15, PApplet.LEFT, 1));
    sketch.postEvent(new MouseEvent(null, 0, MouseEvent.DRAG, 0, 160, 5, PApplet.LEFT, 1));
    while (sketch.sz == sz) Thread.sleep(10);
    assertEquals(sz + 50, sketch.sz, 0.01f);
    sketch.postEvent(new MouseEvent(null, 0, MouseEvent.DRAG, 0, 160, -200, PApplet.LEFT, 1));
    sketch.postEvent(new MouseEvent(null, 0, MouseEvent.RELEASE, 0, 160, -200, PApplet.LEFT, 1));
    while (sketch.sz == sz + 50) Thread.sleep(10);
    assertEquals("held within the range", 500, sketch.sz, 0);
  }

  @Test
  public void midiControlChangesReachCc() {
    assertEquals(64 / 127.f, sketch.cc[20], 0.001f);
    assertEquals(1, sketch.cc[7], 0);
    assertEquals("the mod strip sets bgb", 150, sketch.bgb, 0.01f);
  }
}
