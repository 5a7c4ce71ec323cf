/*
 * Runs a level-based game whose state lives in static fields shared by newgame and finished.
 * newgame builds a workspace with two SGameSource surfaces attached as zones of one SGameDest,
 * tunes the animation and shuffle amounts from the current level, shows the level dialog, then
 * starts the workspace and the clock. finished reports the result, disposes the frame, raises the
 * level or resets it to START, and calls newgame again with the previous rendering modes and
 * destination position.
 */
package elmeria;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JWindow;

public class JGame extends JFrame {
	static final int MODE = 0;
	static final int xdestsize = 260;
	static final int ydestsize = 240;
	static final int sourcesize = 250;

	static final double START = 1;
	static final double PROGRESSION = 1;
	static long time0;
	static Random random;
	static JGame currentGame;
	static double level=START;
	static int shownlevel=1;
	static int leftmode = MODE;
	static int rightmode = MODE;

	static public void main(String argv[]){
		newgame(leftmode,rightmode,131,42);
	}
	
	public JGame() {
		super("The Layout Matching Game");
	}
	
	// source gadget:
	static SGameSource s1,s2;
	static SGameDest d;
	
	public static void newgame(int leftmode,int rightmode,int wx,int wy){
		currentGame = new JGame();
		currentGame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Container c = currentGame.getContentPane();

		// A borderless window covering 0,0 to 1024x768 is made visible before the game frame.
		JWindow bgwin = new JWindow();
		bgwin.setBounds(0,0,1024,768);
		bgwin.setVisible(true);
		
		boolean canChangeMode=true;
		
		final JElmeriaWorkspace wk = new JElmeriaWorkspace(522,286, 1.2);

		Surface.TOP_MARGIN = 20;
		Surface.MINBUTTON_SIZE = 15;
		
		// Both values shrink as level grows, with floors: at level 1 this gives 25 and 19 steps,
		// at level 4 it gives 10 and 16; INBETWEENMAX reaches its 0.1 floor near level 7.1.
		SGameSource.INBETWEENMAX = Math.max(0.1,40.0-15*Math.sqrt(level));
		SGameSource.ANIMSTEPS = Math.max(2, (int)(20-level));
		
		// Seeding from the level makes each level's layout repeat, e.g. level 1 always uses seed
		// 100.
		random = new Random((int)(level*100));
		s1=new SGameSource(wk,5,23,sourcesize,sourcesize,4,4,0.6, MODE,canChangeMode, false);
		s2=new SGameSource(wk,262,23,sourcesize,sourcesize,4,4,0.6, MODE, canChangeMode, false);
		s1.renderingMode=leftmode;s2.renderingMode=rightmode;
		d=new SGameDest(wk,wx,wy,xdestsize,ydestsize);
		// Attach a source to d:
		d.addZone(s1,0,77,.5);
		d.addZone(s2,135,77,.5);
		
		// Shuffle count grows with level: level 1 and 2 give 0, level 3 gives 1, level 5 gives 2.
		s1.mixup((int)((level-1)*0.5));
		s2.mixup((int)((level-1)*0.5));
		
		wk.addSurface(s1);
		wk.addSurface(s2);
		wk.addSurface(d);
		
		c.add(wk, BorderLayout.CENTER);

		currentGame.pack();
		
		// Center window:
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		currentGame.setLocation((screenSize.width - currentGame.getWidth()) / 2,
				(screenSize.height - currentGame.getHeight()) / 2);
		currentGame.setVisible(true);
		
		// time0 is set again only after the dialog and init, so time spent on the dialog is not
		// counted.
		time0 = 0;
		
		JOptionPane.showMessageDialog(null,"Level "+shownlevel);
		
		// Start game:
		wk.init();
		time0=System.currentTimeMillis();
	}
	
	public static void finished(boolean success){
		if(success){
			// Milliseconds are truncated to tenths of a second, e.g. 12345 ms gives 123 and then
			// 12.3.
			float time=((int)((System.currentTimeMillis()-time0)/100))/10.0f;
			JOptionPane.showMessageDialog(currentGame,"Congratulations !\nYou completed level "+shownlevel+"\nin "+time+" seconds.");
			currentGame.setVisible(false);
			currentGame.dispose();
			
			// Level climbs by 1 up to 4, then by 0.2: 1, 2, 3, 4, 4.2, 4.4.
			if(level<4) level+=PROGRESSION;
			else level+=PROGRESSION*0.2;
			shownlevel++;
			// proceed to next level
			newgame(currentGame.s1.renderingMode,currentGame.s2.renderingMode,d.x,d.y);
		}else{
			JOptionPane.showMessageDialog(currentGame,"Sorry, you failed to complete level "+shownlevel);
			// fail: restart at beginning
			currentGame.setVisible(false);
			currentGame.dispose();
			level=START;
			shownlevel=1;
			// s1, s2 and d still hold the finished game's surfaces, so the restart keeps their
			// modes and the destination position.
			newgame(currentGame.s1.renderingMode,currentGame.s2.renderingMode,d.x,d.y);
		}
	}
}
