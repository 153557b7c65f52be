// Stands in for the ControlP5 library's knob: a dial drawn over each frame, turned by dragging
// the mouse up or down, that writes its value to the sketch's float field of the same name.
package controlP5;

import java.lang.reflect.Field;
import processing.core.PApplet;
import processing.core.PFont;
import processing.event.MouseEvent;

public class Knob {
  PApplet sketch;
  String name;
  Field field;
  float value, min, max = 1, x, y;
  int w = 40, h = 40, id, lastY;
  boolean held;
  PFont font;

  Knob(PApplet sketch, String name) {
    this.sketch = sketch;
    this.name = name;
    try {
      // A missing field of this name throws here, unlike ControlP5, which creates the knob anyway
      // and leaves it unplugged.
      field = sketch.getClass().getDeclaredField(name);
      field.setAccessible(true);
      value = field.getFloat(sketch);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
    sketch.registerMethod("draw", this);
    sketch.registerMethod("mouseEvent", this);
  }

  public Knob setRange(float min, float max) {
    this.min = min;
    this.max = max;
    return this;
  }

  public Knob setSize(int w, int h) {
    this.w = w;
    this.h = h;
    return this;
  }

  public Knob setPosition(float x, float y) {
    this.x = x;
    this.y = y;
    return this;
  }

  public Knob setId(int id) {
    this.id = id;
    return this;
  }

  public Knob setFont(PFont font) {
    this.font = font;
    return this;
  }

  public void draw() {
    float r = Math.min(w, h) / 2.f, cx = x + w / 2.f, cy = y + h / 2.f;
    float a = PApplet.map(value, min, max, PApplet.PI * 0.75f, PApplet.PI * 2.25f);
    sketch.hint(PApplet.DISABLE_DEPTH_TEST);
    sketch.pushStyle();
    sketch.ellipseMode(PApplet.RADIUS);
    sketch.strokeWeight(1);
    sketch.stroke(255);
    sketch.fill(0, 116, 217);
    sketch.ellipse(cx, cy, r, r);
    sketch.line(cx, cy, cx + r * PApplet.cos(a), cy + r * PApplet.sin(a));
    sketch.fill(255);
    if (font != null) sketch.textFont(font);
    sketch.textAlign(PApplet.LEFT, PApplet.TOP);
    sketch.text(name + "\n" + PApplet.nf(value, 0, 2), x, y + h + 2);
    sketch.popStyle();
    sketch.hint(PApplet.ENABLE_DEPTH_TEST);
  }

  public void mouseEvent(MouseEvent e) {
    int action = e.getAction();
    if (action == MouseEvent.PRESS && e.getX() >= x && e.getX() < x + w && e.getY() >= y && e.getY() < y + h) {
      held = true;
      lastY = e.getY();
    } else if (action == MouseEvent.DRAG && held) {
      value = PApplet.constrain(value + (lastY - e.getY()) * (max - min) / 100, min, max);
      lastY = e.getY();
      try {
        field.setFloat(sketch, value);
      } catch (IllegalAccessException ex) {
        throw new RuntimeException(ex);
      }
    } else if (action == MouseEvent.RELEASE) {
      held = false;
    }
  }
}
