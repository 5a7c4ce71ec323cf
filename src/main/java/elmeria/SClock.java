/*
 * Draws an analog clock from the surface's time value, refreshed once per animation frame of 1.0.
 * Pressing inside the dial switches the workspace to turbo and repaints, and the dial is then
 * filled with a pale colour. Releasing anywhere switches turbo off again.
 */
package elmeria;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

public class SClock extends Surface{

  static final int RADIUS=35;
  static final int MARGIN=10;
  static final double HHANDLENGTH=0.4;
  static final double MHANDLENGTH=0.7;
  static final double SHANDLENGTH=0.7;
  static final int WIDTH=90;
  static final int HEIGHT=90;
  static final int CX=45;
  static final int CY=45;
  static final Color turboColor=new Color(0.9f, 1.0f, 0.9f);

  Shape clockshape = new Ellipse2D.Float(MARGIN, MARGIN, RADIUS*2, RADIUS*2);

  public SClock(JElmeriaWorkspace parent, int x, int y) {
      super(parent, x, y, WIDTH, HEIGHT, false, MOVE_ALL, false, false);
      alwaysontop = false;
  }

  public void preanimate() {
      animateNext(1.0);
  }

  public void dopaint(Graphics2D g) {
    if (parent.turbo) {
      g.setColor(turboColor);
      g.fill(clockshape);
    }

    g.setStroke(new BasicStroke(3.0f));
    g.setColor(Color.black);
    g.draw(clockshape);

    // Splits seconds (time plus 1000) into fractional hours, minutes and seconds. Time 0 gives
    // 1000 s: hour 0.28, then 1000/60 = 16.67 min, and subtracting 960 leaves 40 s. Hours are not
    // reduced modulo 12 because the angle wraps anyway.
    double time0=time+1000;
    double hour=time0/3600.0;
    time0-=(int)hour*3600;
    double minute=time0/60.0;
    time0-=(int)minute*60;
    double second=time0;

    // Subtracting π/2 puts zero at the top, and because AWT's y axis points down, growing angles
    // turn clockwise.
    double hourangle = (hour/12)*2*Math.PI - (Math.PI/2);
    double minuteangle = (minute/60)*2*Math.PI - (Math.PI/2);
    double secondangle = (second/60)*2*Math.PI - (Math.PI/2);

    g.drawLine(CX,CY,
               (int)(CX+Math.cos(hourangle)*RADIUS*HHANDLENGTH),
               (int)(CY+Math.sin(hourangle)*RADIUS*HHANDLENGTH));

    g.drawLine(CX,CY,
               (int)(CX+Math.cos(minuteangle)*RADIUS*MHANDLENGTH),
               (int)(CY+Math.sin(minuteangle)*RADIUS*MHANDLENGTH));

    g.setStroke(new BasicStroke(1.0f));
    g.drawLine(CX,CY,
               (int)(CX+Math.cos(secondangle)*RADIUS*SHANDLENGTH),
               (int)(CY+Math.sin(secondangle)*RADIUS*SHANDLENGTH));
  }

  boolean press(int px, int py, boolean modifier) {
    // clockshape is in surface-local coordinates, so the press point is shifted by the surface
    // origin.
    if (clockshape.contains(px-x, py-y))  {
      repaint();
      parent.setTurbo(true);
    }

    return super.press(px, py, modifier);
  }

    /**
     * Clears turbo on every release, even when the press started outside the dial.
     */
    void release() {
      parent.setTurbo(false);
      repaint();
      super.release();
    }

}
