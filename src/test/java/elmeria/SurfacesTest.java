/*
 * Tests the rules under surface animation and mnemonic rendering, using a workspace that no window
 * shows. One test steps four animated surfaces 3000 times by hand and checks bounds, grid
 * alignment, percent ranges and frame coverage. The others check how many graphics and snapshots
 * each replay mode makes, how replays step and end, how covering splits a surface into buffering
 * and showing areas, and how the game board maps pixels to grid cells.
 */
package elmeria;

import static elmeria.Gui.onEdt;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

/** The rules that the surfaces' animation and the mnemonic rendering rest on. */
public class SurfacesTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh workspace.
	 */
	JElmeriaWorkspace wk = new JElmeriaWorkspace(1024, 768, 1.2);

	@Test public void animationsKeepTheirRules() throws Exception {
		// Surfaces are built and stepped on the event thread; their timers are stopped at the end
		// so they stop firing.
		onEdt(() -> {
			SBounce bounce = new SBounce(wk, 0, 0);
			SMove move = new SMove(wk, 0, 0);
			SDownload download = new SDownload(wk, 0, 0);
			SVideo video = new SVideo(wk, 0, 0);
			boolean finished = false, restarted = false;
			Set<Integer> frames = new HashSet<Integer>();
			// 3000 steps are enough for every download to finish and restart and for the video to
			// show all of its frames.
			for (int step = 0; step < 3000; step++) {
				bounce.preanimate();
				// The ball's centre stays at least BALLSIZE from every edge.
				assertTrue(bounce.xb >= SBounce.BALLSIZE && bounce.xb <= SBounce.WIDTH - SBounce.BALLSIZE);
				assertTrue(bounce.yb >= SBounce.BALLSIZE && bounce.yb <= SBounce.HEIGHT - SBounce.BALLSIZE);
				move.preanimate();
				// movingsquare == -1 means no square is in motion; only then must every square sit
				// on a grid cell, at PAD plus a multiple of SQUARESIZE + SQUAREPAD.
				if (move.movingsquare == -1) {
					Set<Integer> cells = new HashSet<Integer>();
					for (int i = 0; i < SMove.NSQUARES; i++) {
						assertEquals(SMove.SQUAREPAD, move.xs[i] % (SMove.SQUARESIZE + SMove.SQUAREPAD));
						assertEquals(SMove.SQUAREPAD, move.ys[i] % (SMove.SQUARESIZE + SMove.SQUAREPAD));
						// Packs x and y into one key per cell, so a repeated cell shrinks the set
						// below NSQUARES.
						cells.add(move.xs[i] * 1000 + move.ys[i]);
					}
					assertEquals(SMove.NSQUARES, cells.size());
				}
				download.preanimate();
				int done = 0;
				for (int p : download.percents) {
					assertTrue(p >= 0 && p <= 100);
					if (p == 100) done++;
				}
				// restarted becomes true only on a step after all NB downloads reached 100 and at
				// least one then fell back below it.
				restarted |= finished && done < SDownload.NB;
				finished |= done == SDownload.NB;
				video.preanimate();
				frames.add(video.image);
			}
			assertTrue(restarted);
			assertEquals(SVideo.NB, frames.size());
			for (Surface s : new Surface[] {bounce, move, download, video}) s.timer.stop();
		});
	}

	@Test public void bufferedAreasKeepOneSnapshotPerModeRule() {
		Area area = new Area(new Rectangle(10, 10, 20, 20));
		// For modes 1 to 3, graphics holds the graphics each newgraphics call returns and
		// snapshots holds the snapshots kept after three calls.
		int[] graphics = {1, 1, 2}, snapshots = {3, 1, 4};
		for (int mode = 1; mode <= 3; mode++) {
			// A null surface is enough for these calls.
			BufferedArea a = new ReplayArea(null, area, mode);
			assertEquals(graphics[mode-1], a.newgraphics().length);
			// A new snapshot starts white; (19,19) lies inside the 10..30 area.
			assertEquals(Color.white.getRGB(), ((BufferedArea.Snapshot) a.snapshots.firstElement()).getRGB(19, 19));
			a.newgraphics();
			a.newgraphics();
			assertEquals(snapshots[mode-1], a.snapshots.size());
		}
	}

	/** A replay of the given mode, shown after n buffered frames, stepped by hand. */
	ReplayArea replay(int mode, int n) {
		// Buffers n frames, then show() starts the replay; its timer is stopped at once so the
		// test can step it with next().
		ReplayArea r = new ReplayArea(new Surface(wk, 0, 0, 50, 50, false, Surface.MOVE_ALL, true, true), new Area(new Rectangle(0, 0, 50, 50)), mode);
		for (int i = 0; i < n; i++) r.newgraphics();
		r.show();
		r.timer.stop();
		return r;
	}

	@Test public void replayModesStepFadeOrCombineThenEnd() {
		// Flashback over 40 frames moves currentsnapshot strictly forward in 13 steps and ends on
		// the last index, 39.
		ReplayArea flashback = replay(1, 40);
		double last = 0;
		int steps = 0;
		while (flashback.next()) {
			assertTrue(flashback.currentsnapshot > last);
			last = flashback.currentsnapshot;
			steps++;
		}
		assertEquals(13, steps);
		assertEquals(39, last, 0);

		// Persistence over one frame lowers the opacity by 0.2 per step, reaching 0 after five
		// steps, with no background snapshot (-1); the sixth next() ends it.
		ReplayArea persistence = replay(2, 1);
		for (int i = 1; i <= 5; i++) {
			assertTrue(persistence.next());
			assertEquals(1 - 0.2 * i, persistence.currentopacity, 1e-6);
			assertEquals(-1, persistence.currentbgsnapshot, 0);
		}
		assertFalse(persistence.next());

		// Combination over 3 frames holds snapshot 0 over background 1 for three steps. The fourth
		// step switches to mode 1 at snapshot 1.
		ReplayArea combination = replay(3, 3);
		for (int i = 0; i < 3; i++) {
			assertTrue(combination.next());
			assertEquals(0, combination.currentsnapshot, 0);
			assertEquals(1, combination.currentbgsnapshot, 0);
		}
		assertTrue(combination.next());
		assertEquals(1, combination.renderingMode);
		assertEquals(1, combination.currentsnapshot, 0);

		// a combination holding a single snapshot paints it under itself
		ReplayArea single = replay(3, 0);
		// Gives the combination the one buffered frame of a flashback.
		replay(1, 1).copybuffers(single);
		assertTrue(single.next());
		single.paint(new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB).createGraphics());
	}

	@Test public void visibilityDecidesWhatBuffersAndWhatReplays() throws Exception {
		onEdt(() -> {
			// under and cover occupy the same square; outside starts 50 pixels past the left edge.
			Surface under = wk.addSurface(new Surface(wk, 100, 100, 100, 100, false, Surface.MOVE_ALL, true, true));
			Surface cover = wk.addSurface(new Surface(wk, 100, 100, 100, 100, false, Surface.MOVE_ALL, true, true));
			Surface outside = wk.addSurface(new Surface(wk, -50, 300, 100, 100, false, Surface.MOVE_ALL, true, true));
			under.renderingMode = outside.renderingMode = 1;
			// init finds under fully covered, so it gets one buffer. outside's local x 10 lies off
			// the workspace and counts as obscured, while local x 60 does not.
			wk.init();
			assertEquals(1, under.buffers.size());
			assertTrue(outside.obscuredArea.contains(10, 50));
			assertFalse(outside.obscuredArea.contains(60, 50));

			// Moving cover to x 150 uncovers under's left half. Its buffers split in two: the
			// showing one holds local (20,50) and the other, still buffering, holds (80,50).
			cover.x = 150;
			wk.updateVisibilitiesUnder(cover);
			int showing = 0;
			for (Enumeration e = under.buffers.elements(); e.hasMoreElements();) {
				BufferedArea b = (BufferedArea) e.nextElement();
				assertEquals(b.showing, b.area.contains(20, 50));
				assertNotEquals(b.showing, b.area.contains(80, 50));
				if (b.showing) showing++;
			}
			assertEquals(2, under.buffers.size());
			assertEquals(1, showing);
			assertFalse(under.normalArea.contains(20, 50));

			cover.renderingMode = 1;
			cover.visible = false;
			wk.updateVisibility(cover);
			// A hidden surface in mode 1 counts its whole area as obscured; in mode 0 it counts
			// none.
			assertTrue(cover.obscuredArea.equals(wk.getTotalArea(cover)));
			cover.renderingMode = 0;
			wk.updateVisibility(cover);
			assertTrue(cover.obscuredArea.isEmpty());
		});
	}

	@Test public void gridPositionsRoundAndClampToTheBoard() {
		// A fixed seed makes the board's random setup the same on every run.
		JGame.random = new Random(1);
		SGameSource source = new SGameSource(new JElmeriaWorkspace(522, 286, 1.2), 5, 23, JGame.sourcesize, JGame.sourcesize, 4, 4, 0.6, JGame.MODE, true, false);
		// Pixel positions go to the nearest cell and clamp to the 0..3 range of the 4×4 grid.
		assertArrayEquals(new int[] {1, 1}, source.toIJ(95, 45));
		assertArrayEquals(new int[] {0, 3}, source.toIJ(-100, 1000));
		assertArrayEquals(new int[] {3, 0}, source.toIJ(1000, -100));
		assertArrayEquals(new int[] {70, 190}, source.toXY(1, 3));
	}
}
