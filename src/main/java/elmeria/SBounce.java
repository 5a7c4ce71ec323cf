/*
 * Animates a ball that bounces inside a fixed 150x110 surface. preanimate moves the ball by (dx,
 * dy), reverses a component whose edge would leave the box, and schedules the next frame after
 * 0.5. dopaint draws it as a shadow, the ball and a highlight.
 */
package elmeria;

import java.awt.Color;
import java.awt.Graphics2D;

public class SBounce extends Surface{

  static final int WIDTH=150;
  static final int HEIGHT=110;
  static final int BALLSIZE=7;
  static final int BALLSPEED=3;

  /** Current position of ball. */
  int xb=75, yb=55;

  /** Inter-frame ball movement.*/
  int dx=BALLSPEED, dy=BALLSPEED;

  public SBounce(JElmeriaWorkspace parent, int x, int y) {
    super(parent, x, y, WIDTH, HEIGHT, false, MOVE_ALL, true, true);
  }

  public void preanimate() {
    xb+=dx;
    yb+=dy;

    // On a hit the direction flips and the ball is moved back by one step: xb 144 with dx 3
    // becomes 147, and 147+7 > 150, so dx becomes -3 and xb returns to 144.
    if (xb+BALLSIZE>WIDTH) {
      dx*=-1;
      xb+=dx;
    } else if (xb-BALLSIZE<0) {
      dx*=-1;
      xb+=dx;
    }

    if (yb+BALLSIZE>HEIGHT) {
      dy*=-1;
      yb+=dy;
    } else if (yb-BALLSIZE<0) {
      dy*=-1;
      yb+=dy;
    }
    animateNext(0.5);
  }

  public void dopaint(Graphics2D g) {
    g.setColor(new Color(0.9f,0.9f,0.9f));
    // Pale disc offset by 2 px, drawn first so it sits behind the ball as a shadow.
    g.fillOval(xb-BALLSIZE+2,yb-BALLSIZE+2,BALLSIZE*2,BALLSIZE*2);

    g.setColor(new Color(0.0f,0.9f,0));
    g.fillOval(xb-BALLSIZE,yb-BALLSIZE,BALLSIZE*2,BALLSIZE*2);

    g.setColor(new Color(0.4f,1.0f,0.4f));
    g.fillOval(xb-BALLSIZE+2,yb-BALLSIZE+2,BALLSIZE,BALLSIZE);
  }

}
