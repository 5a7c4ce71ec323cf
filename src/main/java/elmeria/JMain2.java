/*
 * Starts the demo with difference blending, double buffering and widget auto refresh on; with
 * diffBlending set, each drawing superimposed on a BufferedArea's first snapshot after the first
 * uses DiffComposite. A separate 250x300 frame hosts a JWidgets panel, and the SWidgets surface
 * added to the workspace is registered as a view of that panel. The main frame is then packed,
 * centred, shown and given a focus listener before init runs.
 */
package elmeria;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class JMain2 extends JFrame {
	static{
		// Turn on difference blending, double buffering and widget auto refresh
		JElmeriaWorkspace.diffBlending=true;
		JElmeriaWorkspace.doubleBuffer=true;
		SWidgets.autoRefresh = true;
	}
	static public void main(String argv[]){
		new JMain2();
	}
	public JMain2() {
		super("Mnemonic Rendering Demo");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		Container c = getContentPane();
		
		JWidgets w = new JWidgets();
		JFrame wframe=new JFrame();
		wframe.getContentPane().add(w);
		wframe.setSize(250,300);
		wframe.setVisible(true);
		
		final JElmeriaWorkspace wk = new JElmeriaWorkspace(1024,768,1.2);
		wk.addSurface(new Surface(wk,240,170,350,300,false,Surface.MOVE_ALL,false,true));
		// The value returned by addSurface is passed straight to addView, tying the surface to the
		// widget panel.
		w.addView(wk.addSurface(new SWidgets(wk,w,50,50)));
		
		c.add(wk, BorderLayout.CENTER);
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screenSize.width - getWidth()) / 2,
				(screenSize.height - getHeight()) / 2);
		setVisible(true);
		addWindowListener(new WindowAdapter(){
			public void windowActivated(WindowEvent e){
				wk.requestFocusInWindow();	
			}
		});
		wk.init();				
	}
}
