// Stands in for the ControlP5 library, which no reachable registry serves: only what the sketch calls.
package controlP5;

import processing.core.PApplet;

public class ControlP5 {
  PApplet sketch;

  public ControlP5(PApplet sketch) {
    this.sketch = sketch;
  }

  public Knob addKnob(String name) {
    return new Knob(sketch, name);
  }
}
