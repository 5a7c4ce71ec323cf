/*
 * Destination board of a sliding-square puzzle that holds one or more zones, each a scaled copy of
 * an SGameSource's square positions. The surface converts mouse points to local coordinates and
 * hands them to the zones. A dragged square is clamped inside its zone, and on release it snaps to
 * the nearest grid cell, computed by the source's toIJ/toXY, if that cell is free. After each drop
 * the game is won when every square in every zone lies within 3 source pixels of the source's own
 * positions. A time bar shows what is left of one minute counted from JGame.time0, and running out
 * ends the game as lost.
 */
package elmeria;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Enumeration;
import java.util.Vector;

public class SGameDest extends Surface {
  
  static final Stroke stroke2 = new BasicStroke(2);
  static final Stroke stroke1 = new BasicStroke(1);
  static final Color TIMEBARCOLOR = new Color(0.7f, 0.9f, 0.7f);
  
  /**
   * Positions in xs/ys are in unscaled source pixels; screen position is pos*scale + offset.
   */
  class Zone {
    SGameSource gamesource;
    int xoffset;
    int yoffset;
    double scale;

    /** Current position (XS and YS are of same length). */
    int[] xs, ys;

    /** Displayed number */
    String[] num;
    
    /** Size of square in (integer) source pixels */
    int squaresize;

    /** Number of possible positions */
    int NSQUARES;

    Font font;
    
    int draggedsquare=-1;
    int x0,y0;

    Rectangle bounds;
    
    int xdest=-1;
    int ydest=-1;

    public Zone(SGameSource source, int x, int y, double s) {
      gamesource = source;
      xoffset = x;
      yoffset = y;
      scale = s;
      squaresize = source.squaresize;
      font = new Font("Helvetica", Font.PLAIN, (int)(squaresize*scale*0.7));

      // Local-pixel area of the zone: the scaled source size plus a 5 px margin, used for clamping
      // and repaint.
      bounds = new Rectangle(x, y, (int)(source.width*scale+5), (int)(source.height*scale+5));
      
      NSQUARES = source.NSQUARES;
      xs=new int[NSQUARES];
      ys=new int[NSQUARES];
      num=new String[NSQUARES];
      // Starts from the source's current layout, copied element by element so the zone moves its
      // own squares.
      for (int i=0; i<NSQUARES; i++) {
	xs[i] = source.xs[i];
	ys[i] = source.ys[i];
	num[i] = source.num[i];
      }
    }
    
    /**
     * Allows up to 3 source pixels of difference on each axis for every square.
     */
    boolean testWin() {
      for (int i=0; i<NSQUARES; i++) {
	if (Math.abs(xs[i]-gamesource.xs[i])>3 || Math.abs(ys[i]-gamesource.ys[i])>3) {
	  return false;
	}
      }
      return true;
    }

    boolean hassquare(int x, int y) {
      for (int i=0; i<NSQUARES; i++) {
	if (xs[i]==x && ys[i]==y) {
	  return true;
	}
      }
      return false;
    }
    
    void dopaint(Graphics2D g) {
      // xdest of -1 means there is no drop target to outline.
      if (xdest!=-1) {
	/* Draw a nice square to tell where the piece is going to be dropped */
	g.setColor(Color.black);
	g.setStroke(stroke2);
	g.drawRect((int)(xdest*scale+xoffset),(int)(ydest*scale+yoffset),
		   (int)(squaresize*scale*1.1),(int)(squaresize*scale*1.1));
	g.setStroke(stroke1);
      }
      for (int i=0; i<NSQUARES; i++) {
	if (i!=draggedsquare)
	  SGameSource.drawsquare(g, (int)(xs[i]*scale+xoffset), (int)(ys[i]*scale+yoffset),(int)(squaresize*scale),font,num[i],false);
      }
      // The dragged square is painted last so that it stays on top of the others.
      if (draggedsquare>-1)
	SGameSource.drawsquare(g, (int)(xs[draggedsquare]*scale+xoffset), (int)(ys[draggedsquare]*scale+yoffset),(int)(squaresize*scale),font,num[draggedsquare],true);
    }

    boolean press(int x, int y, boolean modifier) {
      for (int i=0; i<NSQUARES; i++) {
	// Hit test in screen pixels; the first matching square is taken, and x0/y0 store the grab
	// offset inside it.
	if (x>=xs[i]*scale+xoffset && x<=xs[i]*scale+xoffset+squaresize*scale &&
	    y>=ys[i]*scale+yoffset && y<=ys[i]*scale+yoffset+squaresize*scale) {
	  draggedsquare=i;
	  x0=x-(int)(xs[i]*scale+xoffset);
	  y0=y-(int)(ys[i]*scale+yoffset);
	  move(x,y);
	  return true;
	}
      }
      return false;
    }

    void move(int px, int py) {
      // Removing the grab offset keeps the square from jumping under the pointer; it is then
      // clamped so the whole square stays inside bounds minus the margin.
      px -= x0;
      py -= y0;

      if (px<bounds.x)
        px = bounds.x;
      else if (px+squaresize*scale>bounds.x+bounds.width-5)
        px = bounds.x+bounds.width-(int)(squaresize*scale)-5;
      
      if (py<bounds.y)
        py = bounds.y;
      else if (py+squaresize*scale>bounds.y+bounds.height-5)
        py = bounds.y+bounds.height-(int)(squaresize*scale)-5;
        
      if (draggedsquare>-1) {
	// Back to source pixels, e.g. scale 2, xoffset 10 and px 50 give 20.
	int x=(int)((px-xoffset)/scale);
	int y=(int)((py-yoffset)/scale);
	xs[draggedsquare]=x;
	ys[draggedsquare]=y;

	/* Add a nice square to tell where the piece is going to be dropped */
	int[] ij=gamesource.toIJ(x,y);
	int[] xy=gamesource.toXY(ij[0],ij[1]);

	// The target moves only onto a free cell; over an occupied cell the previous target stays.
	if (!hassquare(xy[0],xy[1])) {
	  xdest=xy[0];
	  ydest=xy[1];
	}
      }
    }
    
    /**
     * Without a target the square stays exactly where it was dragged.
     */
    void release() {
      if (xdest!=-1) {
	xs[draggedsquare]=xdest;
	ys[draggedsquare]=ydest;
	xdest=-1;
	ydest=-1;
      }
      draggedsquare=-1;
    }
  }

  Vector zones=new Vector();
  Zone draggedZone=null;
  
  public SGameDest(JElmeriaWorkspace parent, int x, int y, int width, int height) {
    super(parent, x, y, width, height, false, MOVE_BAR, false, true);
  }

  public void addZone(SGameSource source, int x, int y, double s) {
    Zone zone = new Zone(source,x,y,s);
    zones.add(zone);
  }
  
  public void dopaint(Graphics2D g) {
    /* Time bar */
    int w=100;
    g.setColor(Color.black);
    g.drawRect((width-w)/2,20,w,17);

    g.setColor(TIMEBARCOLOR);
    // Fraction of one minute left, e.g. 30 s elapsed gives 0.5 and a 49 px fill.
    double remaining = 1.0f-(System.currentTimeMillis()-JGame.time0)/1000.0f/60.0f;
    if (remaining>1) remaining=1;
    if (remaining<0) remaining=1;
    g.fillRect((width-w)/2+1,21,(int)((w)*remaining)-1,16);

    for (Enumeration e = zones.elements(); e.hasMoreElements(); ) {
      Zone z = (Zone)e.nextElement();
      z.dopaint(g);
    }
  }

  public boolean testWin() {
    for (Enumeration e = zones.elements(); e.hasMoreElements(); ) {
      Zone z = (Zone)e.nextElement();
      if (!z.testWin())
        return false;
    }
    return true;
  }

  public void preanimate() {
    double remaining = 1.0f-(System.currentTimeMillis()-JGame.time0)/1000.0f/60.0f;
    // time0 of 0 means the game has not started; otherwise passing 60 s stops it as lost.
    if (JGame.time0!=0 && remaining<0) {
      stopgame();
      JGame.finished(false);
    }
    
    animateNext(0.5);
  }
  
  boolean press(int px, int py, boolean modifier) {
    for (Enumeration e = zones.elements(); e.hasMoreElements(); ) {
      Zone z = (Zone)e.nextElement();
      // Every zone gets the press in local coordinates, and the last one to accept it becomes
      // draggedZone.
      if (z.press(px-x, py-y, modifier)) {
        draggedZone = z;
        repaint(z.bounds);
      }
    }

    return super.press(px, py, modifier);
  }

  void drag(int px, int py) {
    if (draggedZone!=null) {
      draggedZone.move(px-x,py-y);
      repaint(draggedZone.bounds);
    }
  }
  
  void release() {
    if (draggedZone!=null) {
      draggedZone.release();
      if (testWin()) {
	stopgame();
	JGame.finished(true);
      }
      repaint(draggedZone.bounds);
    }
    super.release();
  }

  /**
   * Stops this surface's timer and each source's, so no further animation frames run.
   */
  void stopgame() {
    timer.stop();
    for (Enumeration e = zones.elements(); e.hasMoreElements(); ) {
      Zone z = (Zone)e.nextElement();
      z.gamesource.timer.stop();
    }
  }

}
