package elmeria;

import static elmeria.Gui.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The layout matching game, started as JGame starts it. */
public class JGameTest {
	JElmeriaWorkspace wk;

	/**
	 * The static game state is reset, since each test must begin as a fresh run of the program.
	 */
	@Before public void start() throws Exception {
		// MouseEvent's class is loaded before the window opens: its first load on the event thread can deadlock with the toolkit thread
		Class.forName("java.awt.event.MouseEvent");
		// as a new start of the program
		JGame.level = JGame.START;
		JGame.shownlevel = 1;
		JGame.time0 = 0;
		JGame.d = null;
		// main runs on its own thread because its level dialogs block the thread that shows them.
		Thread game = new Thread(() -> JGame.main(new String[0]));
		game.start();
		// a dialog shown off the event thread may be closed only once its caller waits in it
		waitFor(() -> java.util.Arrays.toString(game.getStackTrace()).contains("WaitDispatchSupport.enter"));
		levelShown(1);
	}

	/** Checks the level dialog, while the new level waits behind it, and starts the level. */
	void levelShown(int level) throws Exception {
		// The level is shown but its clock has not started (time0 is 0), and the board holds both
		// zones.
		waitFor(() -> JGame.shownlevel == level && JGame.time0 == 0 && JGame.d != null && JGame.d.zones.size() == 2);
		for (int z = 0; z < 2; z++) {
			SGameDest.Zone zone = zone(z);
			// Zone 0 belongs to s1 and zone 1 to s2. Each zone starts with its source's square
			// positions.
			assertSame(z == 0 ? JGame.s1 : JGame.s2, zone.gamesource);
			assertArrayEquals(zone.gamesource.xs, zone.xs);
			assertArrayEquals(zone.gamesource.ys, zone.ys);
		}
		assertEquals("Level " + level, closeDialog());
		// time0 becomes nonzero only once the level dialog is closed and the level runs.
		waitFor(() -> JGame.time0 != 0);
		wk = workspace(JGame.currentGame);
	}

	@After public void stop() throws Exception {
		onEdt(() -> {
			JGame.d.stopgame();
			for (Window w : Window.getWindows()) w.dispose();
		});
	}

	SGameDest.Zone zone(int z) {
		return (SGameDest.Zone) JGame.d.zones.get(z);
	}

	@Test public void squaresSnapToTheGridAndMatchingWinsTheLevel() throws Exception {
		SGameDest.Zone zone = zone(0);
		SGameSource source = JGame.s1;
		// This click sets s1's rendering mode to 2.
		click(wk, 10, 13);
		assertEquals(2, source.renderingMode);

		// Finds the first of the 4x4 grid cells that holds no square in zone 0.
		int[] free = null;
		for (int i = 0; i < 4 && free == null; i++)
			for (int j = 0; j < 4 && free == null; j++) {
				int[] xy = source.toXY(i, j);
				if (!zone.hassquare(xy[0], xy[1])) free = xy;
			}
		int x = JGame.d.x + zone.xoffset, y = JGame.d.y + zone.yoffset;
		// Presses 2 px inside square 0 and releases 6 px right of and 4 px above the free cell's
		// corner. The asserts then check that the square snapped onto that cell.
		drag(wk, MouseEvent.BUTTON1, x + (int)(zone.xs[0] * zone.scale) + 2, y + (int)(zone.ys[0] * zone.scale) + 2,
			x + (int)(free[0] * zone.scale) + 6, y + (int)(free[1] * zone.scale) - 4);
		assertEquals(free[0], zone.xs[0]);
		assertEquals(free[1], zone.ys[0]);

		// Copies are given, so each zone matches its source without sharing its arrays. The game
		// is stopped first, so nothing moves meanwhile.
		onEdt(() -> {
			JGame.d.stopgame();
			for (int z = 0; z < 2; z++) {
				zone(z).xs = zone(z).gamesource.xs.clone();
				zone(z).ys = zone(z).gamesource.ys.clone();
			}
		});
		// Clicks a square other than the one the source is moving. The now-matching board then
		// wins the level.
		int square = source.movingsquare == 0 ? 1 : 0;
		click(wk, x + (int)(zone.xs[square] * zone.scale) + 2, y + (int)(zone.ys[square] * zone.scale) + 2);
		assertTrue(closeDialog().startsWith("Congratulations !\nYou completed level 1"));
		levelShown(2);
		assertEquals(2, JGame.s1.renderingMode);
		assertEquals(0, JGame.s2.renderingMode);
		assertEquals(18, SGameSource.ANIMSTEPS);
		assertTrue(SGameSource.INBETWEENMAX < 40 - 15);
	}

	@Test public void runningOutOfTimeLosesAndRestartsAtLevelOne() throws Exception {
		JGame.level = 3;
		JGame.shownlevel = 3;
		// The level started 61 s ago, so the running game reports a failure.
		JGame.time0 = System.currentTimeMillis() - 61000;
		assertEquals("Sorry, you failed to complete level 3", closeDialog());
		levelShown(1);
		assertEquals(JGame.START, JGame.level, 0);
	}

	@Test public void boardMovesOnlyByItsTitleBar() throws Exception {
		SGameDest d = JGame.d;
		// A drag starting 10 px below the board's top lies on the board body and leaves d.x at
		// 131.
		drag(wk, MouseEvent.BUTTON1, d.x + 130, d.y + 10, d.x + 150, d.y + 30);
		assertEquals(131, d.x);
		// A drag starting 10 px above the top is on the title bar and moves the board by 20,20: x
		// goes from 131 to 151 and y ends at 52.
		drag(wk, MouseEvent.BUTTON1, d.x + 130, d.y - 10, d.x + 150, d.y);
		assertEquals(151, d.x);
		assertEquals(52, d.y);
	}
}
