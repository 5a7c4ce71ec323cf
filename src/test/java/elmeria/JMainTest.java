/*
 * Tests the Mnemonic Rendering demo window that JMain builds, whose workspace holds seven
 * surfaces. The tests drive it with synthetic mouse and key events through Gui and read fields of
 * the surfaces and the workspace. The layout file is deleted before and after each test, so every
 * JMain starts from its default placement. The static workspace scale is reset after each test
 * because it outlives the window. The tests cover animation, dragging and stacking, the title-bar
 * mode and minimize buttons, buffering and replay of covered changes, fast-forward, zoom, and
 * saving and loading the layout.
 */
package elmeria;

import static elmeria.Gui.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Mnemonic Rendering demo, started as JMain starts it. */
public class JMainTest {
	/**
	 * A relative path, so it resolves against the working directory; JMain reads it when it
	 * starts.
	 */
	static final File LAYOUT = new File("layout");
	JMain main;
	JElmeriaWorkspace wk;

	@Before public void start() throws Exception {
		// MouseEvent's class is loaded before the window opens: its first load on the event thread can deadlock with the toolkit thread
		Class.forName("java.awt.event.MouseEvent");
		LAYOUT.delete();
		main = new JMain();
		wk = workspace(main);
	}

	@After public void stop() throws Exception {
		onEdt(() -> main.dispose());
		// scale is static, so a test that zoomed would otherwise leave later tests at double
		// scale.
		JElmeriaWorkspace.scale = 1;
		LAYOUT.delete();
	}

	/** In the order JMain adds them: text, bounce, move, download, video, plain, clock. */
	Surface surface(int i) {
		// original_surfaces keeps the order in which surfaces were added, while surfaces is
		// reordered as surfaces come on top.
		return (Surface) wk.original_surfaces.get(i);
	}

	@Test public void startsSevenSurfacesThatAnimate() throws Exception {
		assertEquals(7, wk.surfaces.size());
		SText text = (SText) surface(0);
		SBounce bounce = (SBounce) surface(1);
		SMove move = (SMove) surface(2);
		SDownload download = (SDownload) surface(3);
		SVideo video = (SVideo) surface(4);
		SClock clock = (SClock) surface(6);
		String text0 = text.text;
		// Summing all percents lets any single download's progress count as a change.
		int xb = bounce.xb, downloaded = Arrays.stream(download.percents).sum();
		int[] xs = move.xs.clone(), ys = move.ys.clone();
		double time = clock.time;
		// image[0] is the last frame seen and image[1] counts frame changes; at least two changes
		// proves the video keeps advancing.
		int[] image = {video.image, 0};
		waitFor(() -> {
			if (video.image != image[0]) { image[0] = video.image; image[1]++; }
			return !text.text.equals(text0) && bounce.xb != xb && image[1] >= 2 && clock.time > time
				&& Arrays.stream(download.percents).sum() > downloaded
				&& !(Arrays.equals(xs, move.xs) && Arrays.equals(ys, move.ys));
		});
	}

	@Test public void pressedSurfaceMovesAndComesOnTop() throws Exception {
		Surface bounce = surface(1);
		// Moves are relative to the press, so dragging from (775,655) to (600,500) shifts bounce
		// by (-175,-155): x goes from 700 to 525 and y from 600 to 445.
		drag(wk, MouseEvent.BUTTON1, 775, 655, 700, 600, 600, 500);
		assertEquals(525, bounce.x);
		assertEquals(445, bounce.y);
		// The last element of surfaces is the topmost one.
		assertSame(bounce, wk.surfaces.lastElement());
		// two always-on-top surfaces side by side both stay above the surface that comes on top
		surface(3).alwaysontop = surface(4).alwaysontop = true;
		click(wk, 300, 500);
		// The clicked move surface rises to index 4, just below the two always-on-top surfaces at
		// 5 and 6.
		assertEquals(Arrays.asList(surface(2), surface(3), surface(4)), wk.surfaces.subList(4, 7));
	}

	@Test public void rightButtonDragUpdatesVisibilityWhileMoving() throws Exception {
		Surface text = surface(0);
		// (556,70) is the text surface's mode button; one click gives mode 2.
		click(wk, 556, 70);
		// Press and drag are sent with no release, so visibility must be recomputed while the move
		// is still under way.
		onEdt(() -> {
			mouse(wk, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 400, 300);
			mouse(wk, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON3, 690, 190);
		});
		int before = text.buffers.size();
		waitFor(() -> text.buffers.size() > before);
		// Release at the same point to end the drag.
		onEdt(() -> mouse(wk, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, 690, 190));
	}

	@Test public void minimizeButtonHidesAndRestoresTheBody() throws Exception {
		Surface text = surface(0);
		// (757,70) is the minimize button on the text surface's title bar.
		click(wk, 757, 70);
		assertFalse(text.visible);
		// With the body hidden, a point that was inside it picks no surface.
		assertNull(wk.pick(600, 200));
		click(wk, 757, 70);
		assertTrue(text.visible);
		assertSame(text, wk.pick(600, 200));
	}

	@Test public void modeButtonCyclesRenderingModesWithTheirTitles() throws Exception {
		Color persistence = new Color(0.85f, 1, 0.85f), flashback = new Color(1, 0.85f, 0.85f), combination = new Color(1, 1, 0.8f);
		// Each click on the mode button advances the mode 0→2→1→3→0; modes[i] holds the mode after
		// i+1 clicks. Mode 0 has no title colour.
		int[] modes = {2, 1, 3, 0};
		Color[] titles = {persistence, flashback, combination, null};
		for (int i = 0; i < 4; i++) {
			click(wk, 556, 70);
			assertEquals(modes[i], surface(0).renderingMode);
			for (Color c : new Color[] {persistence, flashback, combination})
				assertEquals(c == titles[i], barShows(c));
		}
	}

	/**
	 * Scans the text surface's title bar region, x 550–764 and y 62–79, for a pixel that exactly
	 * matches the colour.
	 */
	boolean barShows(Color c) throws Exception {
		BufferedImage img = painted(wk);
		for (int x = 550; x < 765; x++)
			for (int y = 62; y < 80; y++)
				if (img.getRGB(x, y) == c.getRGB()) return true;
		return false;
	}

	@Test public void coveredChangesAreBufferedAndReplayedOnceUncovered() throws Exception {
		Surface text = surface(0);
		click(wk, 556, 70);
		// Two clicks take the mode from 0 through 2 to 1, flashback.
		click(wk, 556, 70);
		assertEquals(1, text.renderingMode);
		// Moves another surface over the text surface, so the covered part buffers instead of
		// showing.
		drag(wk, MouseEvent.BUTTON1, 400, 300, 690, 190);
		ReplayArea buffer = (ReplayArea) text.buffers.get(0);
		assertFalse(buffer.showing);
		waitFor(() -> buffer.snapshots.size() >= 4);
		// Dragging the cover away uncovers the region, and its buffer starts replaying on its
		// timer.
		drag(wk, MouseEvent.BUTTON1, 690, 190, 400, 500);
		ReplayArea replay = (ReplayArea) text.buffers.get(0);
		assertTrue(replay.showing);
		assertTrue(replay.timer.isRunning());
		assertTrue(replay.snapshots.size() >= 4);
		// The replaying region is left out of normalArea until the replay ends.
		assertFalse(text.normalArea.contains(100, 100));
		waitFor(() -> text.buffers.isEmpty());
		assertTrue(text.normalArea.equals(text.visibleArea));
	}

	@Test public void ctrlAndClockFaceFastForward() throws Exception {
		// Waits for the clock's step to settle at 1 before computing the expected times.
		waitFor(() -> surface(6).deltatime == 1);
		onEdt(() -> {
			// next holds each surface's time one deltatime ahead. Pressing Ctrl inside the same
			// event-thread task must advance every surface by exactly that step, so a delta of 0
			// is used.
			double[] next = new double[7];
			for (int i = 0; i < 7; i++) next[i] = surface(i).time + surface(i).deltatime;
			keyNow(wk, KeyEvent.KEY_PRESSED, KeyEvent.VK_CONTROL);
			for (int i = 0; i < 7; i++) assertEquals(next[i], surface(i).time, 0);
		});
		assertTrue(wk.turbo);
		assertEquals(0.01, wk.timescale, 0);
		key(wk, KeyEvent.KEY_RELEASED, KeyEvent.VK_CONTROL);
		assertFalse(wk.turbo);
		assertEquals(1.2, wk.timescale, 0);
		// A press on the clock face starts turbo and the release ends it, like Ctrl.
		onEdt(() -> mouse(wk, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 715, 525));
		assertTrue(wk.turbo);
		onEdt(() -> mouse(wk, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 715, 525));
		assertFalse(wk.turbo);
		assertEquals(1.2, wk.timescale, 0);
	}

	@Test public void zKeyTogglesDoubleScale() throws Exception {
		Surface bounce = surface(1);
		key(wk, KeyEvent.KEY_PRESSED, KeyEvent.VK_Z);
		assertEquals(2, JElmeriaWorkspace.scale, 0);
		// Doubling the scale halves the workspace coordinates: bounce goes from (700,600) to
		// (350,300).
		assertEquals(350, bounce.x);
		assertEquals(300, bounce.y);
		// A 20-pixel screen drag moves bounce by 10 units at scale 2, to x 360 and y 310. Zooming
		// back doubles this to (720,620).
		drag(wk, MouseEvent.BUTTON1, 960, 740, 980, 760);
		assertEquals(360, bounce.x);
		key(wk, KeyEvent.KEY_PRESSED, KeyEvent.VK_Z);
		assertEquals(1, JElmeriaWorkspace.scale, 0);
		assertEquals(720, bounce.x);
		assertEquals(620, bounce.y);
	}

	@Test public void sKeySavesTheLayoutThatJMainLoads() throws Exception {
		assertEquals(700, surface(1).x);
		// Moves bounce by (-100,-100) to (600,500), sets the text surface to mode 2 and minimizes
		// it, then saves.
		drag(wk, MouseEvent.BUTTON1, 775, 655, 675, 555);
		click(wk, 556, 70);
		click(wk, 757, 70);
		key(wk, KeyEvent.KEY_PRESSED, KeyEvent.VK_S);
		List<String> lines = Files.readAllLines(LAYOUT.toPath());
		// The file starts with one leading line, then four lines per surface: x, y, rendering mode
		// and a 1/0 visible flag. With seven surfaces that makes 1 + 7×4 = 29 lines.
		assertEquals(Arrays.asList("1.0", "550", "80", "2", "0", "600", "500", "0", "1"), lines.subList(0, 9));
		assertEquals(29, lines.size());
		onEdt(() -> main.dispose());
		// A new JMain reads the saved file back.
		main = new JMain();
		wk = workspace(main);
		assertEquals(600, surface(1).x);
		assertEquals(500, surface(1).y);
		assertEquals(2, surface(0).renderingMode);
		assertFalse(surface(0).visible);
		onEdt(() -> main.dispose());
		// a layout saved with fewer surfaces places those it holds; the others keep their places
		Files.write(LAYOUT.toPath(), lines.subList(0, 5));
		// The five kept lines hold only the text surface's four values, so bounce stays at its
		// default x of 700.
		main = new JMain();
		wk = workspace(main);
		assertEquals(2, surface(0).renderingMode);
		assertEquals(700, surface(1).x);
	}
}
