package elmeria;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives the program's windows as a user would, on the event thread. */
class Gui {
	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Polls every 20 ms on the calling thread and fails with an AssertionError once 20 s have
	 * passed, so a condition that never holds ends the test instead of hanging it.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	static JElmeriaWorkspace workspace(JFrame frame) {
		return (JElmeriaWorkspace) frame.getContentPane().getComponent(0);
	}

	/** The whole workspace as it paints itself. */
	static BufferedImage painted(JElmeriaWorkspace wk) throws Exception {
		BufferedImage img = new BufferedImage(wk.width, wk.height, BufferedImage.TYPE_INT_RGB);
		onEdt(() -> {
			Graphics2D g = img.createGraphics();
			// The clip covers the whole workspace, so every surface is painted into the image.
			g.setClip(0, 0, wk.width, wk.height);
			wk.paint(g);
		});
		return img;
	}

	/** A press at the first point, a drag to each following one, a release at the last one. */
	static void drag(Component c, int button, int... xy) throws Exception {
		// xy holds x,y pairs and must have an even length of at least 2; an odd length reads past
		// the end.
		int n = xy.length;
		onEdt(() -> mouse(c, MouseEvent.MOUSE_PRESSED, button, xy[0], xy[1]));
		for (int i = 2; i < n; i += 2) {
			int j = i;
			onEdt(() -> mouse(c, MouseEvent.MOUSE_DRAGGED, button, xy[j], xy[j+1]));
		}
		// a release may open a modal dialog: it is not waited for
		SwingUtilities.invokeLater(() -> mouse(c, MouseEvent.MOUSE_RELEASED, button, xy[n-2], xy[n-1]));
		// This empty task runs after the release. If the release opened a modal dialog, the
		// dialog's own event loop runs it, so this returns while the dialog is still open.
		onEdt(() -> {});
	}

	static void mouse(Component c, int id, int button, int x, int y) {
		// The pressed button's down mask is set on press and drag. A release carries no mask, as
		// the button is then up. Any button other than BUTTON3 counts as BUTTON1.
		int mask = id == MouseEvent.MOUSE_RELEASED ? 0 : button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
		c.dispatchEvent(new MouseEvent(c, id, 0, mask, x, y, 1, false, button));
	}

	static void click(Component c, int x, int y) throws Exception {
		drag(c, MouseEvent.BUTTON1, x, y);
	}

	static void key(Component c, int id, int code) throws Exception {
		onEdt(() -> keyNow(c, id, code));
	}

	/** Hands a key to the component's listeners, as the focus owner gets it. */
	static void keyNow(Component c, int id, int code) {
		KeyEvent e = new KeyEvent(c, id, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
		// Any id other than KEY_PRESSED is handed to keyReleased.
		for (KeyListener l : c.getKeyListeners())
			if (id == KeyEvent.KEY_PRESSED) l.keyPressed(e); else l.keyReleased(e);
	}

	/** Waits for a JOptionPane dialog, presses its OK and returns its message. */
	static String closeDialog() throws Exception {
		JDialog[] found = new JDialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) found[0] = (JDialog) w;
			return found[0] != null;
		});
		JOptionPane pane = (JOptionPane) found[0].getContentPane().getComponent(0);
		// Only queued here: the wait below sees the dialog close.
		SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
		waitFor(() -> !found[0].isShowing());
		return String.valueOf(pane.getMessage());
	}
}
