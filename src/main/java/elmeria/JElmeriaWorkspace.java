/*
 * Holds a stack of Surface objects in paint order, bottom first, paints them, and sends mouse
 * presses, drags and releases to the topmost surface under the pointer, which may either move it
 * (raising it to the top) or get the drag itself. Layering drives visibility: each surface gets as
 * obscured area whatever surfaces above it cover plus everything outside the workspace, and is
 * told when that changes. A static scale factor, toggled by the Z key, scales painting, while
 * mouse coordinates are divided back by it and the repaint overloads multiply by it. Ctrl switches
 * a fast timescale, S writes the layout to a file that load reads back in the same order, and when
 * CONTROLLABLE is set a fading disc handle lets the user scrub every ReplayArea in allplaying.
 */
package elmeria;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.Timer;

public class JElmeriaWorkspace extends JComponent implements
		MouseListener, 
		MouseMotionListener,
		KeyListener,
		ActionListener {
	
	
	
	
	/**
	 * Set this to a value higher than 1 to apply a slow-down, which helps 
	 * watching the replay, sometimes, especially when plotting in JFUGUE.
	 */
	static double SLOW_DOWN=1;
	
	/**
	 * Determines whether the replay will be controllable with a 
	 * circular gadget thing.
	 * Best left disactivated for the moment.
	 */
	static boolean CONTROLLABLE = false;
	
	/**
	 * Determines whether, in the replay shader, the buffered previous
	 * image should be subtracted, instead of added, to the current image,
	 */
	static boolean diffBlending = false;
	
	/**
	 * Determines whether a cursor overlay should be drawn by the workspace.
	 * If false, the normal system's cursor is used.
	 * 
	 * It would be neat it could be controllable with some tweaking of
	 * glassPane, but since it MUST stays on top, tweaking it may prove harder.
	 */
	static boolean simulateCursor = false;
	
	static boolean doubleBuffer=false;
	
	/**
	 * int (x) * scale = actual (x)
	 */

	int width;
	int height;
	/**
	 * Set by the constructor, forced to 0.01 while turbo is on and set back to 1.2 when it ends.
	 */
	double timescale=1.2;
	/**
	 * Paint and hit-test order, bottom first; bringOnTop reorders it, while original_surfaces
	 * keeps insertion order so save and load always walk surfaces in the same sequence.
	 */
	Vector surfaces = new Vector();
	Vector original_surfaces = new Vector();
	/**
	 * Result of Surface.press for the pressed surface; picks move versus drag for the rest of the
	 * gesture.
	 */
	boolean mustmove=false;
	boolean turbo=false;
	
	
	/**
	 * Static, so shared by every workspace; the Z key flips it between 1 and 2 and load may set
	 * any parsed value.
	 */
	static float scale = 1;
	Surface draggedSurface=null;
	static final java.awt.Color bgColor = new Color(.85f,.85f,.95f);
	
	Shape arrow,disc,control;
	Rectangle arrow_r,disc_r;
	int pointerx,pointery;
	
	/**
	 * -1 means no handle is shown; painting and repaintHandle both check it.
	 */
	int handlex=-1,handley;
	Timer handletimer;
	/**
	 * Drops by 0.03 per 50 ms tick, so from 1 it goes below 0 after 34 ticks, about 1.7 seconds.
	 */
	double handleopacity=1;
	
	/**
	 * Ring from (-width,-height) of size 3*width by 3*height minus the workspace rectangle, added
	 * to every obscured area so parts of a surface off the workspace count as hidden.
	 */
	Area outsideworkspace;
	
	/**
	 * If the user is controlling the replays with the disc.
	 */
	boolean controlling=false;
	/**
	 * 360 : still
	 * <360 , counter-clockwise : rewinding
	 * >360, clockwise : continuing the replay 
	 */
	double currentangle=1;
	/**
	 * Angle at which the user started controlling the disc.
	 */
	double startangle=0;
	
	/**
	 * Static and shared across workspaces; its elements are cast to ReplayArea, stopped and
	 * repositioned while scrubbing, and restarted on release.
	 */
	static Vector allplaying = new Vector();
	
	public JElmeriaWorkspace(int width, int height,double timescale){
		
		this.timescale = timescale;
		this.width = width;
		this.height = height;
		// Needed so the component can take keyboard focus and receive the key events below.
		setFocusable(true);
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		
		if(simulateCursor){
			// A blank 16x16 transparent image hides the system cursor so the drawn arrow replaces
			// it.
			setCursor(Toolkit.getDefaultToolkit().createCustomCursor(
						 new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), 
					     new Point(0, 0),   
					     "NO_CURSOR"));
			Polygon pol = new Polygon();
			pol.addPoint(0, 0);
			pol.addPoint(11, 11);
			pol.addPoint(7,11);
			pol.addPoint(7,12);
			pol.addPoint(10,19);
			pol.addPoint(8,20);
			pol.addPoint(7,19);
			pol.addPoint(4,12);
			pol.addPoint(0,16);
			arrow = AffineTransform.getScaleInstance(1.5, 1.5).createTransformedShape(pol);
			arrow_r = arrow.getBounds();
		}
		
		// Handle shape in coordinates relative to (handlex, handley); after the 1.2 scale its
		// centre sits at (6,12).
		Shape disc_ = new Ellipse2D.Double(-15,-10,40,40);
		this.disc = AffineTransform.getScaleInstance(1.2, 1.2).createTransformedShape(disc_);
		disc_r = disc.getBounds();
		// Ticks call actionPerformed to fade the handle; it is only started by replayEnd or on
		// release of the control.
		handletimer = new Timer(50,this);
		
		Area outsideworkspace = new Area(new Rectangle(-width, -height, width*3,height*3));
			outsideworkspace.subtract(new Area(new Rectangle(0,0,width,height)));
			
		this.outsideworkspace=outsideworkspace;
	}
	
	 
	public Dimension getPreferredSize(){
		return new Dimension(width,height);
	}
	
	public Surface addSurface(Surface s){
		surfaces.add(s);
		original_surfaces.add(s);
		return s;
	}
	
	public void paint(Graphics g_){
		Graphics2D g = (Graphics2D) g_;
		
		// Scaling first means the fill and every surface below use logical coordinates, and the
		// clip read next is in the same units.
		if(scale != 1){
			g.scale(scale, scale);
		}
				
		g.setColor(bgColor);
		g.fillRect(0, 0, width, height);
		
		Rectangle clip = g_.getClipBounds();
		
		Enumeration e = surfaces.elements();
		while(e.hasMoreElements()){
			Surface s = (Surface)e.nextElement();
			// Surfaces are painted bottom to top, so later ones overlap earlier ones; those
			// outside the clip are skipped.
			if(clip.intersects(new Rectangle(s.x,s.y,s.width,s.height))){
				s.paint(g);
			}
		}
		
		if(handlex!=-1 && CONTROLLABLE){
			g.translate(handlex, handley);
			if(!controlling){
				// As the handle fades from 1 to 0 the ratio passed goes from 0.2 up to 1.
				g.setColor(ReplayArea.getColorForReplayRatio(1-handleopacity*0.8));
				g.fill(disc);
				g.setColor(ReplayArea.getColorForReplayRatio(0.2));
				g.draw(disc);
			}else{
				// Alpha is (1 - currentangle/360)/3: 0 when still at 360, 1/6 at 180.
				g.setColor(new Color(0.7f,0.4f,0.3f,(1f-((float)currentangle/360f))/3f));
				g.fill(control);
				g.setColor(new Color(0.7f,0.4f,0.3f,0.3f));
				g.draw(control);
			}
			g.translate(-handlex, -handley);
		}
		if(simulateCursor){
			if(pointerx!=-1){
				// Translucent black copy offset by (4,2) acts as a shadow under the white arrow
				// drawn at the pointer.
				g.translate(pointerx+4, pointery+2);
				g.setColor(new Color(0f,0f,0f,0.2f));
				g.fill(arrow);
				
				
				g.translate(-4, -2);
				g.setColor(Color.white);
				g.fill(arrow);
				
				g.setColor(Color.black);
				g.draw(arrow);
				
				g.translate(-pointerx,-pointery);
			}
		}
	}
	
	void replayStart(){
		
		if(controlling || !CONTROLLABLE){
			return;
		}
		// If a fade is already running the handle stays where it is and just becomes fully opaque
		// again; otherwise the old and new spots are both repainted around the move to the last
		// pointer position recorded by updateMouse.
		if(handletimer.isRunning()){			
			handleopacity=1;
		}else{
			repaintHandle();
				handlex = pointerx;
				handley = pointery;
			repaintHandle();
		}
	}
	
	void replayEnd(){
		if(controlling || !CONTROLLABLE){
			return;
		}
		repaintHandle();
		handletimer.start();
		repaintHandle();
	}
	
	/**
	 * Scans every surface and keeps the last hit, so the topmost one under the point wins; returns
	 * null when none contains it.
	 */
	public Surface pick(int x, int y){
		Surface picked = null;
		Enumeration enum_s = surfaces.elements();
		while(enum_s.hasMoreElements()){
			Surface s = (Surface)enum_s.nextElement();
			if(s.contains(x,y)){
				picked = s;
			}
		}
		return picked;
	}
	
	public void init(){
		
		Enumeration enum_s = surfaces.elements();
		while(enum_s.hasMoreElements()){
			((Surface)enum_s.nextElement()).init();
		}
		// Vector.lastElement throws when empty, so at least one surface must be added first;
		// passing the topmost surface updates visibility for all of them.
		updateVisibilitiesUnder((Surface)surfaces.lastElement());
	}
	
	public void mouseClicked (MouseEvent event){
	}
    
    public void mousePressed (MouseEvent event){
    	if(scale != 1){
    		// translatePoint adds the offset, turning x into x/scale: with scale 2 and x=300 the
    		// offset is -150, giving 150.
    		event.translatePoint((int)(event.getX() / scale - event.getX()), (int)(event.getY() / scale - event.getY()));
    	}
    	if(CONTROLLABLE){
    		if(handlex!=-1){
    			if(disc.contains(
    				event.getX()-handlex,
    				event.getY()-handley
    			)){
    				// Grabbing the disc starts scrubbing, stops the fade and consumes the press so
    				// no surface sees it.
    				controlling=true;
    				repaintHandle();
    				handletimer.stop();
    				updateControl(event.getX(), event.getY(),true);
    				return;
    			}
    		}
    	}
    	Surface s = pick(event.getX(),event.getY());
    	if(s != null){
    		mustmove = s.press(event.getX(),event.getY(), event.getButton()==MouseEvent.BUTTON3);
    		draggedSurface = s;
    		if(mustmove){
    			
    			bringOnTop(s);
    		}
    	}
	}

    protected void updateControl(int x, int y, boolean first){
    	// (cx,cy) = (5,10) is the unscaled centre of the disc ellipse, and r is the radius of the
    	// hole cut from the pie.
    	double r=10,cx=5,cy=10;
		double angle = -getAngle(cx+handlex,cy+handley, x, y)+180;
		if(first){
			startangle = angle;
			currentangle = 360;
		}else{
			// Angle turned since the grab plus 360, wrapped once: start 90 and now 60 gives 330,
			// so every replay is set to 330/360, about 0.917.
			double newangle = angle - startangle+360;
			currentangle = newangle;
			if(currentangle<0){
				currentangle+=360;
			}else if(currentangle >360){
				currentangle-=360;
			}
		}
		{	
			Enumeration e = allplaying.elements();
			while(e.hasMoreElements()){
				ReplayArea ra = (ReplayArea)e.nextElement();
				if(ra.timer.isRunning()){
					ra.timer.stop();
				}
				ra.setAdvancement(currentangle/360);
			}
		}
		// Pie from startangle spanning currentangle degrees, minus a radius-10 circle at the
		// centre, scaled by 1.2 like the disc.
		Area disc = new Area(new Arc2D.Double(-15,-10,40,40,startangle,currentangle,Arc2D.PIE));
		Area outbit = new Area(new Ellipse2D.Double(cx-r,cy-r,r*2,r*2));
		disc.subtract(outbit);
		
		this.control = AffineTransform.getScaleInstance(1.2, 1.2).createTransformedShape(disc);
	}
    
    /**
     * Get the angle from x0,y0 to x1,y1 in degrees.
     * @return an angle in degrees
     */
    protected double getAngle(double x0, double y0, double x1, double y1){
    	double x = x1-x0, y = y1-y0;
    	// atan gives -90 to 90 degrees; 180 is added whenever x >= 0, so dx=1, dy=1 gives 225
    	// while dx=-1, dy=1 gives -45.
    	double r = Math.atan ( y / x ) * 180 / Math.PI;
    	if(y<=0 && x>=0){
    		r+=180;
    	}else if(y<=0 && x<0){
    		
    	}else if(y>0 && x>=0){
    		r+=180;
    	}else if(y>0 && x<0){
    		
    	}
    	return r;
    }
    
    public void mouseReleased (MouseEvent event){
    	if(scale != 1){
    		event.translatePoint((int)(event.getX() / scale - event.getX()), (int)(event.getY() / scale - event.getY()));
    	}
    	
    	
    	// Ending a scrub restarts every replay timer in allplaying and starts the handle fade.
    	if(controlling){
    		controlling=false;
    		repaintHandle();
    		Enumeration e = allplaying.elements();
			while(e.hasMoreElements()){
				((ReplayArea)e.nextElement()).timer.start();
			}
			handletimer.start();
    	}
    	
    	this.draggedSurface = null;
    	// The release goes to whatever surface lies under the release point, which need not be the
    	// one that was pressed.
    	Surface s = pick(event.getX(),event.getY());
    	if(s!=null){
    		s.release();
    	}
    }

    public void mouseEntered (MouseEvent event){
    	updateMouse(event);
    }
    
    public void mouseExited (MouseEvent event){
    	// A null event sets pointerx to -1, which hides the drawn cursor.
    	updateMouse(null);
    }
    
    public void mouseDragged (MouseEvent event){
    	if(scale != 1){
    		event.translatePoint((int)(event.getX() / scale - event.getX()), (int)(event.getY() / scale - event.getY()));
    	}
    	
    	if(controlling){
    		updateControl(event.getX(), event.getY(),false);
    		repaintHandle();
    	}
    	updateMouse(event);
    	if(draggedSurface != null){
    		if(mustmove){
    			// mustmove from the press decides whether the whole surface moves or the surface
    			// handles the drag itself.
    			draggedSurface.move(event.getX(),event.getY());
    		}else{
    			draggedSurface.drag(event.getX(),event.getY());
    		}
    	}
	}

    public void mouseMoved (MouseEvent event){
    	if(scale != 1){
    		event.translatePoint((int)(event.getX() / scale - event.getX()), (int)(event.getY() / scale - event.getY()));
    	}
    	
    	updateMouse(event);
	}

    protected void updateMouse(MouseEvent me){
    	if(!simulateCursor){
    		return;
    	}
		// Repainting before and after the update clears the old arrow and draws the new one.
		repaintCursor();
		if(me==null){
			pointerx=-1;
		}else{
			pointerx = me.getX();
			pointery = me.getY();
		}
		repaintCursor();
	}
    
    public void repaintCursor(){
    	if(!simulateCursor){
    		return;
    	}
    	if(pointerx==-1){
    		return;
    	}
    	// One pixel of margin on the top-left plus 2+5 extra on the size covers the outline and
    	// the (4,2) shadow offset.
    	repaint(arrow_r.x+pointerx-1,arrow_r.y+pointery-1,arrow_r.width+2+5,arrow_r.height+2+5);
    }
    
    public void repaintHandle(){
    	if(handlex==-1){
    		return;
    	}
    	repaint(disc_r.x+handlex,disc_r.y+handley,disc_r.width+1,disc_r.height+1);
    }
    
	public void repaint(int x, int y, int w, int h){
		// Converts logical to device pixels with a 1-pixel margin: at scale 2, (10,10,20,20)
		// becomes (19,19,41,41).
		super.repaint((int)(x*scale)-1,(int)(y*scale)-1,(int)(w*scale+1),(int)(h*scale+1));
	}
	
	public void repaint(java.awt.Rectangle r){
		super.repaint((int)(r.x*scale)-1,(int)(r.y*scale)-1,(int)(r.width*scale+1),(int)(r.height*scale+1));
	}
    
    
    public void bringOnTop(Surface s){
    	// Already topmost: nothing to reorder or repaint.
    	if( surfaces.indexOf(s)==surfaces.size()-1){
    		return;
    	}
    	surfaces.remove(s);
    	surfaces.add(s);
    	s.repaint();
    	// Walks a copy because surfaces is changed in the loop; each always-on-top surface is
    	// moved to the end again in its current order, so they stay above the raised one, and
    	// visibilities are recomputed up to it.
    	Enumeration e = new Vector(surfaces).elements();
    	while(e.hasMoreElements()){
    		s = (Surface)e.nextElement();
    		if(s.alwaysontop){
    			surfaces.remove(s);
    			surfaces.add(s);
    			updateVisibilitiesUnder(s);
    			s.repaint();
    		}
    	}
	}
    
    public Area getObscuredArea(Surface surface){
    	// Rendering mode 0 means nothing counts as obscured; an invisible surface counts as fully
    	// obscured.
    	if(surface.renderingMode==0){
    		return new Area();
    	}
    	if(!surface.visible){
    		return getTotalArea(surface);
    	}
    	Rectangle surfacebounds = surface.contentbounds();
    	Area obscuredarea = new Area();
    	boolean onTop = false;
    	Enumeration enum_s = surfaces.elements();
    	while(enum_s.hasMoreElements()){
    		Surface s = (Surface)enum_s.nextElement();
    		// Only surfaces after this one in the list, which are painted above it, can cover it.
    		if(onTop){
    			Rectangle obscuring = s.obscuringbounds();
    			if(obscuring.intersects(surfacebounds)){
    				obscuredarea.add(new Area(obscuring));
				}
    		}else{
    			onTop = (s == surface);
    		}
		}
		obscuredarea.add(this.outsideworkspace);
		obscuredarea.intersect(new Area(surfacebounds));
		// Result is clipped to the content bounds and shifted into the surface's own coordinates.
		obscuredarea.transform(AffineTransform.getTranslateInstance(-surface.x,-surface.y));
		return obscuredarea;
    }
    
    public Area getTotalArea(Surface surface){
    	Area totalarea = new Area(surface.contentbounds());
		totalarea.transform(AffineTransform.getTranslateInstance(-surface.x,-surface.y));
		return totalarea;
    }
    
    public void updateVisibilitiesUnder(Surface surface){
    	// Updates from the bottom up to and including the given surface; if it is not in the list,
    	// every surface is updated.
    	Enumeration enum_s = surfaces.elements();//start from bottom
		while(enum_s.hasMoreElements()){
			Surface s = (Surface)enum_s.nextElement();
			
			updateVisibility(s);
			
			if(s==surface){
				return;
			}
		}
    }
    
    void updateVisibility(Surface s){
    	Area oldarea = s.obscuredArea;
		s.obscuredArea = getObscuredArea(s);
		
		s.visibleArea = getTotalArea(s);
		s.visibleArea.subtract(s.obscuredArea);
		// normalArea gets its own copy so changes to visibleArea do not affect it.
		s.normalArea = new Area(s.visibleArea);
		s.visibilityChanged(oldarea, s.obscuredArea);
    }
	
	public void setTurbo(boolean b){
		this.turbo = b;
		if(b){
			
			// Guards against key repeat: restarting each surface's animation only happens on the
			// first switch to 0.01.
			if(timescale!=0.01){
				timescale=0.01;
				Enumeration e = surfaces.elements();
				while(e.hasMoreElements()){
					Surface s = (Surface)e.nextElement();
					s.timer.stop();
					s.animate();
				}
			}
		}else{
			// Always returns to 1.2, whatever timescale the constructor was given.
			timescale=1.2;
		}
	}


	public void keyTyped (KeyEvent event){}
	public void keyPressed (KeyEvent event){
		
		if(event.getKeyCode()==KeyEvent.VK_CONTROL){
			setTurbo(true);
		}
		if(event.getKeyCode()==KeyEvent.VK_Z){
			if(scale==1){
				scale=2;
				{
					Enumeration e = surfaces.elements();
					while(e.hasMoreElements()){
						Surface s = (Surface)e.nextElement();
						// Integer division loses odd coordinates: x=101 becomes 50 and then 100
						// after zooming back out.
						s.x/=2;
						s.y/=2;
					}
				}
			}else{
				scale=1;
				{
					Enumeration e = surfaces.elements();
					while(e.hasMoreElements()){
						Surface s = (Surface)e.nextElement();
						s.x*=2;
						s.y*=2;
					}
				}
			}
			repaint();
		}
		if(event.getKeyCode()==KeyEvent.VK_S){
			save();
		}
	}
	
	/**
	 * Writes the scale, then four lines per surface in insertion order: x, y, renderingMode, and 1
	 * or 0 for visible; a write error prints and exits with status -1.
	 */
	public void save(){
		try{
			FileOutputStream fout = new FileOutputStream("layout");
			new PrintStream(fout).println(scale);
			Enumeration e = original_surfaces.elements();
			while(e.hasMoreElements()){
				Surface s = (Surface)e.nextElement();
				new PrintStream(fout).println(s.x);
				new PrintStream(fout).println(s.y);
				new PrintStream(fout).println(s.renderingMode);
				new PrintStream(fout).println(s.visible?1:0);
			}
			fout.close();
		}catch(IOException e){
			System.err.println("Unable to write to file");
			e.printStackTrace();
			System.exit(-1);
		}
	}
	
	/**
	 * Reads the same line order; on an I/O or number format error loading just stops, and surfaces
	 * read before it keep their new values.
	 */
	public void load(){
		try{
			FileInputStream fin = new FileInputStream("layout");
			scale = Float.parseFloat (new DataInputStream(fin).readLine());
			Enumeration e = original_surfaces.elements();
			while(e.hasMoreElements()){
				Surface s = (Surface)e.nextElement();
				s.x = Integer.parseInt (new DataInputStream(fin).readLine());
				s.y = Integer.parseInt (new DataInputStream(fin).readLine());
				s.renderingMode = Integer.parseInt (new DataInputStream(fin).readLine());
				s.visible = Integer.parseInt (new DataInputStream(fin).readLine())==1;
			}
			fin.close();
		}catch(IOException e){
		}catch(NumberFormatException e){
		}
	}
	

	public void keyReleased (KeyEvent event){
		if(event.getKeyCode()==KeyEvent.VK_CONTROL){
			setTurbo(false);
		}
	}
	
	
	/**
	 * Fade tick: once opacity drops below 0 the handle is hidden, opacity is reset for the next
	 * replay and the timer stops.
	 */
	public void actionPerformed(ActionEvent e){
		handleopacity-=.03;
		repaintHandle();
		if(handleopacity < 0){
			handlex=-1;
			handleopacity=1;
			handletimer.stop();
		}
	}
}
