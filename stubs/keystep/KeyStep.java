// A stand-in for the Arturia KeyStep 32 controller, a device: a javax.sound.midi provider that
// offers one input of that name when the system property keystep.cc names a file (or a named
// pipe), and sends each of its lines, "channel number value", as a control change.
package keystep;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;

public class KeyStep extends MidiDeviceProvider {
  static final MidiDevice.Info INFO = new MidiDevice.Info("Arturia KeyStep 32", "stand-in", "control changes from keystep.cc", "1") {};

  public MidiDevice.Info[] getDeviceInfo() {
    return System.getProperty("keystep.cc") == null ? new MidiDevice.Info[0] : new MidiDevice.Info[] {INFO};
  }

  public MidiDevice getDevice(MidiDevice.Info info) {
    if (!isDeviceSupported(info)) throw new IllegalArgumentException("not the KeyStep: " + info);
    return new Device();
  }

  static class Device implements MidiDevice {
    boolean open;
    Transmitter transmitter = new Transmitter() {
      Receiver receiver;

      public void setReceiver(Receiver receiver) {
        boolean first = this.receiver == null;
        this.receiver = receiver;
        if (first) new Thread(this::play, "KeyStep").start();
      }

      public Receiver getReceiver() {
        return receiver;
      }

      public void close() {
      }

      // Unlike the hardware, messages come from the keystep.cc file. It is read once, on its own
      // thread started by the first setReceiver, whether or not the device was opened. Lines with
      // fewer than three fields are skipped, and a bad number ends the reading.
      void play() {
        try (BufferedReader lines = new BufferedReader(new FileReader(System.getProperty("keystep.cc")))) {
          for (String line; (line = lines.readLine()) != null; ) {
            String[] cc = line.trim().split("\\s+");
            if (cc.length < 3) continue;
            receiver.send(new ShortMessage(ShortMessage.CONTROL_CHANGE, Integer.parseInt(cc[0]),
                Integer.parseInt(cc[1]), Integer.parseInt(cc[2])), -1);
          }
        } catch (Exception e) {
          System.err.println("KeyStep: " + e);
        }
      }
    };

    public MidiDevice.Info getDeviceInfo() {
      return INFO;
    }

    public void open() {
      open = true;
    }

    public void close() {
      open = false;
    }

    public boolean isOpen() {
      return open;
    }

    public long getMicrosecondPosition() {
      return -1;
    }

    public int getMaxReceivers() {
      return 0;
    }

    public int getMaxTransmitters() {
      return 1;
    }

    public Receiver getReceiver() throws MidiUnavailableException {
      throw new MidiUnavailableException("the KeyStep stand-in only sends");
    }

    public List<Receiver> getReceivers() {
      return List.of();
    }

    public Transmitter getTransmitter() {
      return transmitter;
    }

    public List<Transmitter> getTransmitters() {
      return List.of(transmitter);
    }
  }
}
