/*
 * Fills a root pane with a sample set of Swing controls in a left-aligned flow layout, each made
 * non-opaque by the add overload. It also pushes a replacement event queue for the whole
 * application that prints some events after dispatching them. Registered views are cast to
 * SWidgets and refreshed after every paint.
 */
package elmeria;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JRootPane;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class JWidgets extends JRootPane{
	
	Vector views = new Vector();
	public JWidgets(){
		setLayout(new FlowLayout(FlowLayout.LEFT));
		JButton b1 = new JButton("DoIt");
		JToggleButton b2 = new JToggleButton("Toggle");
		JSlider s1 = new JSlider();
		JSlider s2 = new JSlider();
		JSlider s3 = new JSlider();
		JSlider s4 = new JSlider();
		JCheckBox cb1 = new JCheckBox("option1");cb1.setOpaque(false);
		JCheckBox cb2 = new JCheckBox("option2");cb2.setOpaque(false);
		JCheckBox cb3 = new JCheckBox("option3");cb3.setOpaque(false);
		JComboBox c1 = new JComboBox(new String[]{"item1","item2","item3","item4"});
		JList l1 = new JList(new String[]{"item1","item2","item3","item4"});
		
			DefaultMutableTreeNode top = new DefaultMutableTreeNode("The Java Series");
			createNodes(top);
		JTree t1 = new JTree(top);
		
		this.add(b1);
		this.add(b2);
		this.add(s1);
		this.add(s2);
		this.add(s3);
		this.add(s4);
		this.add(cb1);
		this.add(cb2);
		this.add(cb3);
		this.add(l1);
		this.add(c1);
		this.add(t1);
		
        // prints every event whose id has the 0x4000 bit set
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(new EventQueue(){
        	// Dispatches first so printing never delays or changes normal handling.
        	public void dispatchEvent(AWTEvent newEvent) {
        	    super.dispatchEvent(newEvent);
        	    if ((newEvent.getID() & 0x4000) > 0 ){
        	      System.out.println(newEvent);
        	    }
    	  }
        });
	}
	
	/**
	 * Overload resolution picks this over add(Component) for every widget added in the
	 * constructor, so all of them become non-opaque.
	 */
	public void add(JComponent c){
		super.add(c);
		c.setOpaque(false);
	}
	/**
	 * Builds a two-level tree: two categories under the root, with three and two leaves.
	 */
	private void createNodes(DefaultMutableTreeNode top) {
    	    DefaultMutableTreeNode category = null;
    	    DefaultMutableTreeNode book = null;

    	    category = new DefaultMutableTreeNode("Item 1");
    	    top.add(category);

    	    book = new DefaultMutableTreeNode("Subitem a");
    	    category.add(book);

    	    book = new DefaultMutableTreeNode("Subitem c");
    	    category.add(book);

    	    book = new DefaultMutableTreeNode("Subitem d");
    	    category.add(book);

    	    category = new DefaultMutableTreeNode("Item 2");
    	    top.add(category);

    	    book = new DefaultMutableTreeNode("Subitem e");
    	    category.add(book);

    	    book = new DefaultMutableTreeNode("Subitem f");
    	    category.add(book);
    	}
	
	
	/**
	 * Takes a Surface, but paint casts each view to SWidgets, so anything else added here throws
	 * ClassCastException on the next paint.
	 */
	public void addView(Surface sw){
		views.add(sw);
	}
	
	public void paint(Graphics g){
		// Views are refreshed only after the pane has finished painting itself.
		super.paint(g);
		Enumeration e = views.elements();
		while(e.hasMoreElements()){
			((SWidgets)e.nextElement()).refresh();
		}
	}
}
