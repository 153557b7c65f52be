// Stands in for The MidiBus library, which no reachable registry serves: only what the sketch
// calls, on javax.sound.midi. It hands each control change from the named input to the parent's
// controllerChange(channel, number, value).
package themidibus;

import java.lang.reflect.Method;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import processing.core.PApplet;

public class MidiBus implements Receiver {
  PApplet parent;
  Method controllerChange;

  /**
   * outIndex is ignored and no output is opened, unlike The MidiBus, which opens the output at
   * that index. Only the first input named inName is connected.
   */
  public MidiBus(PApplet parent, String inName, int outIndex) {
    this.parent = parent;
    try {
      controllerChange = parent.getClass().getMethod("controllerChange", int.class, int.class, int.class);
      for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
        MidiDevice device = info.getName().equals(inName) ? MidiSystem.getMidiDevice(info) : null;
        if (device != null && device.getMaxTransmitters() != 0) {
          device.open();
          device.getTransmitter().setReceiver(this);
          return;
        }
      }
      System.err.println("MidiBus: no MIDI input named \"" + inName + "\"");
    } catch (Exception e) {
      System.err.println("MidiBus: " + e);
    }
  }

  public void send(MidiMessage message, long timeStamp) {
    if (message instanceof ShortMessage m && m.getCommand() == ShortMessage.CONTROL_CHANGE) {
      try {
        controllerChange.invoke(parent, m.getChannel(), m.getData1(), m.getData2());
      } catch (ReflectiveOperationException e) {
        e.printStackTrace();
      }
    }
  }

  public void close() {
  }

  public static void list() {
    String inputs = "", outputs = "";
    int in = 0, out = 0;
    for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
      try {
        MidiDevice device = MidiSystem.getMidiDevice(info);
        if (device.getMaxTransmitters() != 0) inputs += "[" + in++ + "] \"" + info.getName() + "\"\n";
        if (device.getMaxReceivers() != 0) outputs += "[" + out++ + "] \"" + info.getName() + "\"\n";
      } catch (Exception e) {
        System.err.println("MidiBus: " + e);
      }
    }
    System.out.print("Available MIDI Devices:\n----------Input----------\n" + inputs + "----------Output---------\n" + outputs);
  }
}
