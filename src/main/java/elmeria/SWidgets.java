/*
 * Mirrors a live widget panel by capturing its on-screen area with a Robot and drawing that image
 * onto the surface.
 */
package elmeria;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;

import javax.swing.SwingUtilities;

public class SWidgets extends Surface
{
	static boolean autoRefresh = false;
	JWidgets frame;
	boolean needrepaint = true;
	Robot robot;
	Rectangle framebounds;

	public SWidgets (JElmeriaWorkspace parent, JWidgets widgets, int x, int y)
	{
		super (parent, x, y, widgets.getWidth()+1, widgets.getHeight()+1, false, MOVE_ALL, true, true);
		frame = widgets;
		try
		{
			robot = new Robot();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// screen coordinates of the widgets, used for the screen capture
		framebounds = SwingUtilities.convertRectangle (frame, frame.getBounds(), null);
	}

	void dopaint (Graphics2D g)
	{
		g.setColor (frame.getBackground());
		// The background fill covers the one extra pixel row and column that the surface has
		// beyond the captured area.
		g.fillRect (0, 0, width, height);
		Image im = robot.createScreenCapture (framebounds);
		g.drawImage (im, 0, 0, null);
	}

	public void refresh()
	{
		// Returns early while a repaint is already pending, so rapid calls queue at most one, and
		// preanimate clears the flag.
		if (autoRefresh || needrepaint) return;
		needrepaint = true;
		animateNext (0.1);
	}

	public void preanimate ()
	{
		// With autoRefresh on, every call re-arms itself with 0.2, so it keeps recapturing.
		if (autoRefresh)
			animateNext (0.2);
		else
			needrepaint = false;
	}
}
