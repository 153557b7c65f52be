/*
 * Runs a full-screen audio-reactive visualizer that reads a mono line-in buffer each frame, runs
 * two FFTs and beat detection, and draws a title, two gradient bars and eight mirrored circles per
 * frequency band around the screen centre. Knobs and MIDI controller messages write straight into
 * fields that draw reads every frame, so all state is shared through fields. Three bouncing
 * counters (LFO, LFO2, LFO3) and a beat pulse (xes, succ) animate positions and colours between
 * beats.
 */
import controlP5.ControlP5;
import controlP5.Knob;

import ddf.minim.AudioInput;
import ddf.minim.Minim;
import ddf.minim.analysis.BeatDetect;
import ddf.minim.analysis.FFT;

import processing.core.PApplet;
import processing.core.PFont;

import themidibus.MidiBus;

public class r_e_n_g_s__Constructure extends PApplet {

  //MidiBus
  MidiBus myBus; // The MidiBus
  //BEAT DETECTION AND AUDIO INPUT
  Minim minim;
  BeatDetect beat;
  AudioInput in;
  FFT fftLog;
  //gui
  ControlP5 cp5;

  //Sound min time between triggering
  int reactLast;
  int reactBetween = 10;//min in Ms
  float soundIntensity = 0.05f;
  //Color
  int bgColor = color(220, 100, 200);
  //Int color
  int dial = color(244, 66, 66);
  //SceenSise
  int SCREEN_WIDTH;

  int SCREEN_HEIGHT;


  float spectrumScale = 10;
  FFT fft;
  //LINE FFT
  float STROKE_MAX = 3.f,  STROKE_MIN=0.f, strokeMultiplier = 100, audioThresh = 20.0f;
  /**
   * One radius per log-spaced band; draw only fills and reads the first 29 slots.
   */
  float[] circles = new float[50]; 
  float DECAY_RATE = 50.f;
  float bgr =100.0f,bgb=100.f,bgg=100.f;

  float LFO =0;
  float dLFO =10;
  float LFO2 =0;
  float dLFO2 =6;
  float LFO3;
  float dLFO3 =11;
  PFont f;
  float sz=100.0f;
  float x, y;
  /**
   * Fraction of the remaining gap that x and y close on each easing step.
   */
  float easing = 0.05f;
  float succ=0.0f;
  float zucc = 1.f;
  float dv=1.0f;
  int Y_AXIS = 1;
  int X_AXIS = 2;
  int b1,b2,c1,c2;
  float sin = LFO;
  float space =1.0f;
  /**
   * Latest value of each MIDI controller number, scaled to 0..1; 256 slots cover every controller
   * number 0..127.
   */
  float [] cc = new float[256]; 
  float [] cc2 = new float[256]; 
  int addy;

   
  int xes =0;
  float eRadius;
  int kyler=225,  kyleg=188,  kyleb=41;
  public void setup() {
    SCREEN_WIDTH  = displayWidth;
    SCREEN_HEIGHT = displayHeight;
    // the number indicates the native size
     f = createFont("yeysk", 400, true);
    textAlign(CENTER); 
    myBus = new MidiBus(this, "Arturia KeyStep 32", 0);
    MidiBus.list();
    frameRate(60); 
    beat = new BeatDetect();
    minim = new Minim(this);
    in = minim.getLineIn(1, 64);
    cp5 = new ControlP5(this);
    fftLog = new FFT(in.bufferSize(), in.sampleRate());
    // Log averages start at a 22 Hz bandwidth with 3 bands per octave; draw reads the first 29 of
    // them.
    fftLog.logAverages(22, 3);  

    ellipseMode(RADIUS);//radi
    // ControlP5 binds each knob to the field of the same name, so turning it rewrites dv,
    // STROKE_MAX, sz, bgr, bgg, bgb or succ directly.
    Knob myKnobA = cp5.addKnob("dv").setRange(0, 50).setSize(40, 20).setPosition(400, 0);
    myKnobA.setFont(createFont("cubic", 8, true));
    Knob myKnobB = cp5.addKnob("STROKE_MAX").setRange(0, 50).setSize(40, 20).setPosition(50, 0);
    myKnobB.setFont(createFont("cubic", 8, true));

    Knob myKnobC = cp5.addKnob("sz").setRange(0, 500).setSize(40, 20).setPosition(100+40, 0);
    myKnobC.setFont(createFont("cubic", 8, true));
    Knob myKnobC2 = cp5.addKnob("bgr").setRange(0, 255).setSize(40, 20).setPosition(100+80, 0);
    myKnobC2.setFont(createFont("cubic", 8, true));

    Knob myKnobC3 = cp5.addKnob("bgg").setRange(0, 255).setSize(40, 20).setPosition(100+120, 0);
    myKnobC3.setFont(createFont("cubic", 8, true));

    Knob myKnobC4 = cp5.addKnob("bgb").setRange(0, 255).setSize(40, 20).setPosition(100+160, 0);
    myKnobC4.setFont(createFont("cubic", 8, true));

    Knob myKnobC5 = cp5.addKnob("succ").setRange(0, 2).setSize(40, 20).setPosition(100+200, 0).setId(10);
    myKnobC5.setFont(createFont("cubic", 8, true));


    fft = new FFT(in.bufferSize(), in.sampleRate());
    reactLast =millis(); 
   // These gradient colours are computed once here, so later knob or MIDI changes to bgr, bgb or
   // succ do not reach the bars.
   b1 = color( bgg+50+(succ*zucc)+LFO3);
   b2 = color( 0+(succ*zucc)+50);
     c1 = color(kyler, kyleg, kyleb);
     c2 = color(bgr-25+50, 102+(succ*zucc)+50, bgb+50);
    noFill();

  }

  // Y_AXIS draws a vertical gradient, X_AXIS a horizontal one
  public void setGradient(int x, int y, float w, float h, int c1, int c2, int axis ) {
    noFill();
    if (axis == Y_AXIS) {
      for (int i = y; i <= y+h; i++) {
        float inter = map(i, y, y+h, 0, 1);
        int c = lerpColor(c1, c2, inter);
        stroke(c);
        strokeWeight(1);
        line(x-685, i-10, x+ w+ 30, i-10);
      }
    } else if (axis == X_AXIS) {
      for (int i = x; i <= x+w; i++) {
        float inter = map(i, x, x+w, 0, 1);
        int c = lerpColor(c1, c2, inter);
        stroke(c);
        strokeWeight(1);
        line(i, y, i, y+h);
      }
    }
  }
  /**
   * Draws the title at the translated centre; with succ at 0 between beats the x offset is 0, and
   * CENTER alignment keeps the text centred.
   */
  public void textout() {

    for (int i =0; i < in.bufferSize() - 1; i++) 
    {    

      float sound = in.left.get(i);
    }
    textFont(f, sz*1.f);
    fill(LFO2*1.4f+(succ*zucc)+(cc[1]+LFO3),   LFO3*(succ*zucc) ,LFO2);
    text("Constructure", 0+(succ*zucc+(LFO3*succ)), SCREEN_HEIGHT/100 +30+(succ*zucc));
  }

  public void draw() {
     float sound = 0;
    for (int i =0; i < in.bufferSize() - 1; i++) 
    {    

      // Sums the left-channel samples into one signed level that x later eases toward.
      sound = (sound + in.left.get(i));
    }
   
    
    // A fresh random factor each frame, so succ*zucc jitters the title only while succ is
    // non-zero.
    zucc = (random(-100, 100));
   
    println("xes", xes);
    // cc[1], the KeyStep's mod strip, overwrites the bgb knob value every frame. With cc in 0..1,
    // bgb runs from 360 down to 150.
    bgb =  360.f-(cc[1] )*210;
    
    background(bgr, bgg, bgb);
    fft.forward(in.mix);



    strokeWeight(1); 
     stroke(30.f + (100.f*sin(x) ), 47.f + (100.f*atan(x)), x*20.f, 26);
    pushMatrix();
    translate(SCREEN_WIDTH/2, SCREEN_HEIGHT/2); 
    fftLog.forward(in.mix);

    textout();


    setGradient(50, 90, 540, 80, c1, c2, Y_AXIS);
    setGradient(50, 190, 540, 80, c2, c1, X_AXIS);

    beat.detect(in.mix);
    float intensity =map(xes, 20.f, 80.f, 60, 255.f);

    // a beat kicks xes and succ up, then they decay quickly
    if (beat.isOnset()) { 
     
        xes=(100);
     
    }
     // Trace: an onset sets 100, times 0.2 gives 20, which survives the check; next frame 20
     // becomes 4 and is reset to 1, and (int)(1*0.2) is 0, so xes rests at 1.
     xes = (int)( (xes)  *0.2f);
    if (xes < 20) {    
 
         xes=1;
  
    }
    if (beat.isOnset()) {    
 
         succ = 1.68f;
   
    }
     // An onset gives 1.68*0.25 = 0.42 while xes is still 20; on the next frame xes drops below
     // 20, so succ is non-zero only on the onset frame.
     succ = (succ  *0.25f);
    if (xes < 20) {    
 
         succ =0 ;
  
    }


    LFO = LFO + dLFO;

    // Reversing the step once a bound is crossed makes LFO bounce between about -800 and 100; LFO2
    // and LFO3 do the same between 0 and 225.
    if (LFO <= -800 ||LFO >= 100  ) {
      dLFO = -dLFO;
    } 




    LFO2 = LFO2 + dLFO2;

    if (LFO2 <= 0 ||LFO2 >= 225  ) {
      dLFO2 = -dLFO2;
    } 
    LFO3 = LFO3 + dLFO3;

    if (LFO3 <= 0 ||LFO3 >= 225  ) {
      dLFO3 = -dLFO3;
    } 
    space = LFO;

    for (int i =0; i < 29; ++i) 
    {    
      float amplitude = fftLog.getAvg(i);


      float targetY = amplitude;
      // y is one value shared by all bands, so each band eases from the previous band's y rather
      // than from its own history.
      float dy = targetY - y;
      y += dy * easing;


      // Below the threshold the radius follows the eased level: dv 1, x 0.1 and height 1080 give
      // 0.1*540 = 54; louder bands shrink by DECAY_RATE, clamped to 0..SCREEN_HEIGHT.
      if (y<audioThresh) {
        // update radius
        circles[i] = dv == 0 ? 0 : (x/dv)*(SCREEN_HEIGHT/2);
      } else {
        // update radius
        circles[i] = max(0, min(SCREEN_HEIGHT, circles[i]-DECAY_RATE));
      }
      float centerFrequency = fftLog.getAverageCenterFrequency(i);


      float averageWidth = fftLog.getAverageBandWidth(i);


      float lowFreq  = centerFrequency - averageWidth/2;
      float highFreq = centerFrequency + averageWidth/2;


      float targetX = sound;
      float dx = targetX - x;
      // x takes 29 easing steps per frame, one per band, so it tracks the sample sum faster than
      // 5% per frame.
      x += dx * easing;


      int lowBound = fftLog.freqToIndex(lowFreq);


      int hiBound = fftLog.freqToIndex(highFreq);

      float eRadius =0;

      for (int x = 0; x < fft.specSize(); x++)
      {
        eRadius = fft.getBand(x) *4;
      }

      pushStyle();

      stroke(10.0f *(x+ xes*2),0+(xes*6) +LFO2/10,100+x*40 + (xes*4),y*50 );
      // The map is inverted: y of 10 gives STROKE_MIN, y of 1 gives STROKE_MAX, and xes/10 is
      // integer division, adding 2 when xes is 20.
      strokeWeight(map(y,10.0f,1.0f,STROKE_MIN,STROKE_MAX+(xes/10)));

      // With ellipseMode RADIUS, circles[i] is the radius; the eight copies sit mirrored about the
      // centre and move outward or inward with space.
      ellipse(350+space, 250+(space/3.14f), circles[i], circles[i]);
          ellipse(-350-space, 250+(space/3.14f), circles[i], circles[i]);
      ellipse(0, -300-(space/1.5f), circles[i], circles[i]);

      ellipse(600+space, 100, circles[i], circles[i]);
    

      ellipse(-600-space, 100,  circles[i], circles[i]);
 
      ellipse(0, 300+(space/1.5f), circles[i], circles[i]);

      ellipse(-350-space, -250-space/3.14f, circles[i], circles[i]);
 
      ellipse(350+space, -250-space/3.14f,  circles[i], circles[i]);

      noFill();

      popStyle();
    }

    popMatrix();
  }




  public void controllerChange(int channel, int number, int value) {

    // Receive a controllerChange
    println(number);


    // The MIDI library calls this by name; a value of 64 maps to about 0.504.
    cc[number] = map( value, 0.f, 127.f, 0, 1.0f);
  }

  public void settings() {
    // Sizing from displayWidth must happen in settings, before the P3D window exists.
    size(displayWidth, displayHeight, P3D);
  }
  //------------------------------------------------------------------------------------------------------ main
  public static void main(String[] passedArgs) {
    // Present mode fills the screen; any passed arguments are appended after the sketch name.
    String[] appletArgs = new String[] { "--present", "--window-color=#CB1919", "--stop-color=#139336", "r_e_n_g_s__Constructure" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
