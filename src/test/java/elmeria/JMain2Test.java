/*
 * Tests the widgets mirror opened by JMain2. start takes the workspace's second original surface
 * as the mirror and records the bounds of its toggle button and plain button inside the mirrored
 * frame. One test checks that the workspace paints the toggle exactly as the screen shows it, both
 * before and after a click. The other switches the mirror to mode 2, covers it, clicks the toggle
 * and checks that diffColor marks the toggle but not the button.
 */
package elmeria;

import static elmeria.Gui.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The widgets mirror, started as JMain2 starts it. */
public class JMain2Test {
	JMain2 main;
	JElmeriaWorkspace wk;
	SWidgets mirror;
	JToggleButton toggleButton;
	Rectangle toggle, button;

	@Before public void start() throws Exception {
		// MouseEvent's class is loaded before the window opens: its first load on the event thread can deadlock with the toolkit thread
		Class.forName("java.awt.event.MouseEvent");
		main = new JMain2();
		wk = workspace(main);
		mirror = (SWidgets) wk.original_surfaces.get(1);
		for (Component c : mirror.frame.getComponents()) {
			// The exact-class check skips JToggleButton subclasses such as check boxes and radio
			// buttons.
			if (c.getClass() == JToggleButton.class) toggleButton = (JToggleButton) c;
			// If the frame holds several JButtons, the last one's bounds are kept.
			if (c instanceof JButton) button = c.getBounds();
		}
		toggle = toggleButton.getBounds();
	}

	@After public void stop() throws Exception {
		onEdt(() -> {
			// The mirrored frame lives in a window of its own, so that window is disposed along
			// with JMain2.
			SwingUtilities.getWindowAncestor(mirror.frame).dispose();
			main.dispose();
		});
	}

	/** The toggle button as the mirror surface paints it, and as the screen shows it. */
	int[][] toggleShown() throws Exception {
		BufferedImage img = painted(wk);
		// The toggle's bounds are converted out of the mirrored frame's coordinates before the
		// capture.
		Rectangle screen = SwingUtilities.convertRectangle(mirror.frame, toggle, null);
		BufferedImage shot = new Robot().createScreenCapture(screen);
		// Row 0 comes from the workspace painting, offset by the mirror surface's position plus
		// the toggle's offset. Row 1 comes from the capture. Both are row-major with a scan width
		// of toggle.width.
		return new int[][] {
			img.getRGB(mirror.x + toggle.x, mirror.y + toggle.y, toggle.width, toggle.height, null, 0, toggle.width),
			shot.getRGB(0, 0, toggle.width, toggle.height, null, 0, toggle.width)};
	}

	@Test public void surfaceShowsALiveCaptureOfTheWidgets() throws Exception {
		// Gives the mirror time to refresh its capture before the two images are compared.
		Thread.sleep(1000);
		int[][] before = toggleShown();
		assertArrayEquals(before[1], before[0]);
		onEdt(() -> toggleButton.doClick());
		Thread.sleep(1000);
		int[][] after = toggleShown();
		assertArrayEquals(after[1], after[0]);
		// The click must change the painted toggle, so the equality checks above cannot pass on an
		// image that never changes.
		assertFalse(java.util.Arrays.equals(before[0], after[0]));
	}

	@Test public void differenceBlendingMarksWhatChangedUnderACover() throws Exception {
		click(wk, 56, 40);
		assertEquals(2, mirror.renderingMode);
		// Presses at (400,300) and drags by (-200,-130), moving what lies there over the mirror so
		// that its later changes are buffered.
		drag(wk, MouseEvent.BUTTON1, 400, 300, 200, 170);
		ReplayArea buffer = (ReplayArea) mirror.buffers.get(0);
		onEdt(() -> toggleButton.doClick());
		waitFor(() -> buffer.superimpose >= 4);
		BufferedArea.Snapshot snap = (BufferedArea.Snapshot) buffer.snapshots.get(0);
		// Several frames have passed, yet mode 2 keeps a single snapshot.
		assertEquals(1, buffer.snapshots.size());
		assertTrue(marked(snap, toggle));
		assertFalse(marked(snap, button));
	}

	/**
	 * Converts frame coordinates to snapshot coordinates by subtracting the snapshot's origin, and
	 * returns at the first diffColor pixel.
	 */
	boolean marked(BufferedArea.Snapshot snap, Rectangle r) {
		for (int x = r.x; x < r.x + r.width; x++)
			for (int y = r.y; y < r.y + r.height; y++)
				if (snap.getRGB(x - snap.x, y - snap.y) == DiffComposite.diffColor.getRGB()) return true;
		return false;
	}
}
