/*
 * Animates a grid of numbered tiles in which one tile at a time slides to a random empty cell and
 * then rests for a random pause. The constructor sizes the cells from the surface width and puts
 * every tile on its own random cell. xs and ys hold each tile's top-left pixel corner and are
 * shared by placement, animation and painting. Each preanimate call advances the current slide one
 * step and re-arms itself through animateNext, and dopaint draws whatever positions the last step
 * left.
 */
package elmeria;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

public class SGameSource extends Surface
{
	final static double PADRATIO = 0.2;
	final static Color INSIDECOLOR = new Color (0.8f, 0.85f, 1.0f);
	final static Color SHADOWCOLOR = new Color (0, 0 , 0, 0.1f);
	static int ANIMSTEPS = 15;
	static double ANIMRATE = 0.05;
	static double INBETWEENMAX = 8.0;

	int SQUARESX, SQUARESY, NSQUARES;
	double SQUARESRATIO;
	int[] xs, ys;
	String[] num;
	int movingsquare = -1;
	int xsrc, ysrc, xdest, ydest;
	int squaresize, squarepad;
	Font font;
	double t = 0;

	public SGameSource (JElmeriaWorkspace parent, int x, int y, int width, int height, int squaresx, int squaresy, double ratio, int moveMode, boolean canChangeMode, boolean canMin)
	{
		super (parent, x, y, width, height, false, moveMode, canChangeMode, canMin);
		SQUARESX = squaresx;
		SQUARESY = squaresy;
		SQUARESRATIO = ratio;
		// The result is truncated: a ratio of 0.7 on a 3 by 3 grid gives 6.3, so 6 tiles, which
		// leaves cells free to move into.
		NSQUARES = (int)(SQUARESRATIO * SQUARESX * SQUARESY);
		xs = new int[NSQUARES];
		ys = new int[NSQUARES];
		num = new String[NSQUARES];
		// The width holds SQUARESX tiles plus SQUARESX+1 gaps of PADRATIO tiles each. Width 400
		// with 4 columns gives 400/5 = 80 px tiles and 16 px gaps, so the cells start at 16, 112,
		// 208 and 304.
		squaresize = (int)(width / (SQUARESX + PADRATIO * (SQUARESX + 1)));
		squarepad = (int)(squaresize * PADRATIO);
		font = new Font ("Helvetica", Font.PLAIN, (int)(squaresize * 0.7));
		for (int i=0 ; i < NSQUARES ; i++)
		{
			int[] place = getFreePlace();
			xs[i] = place[0];
			ys[i] = place[1];
			num[i] = String.valueOf (i);
		}
	}

	public void mixup (int iterations)
	{
		for (int i=0 ; i < iterations ; i++)
		{
			int move = (int)(JGame.random.nextFloat() * NSQUARES);
			int[] place = getFreePlace();
			xs[move] = place[0];
			ys[move] = place[1];
		}
	}

	int[] getFreePlace ()
	{
		int x0=0, y0=0;
		boolean free = false;
		while (!free)
		{
			x0 = squarepad + (squaresize+squarepad) * (int)(JGame.random.nextFloat() * SQUARESX);
			y0 = squarepad + (squaresize+squarepad) * (int)(JGame.random.nextFloat() * SQUARESY);
			free = !hassquare (x0, y0);
		}
		return new int[] {x0, y0};
	}

	/**
	 * Rounds a pixel position to the nearest cell and clamps it into the grid. With a 16 px pad
	 * and a 96 px pitch, x=150 gives 134/96≈1.4, so column 1, while x=500 clamps to column 3.
	 */
	int[] toIJ (int x, int y)
	{
		int i = Math.round ((float)(x - squarepad) / (squaresize + squarepad));
		int j = Math.round ((float)(y - squarepad) / (squaresize + squarepad));
		if (i < 0) i = 0;
		if (i > SQUARESX-1) i = SQUARESX-1;
		if (j < 0) j = 0;
		if (j > SQUARESY-1) j = SQUARESY-1;
		return new int[] {i, j};
	}

	int[] toXY (int i, int j)
	{
		int x = squarepad + (squaresize+squarepad) * i;
		int y = squarepad + (squaresize+squarepad) * j;
		return new int[] {x, y};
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
			animateNext (JGame.random.nextFloat() * INBETWEENMAX);
			return;
		}
		if (movingsquare == -1)
		{
			movingsquare = (int)(JGame.random.nextFloat() * NSQUARES);
			// The chosen tile still sits on its source cell here, so that cell counts as taken and
			// the destination always differs from it.
			int[] place = getFreePlace();
			xsrc = xs[movingsquare];   ysrc  = ys[movingsquare];
			xdest = place[0];  ydest = place[1];
			t = 0;
		}
		t += 1.0/ANIMSTEPS;
		// The clamp makes t land exactly on 1 even when the summed 1/15 steps fall just short,
		// which the t == 1 test relies on. At 1 the tile sits exactly on xdest, ydest.
		if (t > 1.0) t = 1.0;
		xs[movingsquare] = (int)(xsrc + (xdest - xsrc) * t);
		ys[movingsquare] = (int)(ysrc + (ydest - ysrc) * t);
		animateNext (ANIMRATE);
	}

	public void dopaint (Graphics2D g)
	{
		if (g == null) return;
		for (int i=0 ; i < NSQUARES ; i++)
			if (i != movingsquare)
				drawsquare (g, xs[i], ys[i], squaresize, font, num[i], false);
		if (movingsquare > -1)
			drawsquare (g, xs[movingsquare], ys[movingsquare], squaresize, font, num[movingsquare], true);
	}

	public static void drawsquare (Graphics2D g, int xs, int ys, int size, Font font, String num, boolean shadow)
	{
		if (shadow)
		{
			g.setColor (SHADOWCOLOR);
			g.fillRect (xs+4, ys+4, size, size);
		}
		g.setColor (INSIDECOLOR);
		g.fillRect (xs, ys, size, size);
		g.setColor (Color.black);
		g.drawRect (xs, ys, size, size);
		g.setFont (font);
		int yoffset = (int)(size*0.75);
		// At size 80, single-character labels are inset 25 px and longer ones 7 px.
		int xoffset = (int)(num.length() < 2 ? size*0.32 : size*0.09);
		g.drawString (num, xs+xoffset, ys+yoffset);
		g.drawRect (xs, ys, size, size);
	}
}
