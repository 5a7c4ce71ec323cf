/*
 * Shows six plain tiles on a fixed 3 by 3 grid of 30 px cells with 10 px gaps. One tile at a time
 * slides to a random empty cell and then rests for a random pause, using fixed sizes and
 * Math.random. xs and ys hold each tile's pixel corner, preanimate moves the tile a tenth of the
 * way per call, and dopaint draws the resulting positions.
 */
package elmeria;

import java.awt.Color;
import java.awt.Graphics2D;

public class SMove extends Surface
{
	final static int SQUARESX = 3;
	final static int SQUARESY = 3;
	final static double SQUARESRATIO = 0.7;
	final static int SQUARESIZE = 30;
	final static int SQUAREPAD = 10;
	final static int ANIMSTEPS = 10;
	final static Color INSIDECOLOR = new Color (0.7f, 0.7f, 1f);
	final static Color SHADOWCOLOR = new Color (0, 0 , 0, 0.1f);
	/**
	 * Three cells of 30 px plus four gaps of 10 px give 130 px.
	 */
	final static int WIDTH = SQUARESX * (SQUARESIZE+SQUAREPAD) + SQUAREPAD;
	final static int HEIGHT = SQUARESY * (SQUARESIZE+SQUAREPAD) + SQUAREPAD;
	final static int NSQUARES = (int)(SQUARESRATIO * SQUARESX * SQUARESY);

	int[] xs = new int[NSQUARES], ys = new int[NSQUARES];
	int movingsquare = -1;
	int xsrc, ysrc, xdest, ydest;
	double t = 0;

	public SMove (JElmeriaWorkspace parent, int x, int y)
	{
		super (parent, x, y, WIDTH, HEIGHT, false, MOVE_ALL, true, true);
		for (int i=0 ; i<NSQUARES ; i++)
		{
			int[] place = getFreePlace();
			xs[i] = place[0];
			ys[i] = place[1];
		}
	}

	int[] getFreePlace ()
	{
		int x0=0, y0=0;
		boolean free = false;
		while (!free)
		{
			x0 = SQUAREPAD + (SQUARESIZE+SQUAREPAD) * (int)(Math.random() * SQUARESX);
			y0 = SQUAREPAD + (SQUARESIZE+SQUAREPAD) * (int)(Math.random() * SQUARESY);
			free = !hassquare (x0, y0);
		}
		return new int[] {x0, y0};
	}

	boolean hassquare (int x, int y)
	{
		for (int i=0 ; i<NSQUARES ; i++)
			if (xs[i] == x && ys[i] == y)
				return true;
		return false;
	}

	public void preanimate ()
	{
		// a finished move is followed by a random pause
		if (movingsquare > -1 && t == 1)
		{
			movingsquare = -1;
			animateNext (Math.random() * 10);
			return;
		}
		if (movingsquare == -1)
		{
			movingsquare = (int)(Math.random() * NSQUARES);
			// The chosen tile still occupies its source cell here, so the destination found always
			// differs from it.
			int[] place = getFreePlace();
			xsrc = xs[movingsquare];   ysrc  = ys[movingsquare];
			xdest = place[0];  ydest = place[1];
			t = 0;
		}
		t += 0.1;
		// Ten additions of 0.1 in double sum to just under 1, so this clamp is what lets the t ==
		// 1 test above succeed and leaves the tile exactly on its destination.
		if (t > 1.0) t = 1.0;
		xs[movingsquare] = (int)(xsrc + (xdest - xsrc) * t);
		ys[movingsquare] = (int)(ysrc + (ydest - ysrc) * t);
		animateNext (0.5);
	}

	public void dopaint (Graphics2D g)
	{
		for (int i=0 ; i < NSQUARES ; i++)
		{
			if (i != movingsquare)
			{
				g.setColor (INSIDECOLOR);
				g.fillRect (xs[i], ys[i], SQUARESIZE, SQUARESIZE);
				g.setColor (Color.black);
				g.drawRect (xs[i], ys[i], SQUARESIZE, SQUARESIZE);
			}
		}
		// The moving tile is drawn last, over a shadow offset by 4 px, so it lies on top of the
		// others.
		if (movingsquare > -1)
		{
			g.setColor (SHADOWCOLOR);
			g.fillRect (xs[movingsquare]+4, ys[movingsquare]+4, SQUARESIZE, SQUARESIZE);
			g.setColor (INSIDECOLOR);
			g.fillRect (xs[movingsquare], ys[movingsquare], SQUARESIZE, SQUARESIZE);
			g.setColor (Color.black);
			g.drawRect (xs[movingsquare], ys[movingsquare], SQUARESIZE, SQUARESIZE);
		}
	}
}
