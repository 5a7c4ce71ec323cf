/*
 * Starts the demo with difference blending and double buffering off, set in a static initializer
 * so the flags hold before any workspace draws. The constructor places seven surfaces on a
 * 1024x768 workspace, loads it, packs and centres the frame, shows it, routes focus to the
 * workspace whenever the window activates, and only then calls init.
 */
package elmeria;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class JMain extends JFrame {
	static{
		// Turn off fancy settings
		JElmeriaWorkspace.diffBlending=false;
		JElmeriaWorkspace.doubleBuffer=false;
	}
	static public void main(String argv[]){
		new JMain();
	}
	
	public JMain() {
		super("Mnemonic Rendering Demo");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		Container c = getContentPane();
		
		// create workspace:
		JElmeriaWorkspace wk= new JElmeriaWorkspace(1024,768, 1.2);

		wk.addSurface(new SText(wk,550,80));
		wk.addSurface(new SBounce(wk,700,600));
		wk.addSurface(new SMove(wk,250,450));
		wk.addSurface(new SDownload(wk,70,40));
		wk.addSurface(new SVideo(wk,20,350));
		wk.addSurface(new Surface(wk,240,170,350,250,false,Surface.MOVE_ALL,false,true));
		wk.addSurface(new SClock(wk,670,480));		

		c.add(wk, BorderLayout.CENTER);
		
		// load is called after every surface is added and before pack.
		wk.load();
		
		pack();
		
		// Center window:
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screenSize.width - getWidth()) / 2,
				(screenSize.height - getHeight()) / 2);
		setVisible(true);
		
		addWindowListener(new WindowAdapter(){
			public void windowActivated(WindowEvent e){
				// Activating the window hands keyboard focus to the workspace rather than the
				// frame.
				wk.requestFocusInWindow();	
			}
		});

		// init runs last, once the frame is visible.
		wk.init();
	}
}
