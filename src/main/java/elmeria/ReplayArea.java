/*
 * Replays a recorded sequence of snapshots inside one area of a surface, as a short visual effect
 * driven by a Swing timer that fires every 50 ms. show() starts the timer and counts the replay in
 * the static nplaying counter, and the first running replay notifies the workspace through
 * replayStart. Each tick repaints, advances the state in next(), and stops the timer once next()
 * reports no further frame. When the workspace is not CONTROLLABLE, a finished replay gives its
 * area back to the parent's normal area, and the last one calls replayEnd. paint() draws the
 * current snapshot, optionally cross-faded over a background, then a translucent tint whose
 * strength follows effectPower.
 */
package elmeria;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;

import javax.swing.Timer;

public class ReplayArea extends BufferedArea implements ActionListener{

   double currentsnapshot=0, currentbgsnapshot=0;
   float currentopacity=1.0f;
   double step;
   double effectPower=0;
   Surface parent;
   Timer timer;
   int renderingMode;
   static int nplaying=0;
   static double minReplayRatio = 1.0;

   /**
    * 101 tints that share one colour and rise in alpha (i/500), so index 100 is alpha 0.2 and
    * index 0 is fully transparent; paint picks one with effectPower*100.
    */
   static final java.awt.Color[] effectColors = new java.awt.Color[101];
   static {
     for (int i=0; i<101; i++)
        effectColors[i] = new java.awt.Color(0.6f, 0.4f, 0.2f, i/500.0f);
   }
   static final java.awt.Color bufferingColor=effectColors[100];


   public ReplayArea(Surface parent, Area area, int renderingMode) {
      super(area, renderingMode);
      this.parent = parent;
      this.renderingMode = renderingMode;
      timer = new Timer(50, this);
   }

  public static double getMinReplayRatio() {
     return minReplayRatio;
  }

  public static boolean isPlaying(){
    if (nplaying>0) return true;
    return false;
  }

  public static java.awt.Color getColorForReplayRatio(double rt){
     // rt must lie in 0..1 so the index stays within 0..100; for example rt 0.75 gives index 25.
     return effectColors[(int)((1-rt)*100)];
  }

  public static void setAllReplayRatio(double ratio) {
  }

  public void show() {
    super.show();
    // The replay covers the snapshots in about 20 steps, e.g. 40 snapshots give step 3.
    step = snapshots.size()/20.0 + 1;
    effectPower=1.0;
    nplaying++;
    if (nplaying==1)
       parent.parent.replayStart();
    timer.start();
    JElmeriaWorkspace.allplaying.add(this);
  }

  public void paint(Graphics2D g) {
    // Clamped here because next() can push opacity and effectPower below zero on the final tick.
    if (currentopacity<=0) currentopacity=0;
    if (effectPower<0) effectPower=0;

    if (snapshots.size()==0){
        return;
    }

    // next() may overshoot the last index in mode 1, so both indices are clamped before they are
    // used with elementAt.
    if (snapshots.size()-1<currentsnapshot)
        currentsnapshot=snapshots.size()-1;
    if (snapshots.size()-1<currentbgsnapshot)
        currentbgsnapshot=snapshots.size()-1;

    Shape oldclip = g.getClip();
    Composite comp = g.getComposite();
    g.clip(area);

    if (currentopacity<1) {
      // A background index of -1 (set by mode 2) means the parent's live buffered painting shows
      // through the fading snapshot.
      if (currentbgsnapshot==-1) {
         parent.dopaint_buffered(g);
      } else {
         ((Snapshot)snapshots.elementAt((int)currentbgsnapshot)).paint(g);
      }
      g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, currentopacity));
    }

    ((Snapshot)snapshots.elementAt((int)currentsnapshot)).paint(g);

    if (currentopacity<1)
      g.setComposite(comp);

    // effectPower must stay at or below 1.0 to index effectColors; while the area is not yet
    // showing it gets the strongest tint.
    if (showing)
      g.setColor(effectColors[(int)(effectPower*100)]);
    else
      g.setColor(bufferingColor);

    g.fill(area);
    g.setClip(oldclip);
  }

  /**
   * Advances one frame and returns whether another frame is still to come. Mode 1 walks forward
   * through the snapshots: with 40 snapshots, step 3 and SLOW_DOWN 1 it shows 0, 3, 6 … 39, then
   * 42 exceeds 39 and it ends. A single snapshot instead fades the tint by 0.2 per tick.
   */
  public boolean next() {
    if (renderingMode==1) {
      if (snapshots.size()==1) { // last rendering step
         effectPower-=0.2*JElmeriaWorkspace.SLOW_DOWN;
         if (effectPower>=0) {
            return true;
         } else {
            return false;
         }
      }
      effectPower=1.0-(currentsnapshot/(float)snapshots.size());
      step = snapshots.size()/20.0 + 1;
      currentsnapshot += step*JElmeriaWorkspace.SLOW_DOWN;
      if (snapshots.size()-1>=currentsnapshot) {
         return true;
      } else {
        return false;
      }
    } else if (renderingMode==2) {
      // Mode 2 fades the snapshot out over the parent's painting, 0.2 opacity per tick, with the
      // tint following opacity.
      currentbgsnapshot = -1;
      currentopacity-=0.2*JElmeriaWorkspace.SLOW_DOWN;
      effectPower=currentopacity;
      if (currentopacity>0) {
         return true;
      } else {
        return false;
      }
    } else if (renderingMode==3) {
      // Mode 3 first cross-fades snapshot 0 over snapshot 1 at 0.3 per tick, then switches to mode
      // 1 starting at snapshot 1.
      currentsnapshot=0;
      currentbgsnapshot=1;
      currentopacity-=0.3*JElmeriaWorkspace.SLOW_DOWN;
      effectPower=1.0;
      if (currentopacity<0) {
         currentsnapshot=1;
         currentopacity=1.0f;
         renderingMode = 1;
         if (snapshots.size()-1>=currentsnapshot) {
            return true;
         } else {
            return false;
         }
      } else {
        return true;
      }
    }

    return false;
  }

  /**
   * Maps pos in 0..1 to a snapshot index, e.g. 21 snapshots and pos 0.5 give index 10. Other modes
   * only repaint.
   */
  public void setAdvancement(double pos) {
    if (renderingMode==1) {
      effectPower=1.0-pos;
      currentsnapshot = (snapshots.size()-1)*pos;
    } else if (renderingMode==2) {
      effectPower=1.0-pos;
      currentsnapshot = (snapshots.size()-1)*pos;
      currentbgsnapshot = -1;
      currentopacity = (float)(1-pos);
    }
    parent.repaint(bounds);
    parent.parent.repaintCursor();
  }

  public void actionPerformed(ActionEvent event) {
      parent.repaint(bounds);
      parent.parent.repaintCursor();
      // Tracks the smallest 1-effectPower seen over all running replays; it is reset to 0 when the
      // last replay ends.
      if (1-effectPower<minReplayRatio)
          minReplayRatio = 1-effectPower;
      if (!next()) {
          timer.stop();
          // When CONTROLLABLE, a finished replay keeps its buffer and its nplaying count, so
          // setAdvancement can still move it.
          if (!JElmeriaWorkspace.CONTROLLABLE) {
              parent.buffers.remove(this);
              JElmeriaWorkspace.allplaying.remove(this);
              parent.normalArea.add(area);
              nplaying--;
              if (nplaying==0) {
                  minReplayRatio = 0.0;
                  parent.parent.replayEnd();
              }
          }
      }
  }

  /**
   * The copy starts with fresh playback state; only the snapshot buffers are transferred by
   * copybuffers.
   */
  public BufferedArea copy(Area newarea) {
     BufferedArea clone = new ReplayArea(parent, newarea, renderingMode);
     copybuffers(clone);
     return clone;
  }

}
