/*
 * Plays a set of still frames as a loop. It flips between the first two frames and now and then
 * runs backwards through all frames before resuming the flip.
 */
package elmeria;

import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.ImageIcon;

public class SVideo extends Surface
{
	final static int[] imagenumbers = new int[]{ 1, 2, 3, 5, 8, 11, 27, 28, 29, 30, 31, 32, 33, 34, 35 };
	final static int NB = imagenumbers.length;
	final static Image[] images = new Image[NB];
	final static int WIDTH, HEIGHT;
	int image = 0;
	// direction of a run through all frames, 0 while alternating between the first two
	int passing = 0;

	static
	{
		for (int i=0 ; i<NB ; i++)
		{
			// Numbers below 10 gain a leading zero, so frame 5 loads images/05.jpg.
			String num = ((imagenumbers[i] < 10) ? "0" : "")+imagenumbers[i];
			String file = "images/"+num+".jpg";
			images[i] = new ImageIcon (SVideo.class.getResource (file)).getImage();
		}
		WIDTH = images[0].getWidth(null);
		HEIGHT = images[0].getHeight(null);
	}

	public SVideo (JElmeriaWorkspace parent, int x, int y)
	{
		super (parent, x, y, WIDTH, HEIGHT, false, MOVE_ALL, true, true);
	}

	public void preanimate ()
	{
		if (passing == 0)
		{
			image = (image + 1) % 2;
			passing = Math.random() < 0.2 ? - 1 : 0;
		}
		else
		{
			image = (image + passing) % NB;
			// Java's % keeps the sign, so stepping back from 0 gives -1, which becomes NB-1, the
			// last frame.
			if (image < 0) image += NB;
			if ((passing == 1 && image == NB-1) || (passing == -1 && image == 0))
				passing = 0;
		}
		animateNext (0.8);
	}

	public void dopaint (Graphics2D g)
	{
		g.drawImage (images[image], 0, 0, null);
	}
}
