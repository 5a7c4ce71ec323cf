package elmeria;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Timer;

/**
 *  Surface is the component which can be animated and dragged around on a JElmeriaWorkspace.
 *  <p>
 *  Animation is implemented by repeatedly altering the Surface's state and performing a
 *  dopaint on its graphics object. This may be done either several times per second on
 *  a timer, in response to input, or on a one-off basis upon unpredictable events. The
 *  deltatime parameter allows the animation speed to be controlled by animateNext().
 *  <p>
 *  In addition to this preanimate() may be overridden to update the state before redrawing.
 *  <p>
 *  init must be called to initialise this component, so that it appears on a JElmeriaWorkspace.
 * 
 * @see JElmeriaWorkspace
 */

public class Surface implements ActionListener {
	static int TOP_MARGIN=18,BOTTOM_MARGIN=2,LEFT_MARGIN=2,RIGHT_MARGIN=2;
	static final int MOVE_NONE=0, MOVE_BAR=1, MOVE_ALL=2;
	/**
	 * Computed once from TOP_MARGIN (18-5 = 13), so a later change to TOP_MARGIN does not resize
	 * the buttons.
	 */
	static int MINBUTTON_SIZE=TOP_MARGIN-5;
	static final int MINIMIZED_WIDTH=50;
	final JElmeriaWorkspace parent;
	
	/** Position within the workspace. Title bar is above this. */
	int x,y,width,height;
	int xpress,ypress;
	/** Time in the workspace, advanced on each animation step */
	double time, deltatime;
	
	Timer timer, updateVisibilityTimer;
	/** Each rendered region currently being shown below this Surface */
	Vector buffers=new Vector();
	/** Area covered by animated buffers drawn above this surface. */
	Area obscuredArea=null;
	/** Area that would be drawn to if this window were in normal mode */
	Area visibleArea;
	/** Area not covered by fading buffers */
	Area normalArea;
	
	boolean transparent=false;
	Rectangle minbuttonBounds,modebuttonBounds;
	boolean visible=true;
	
	static final Color BARCOLOR=new Color(0.2f,0.4f,1f);
	static final Color BORDERCOLOR=new Color(0f,0f,0.7f);
	static final Color SHADOWCOLOR=new Color(0f,0f,0f,0.1f);
	static final Color RENDERINGCOLORS[]={Color.white,Color.red,Color.green,new Color(0.75f,0.75f,0)};
	int renderingMode=0;
	int moveMode=MOVE_ALL;
	boolean canChangeRendering=true;
	boolean canMinimize=true;
	boolean alwaysontop=false;
	
	BufferedImage paintbuffer;
	BufferedImage emptybuffer;
	
	static Font titleFont=new Font("Helvetica",Font.BOLD,16);

	public Surface(JElmeriaWorkspace parent, int x, int y, int width, int height, boolean transparent, int moveMode, boolean canChangeMode, boolean canMinimize) {
		this.canChangeRendering=canChangeMode;
		this.canMinimize=canMinimize;
		this.moveMode=moveMode;
		this.transparent=transparent;
		this.parent=parent;
		this.x=x;
		this.y=y;
		this.width=width;
		this.height=height;
		
		// One pixel larger because drawRect covers width+1 by height+1 pixels.
		paintbuffer=new BufferedImage(width+1,height+1,BufferedImage.TYPE_INT_ARGB);
		emptybuffer=new BufferedImage(width+1,height+1,BufferedImage.TYPE_INT_ARGB);
		
		visibleArea=parent.getTotalArea(this);
		normalArea=visibleArea;
		
		// Places the minimize button at the right of the title bar, at x = width-14 and y = -16
		// with the default margins.
		minbuttonBounds=new Rectangle(width+RIGHT_MARGIN-MINBUTTON_SIZE-3,-TOP_MARGIN+2,MINBUTTON_SIZE,MINBUTTON_SIZE);
		modebuttonBounds=new Rectangle(LEFT_MARGIN-2,-TOP_MARGIN+2,MINBUTTON_SIZE,MINBUTTON_SIZE);
		
		timer=new Timer(0,this);
		timer.setCoalesce(false);
		updateVisibilityTimer=new Timer(200,new ActionListener(){public void actionPerformed(ActionEvent e) {
			parent.updateVisibilitiesUnder(Surface.this);
		}});
		// Only the animation timer is one-shot, so each step runs once and animateNext must be
		// called again to continue. updateVisibilityTimer keeps its default repeating and fires
		// every 200 ms until release() stops it.
		timer.setRepeats(false);
	}
	
	/** Override to draw the contents */
	void dopaint(Graphics2D g) {}
	
	protected void paintWindow(Graphics2D g, int height) {
		if(!transparent) {
			g.setColor(SHADOWCOLOR);
			g.fillRect(-LEFT_MARGIN+4,-TOP_MARGIN+4,width+LEFT_MARGIN+RIGHT_MARGIN,height+TOP_MARGIN+BOTTOM_MARGIN);
			
			if(moveMode==MOVE_NONE)g.setColor(Color.white); else g.setColor(BARCOLOR);
			g.fillRect(-LEFT_MARGIN,-TOP_MARGIN,width+LEFT_MARGIN+RIGHT_MARGIN,height+TOP_MARGIN+BOTTOM_MARGIN);
			
			g.setColor(Color.white);
			g.fillRect(0,0,width,height);
		}else{
			g.setColor(BARCOLOR);
			g.drawRect(-LEFT_MARGIN,-TOP_MARGIN,width+LEFT_MARGIN+RIGHT_MARGIN,height+TOP_MARGIN+BOTTOM_MARGIN);
		}
		
		if(canMinimize) {
			g.setColor(Color.white);
			g.draw(minbuttonBounds);
			g.fillRect(minbuttonBounds.x+minbuttonBounds.width/4,minbuttonBounds.y+minbuttonBounds.height*3/4,minbuttonBounds.width*2/4,minbuttonBounds.height/4);
		}
		
		if(canChangeRendering) {
			// Mode 3 is drawn as green over red, with a yellow stripe from 2/5 to 3/5 of the
			// height.
			if(renderingMode<3) {
				g.setColor(RENDERINGCOLORS[renderingMode]);
				g.fill(modebuttonBounds);
			}else{
				g.setColor(RENDERINGCOLORS[2]);
				g.fillRect(modebuttonBounds.x,modebuttonBounds.y,modebuttonBounds.width,modebuttonBounds.height/2);
				g.setColor(RENDERINGCOLORS[1]);
				g.fillRect(modebuttonBounds.x,modebuttonBounds.y+modebuttonBounds.height/2,modebuttonBounds.width,modebuttonBounds.height/2);
				g.setColor(RENDERINGCOLORS[3]);
				g.fillRect(modebuttonBounds.x,modebuttonBounds.y+modebuttonBounds.height*2/5,modebuttonBounds.width,modebuttonBounds.height/5);
			}
			g.setColor(BORDERCOLOR);
			g.draw(modebuttonBounds);
		}
		
		g.setColor(BORDERCOLOR);
		g.drawRect(-LEFT_MARGIN,-TOP_MARGIN,width+LEFT_MARGIN+RIGHT_MARGIN,height+TOP_MARGIN+BOTTOM_MARGIN);
		if(moveMode!=MOVE_NONE)g.drawRect(0,0,width,height);
		
		String title="";
		if(renderingMode==1) {g.setColor(new Color(1,0.85f,0.85f));title="Flashback";}
		if(renderingMode==2) {g.setColor(new Color(0.85f,1,0.85f));title="Persistence";}
		if(renderingMode==3) {g.setColor(new Color(1,1,0.8f));title="Combination";}
		if(title.length()>0) {
			g.setFont(titleFont);
			g.drawString(title,modebuttonBounds.x+modebuttonBounds.width+3,-3);
		}
	}
	
	void paint(Graphics2D g) {
		g.translate(x,y);
		if(!visible) {
			// Passing -BOTTOM_MARGIN makes the frame height TOP_MARGIN (-2+18+2 = 18), so only the
			// title bar is drawn.
			paintWindow(g,-BOTTOM_MARGIN);
			g.translate(-x,-y);
			return;
		}
		paintWindow(g,height);
		
		if(renderingMode!=0) {
			Shape oldclip=g.getClip();
			Rectangle clipbounds=oldclip.getBounds();
			// Live drawing is limited to normalArea so it does not cover buffers that are showing.
			g.clip(normalArea);
			dopaint_buffered(g);
			
			Enumeration e=buffers.elements();
			while(e.hasMoreElements()) {
				BufferedArea buffer=(BufferedArea)e.nextElement();
				if(buffer.bounds.intersects(clipbounds)) {
					// Buffers are painted with the full clip restored, not limited to normalArea.
					g.setClip(oldclip);
					buffer.paint(g);
				}
			}
			g.setClip(oldclip);
		} else {
			dopaint_buffered(g);
		}

		g.translate(-x,-y);
	}
	
	/** Renders using double buffering if necessary */
	void dopaint_buffered(Graphics2D g) {
		// Paints directly only when double buffering is off and the scale is 1.
		if(!JElmeriaWorkspace.doubleBuffer && JElmeriaWorkspace.scale==1.0f) {
			dopaint(g);
		} else {
			// Clears the buffer by copying the raster of emptybuffer, which is never drawn into.
			paintbuffer.setData(emptybuffer.getRaster());
			Graphics2D bg=(Graphics2D)paintbuffer.getGraphics();
			dopaint(bg);
			
			g.drawImage(paintbuffer,0,0,null);
		}
	}
	
	void repaint() {
		parent.repaint(repaintbounds());
	}
	
	public void repaint(Rectangle r) {
		parent.repaint(r.x+x,r.y+y,r.width,r.height);
	}
	
	Rectangle contentbounds() {
		return new Rectangle(x,y+1,width,height-1);
	}
	
	Rectangle obscuringbounds() {
		// The +1 covers the outline drawn by drawRect.
		if(visible) return new Rectangle(x-LEFT_MARGIN,y-TOP_MARGIN,width+LEFT_MARGIN+RIGHT_MARGIN+1,height+TOP_MARGIN+BOTTOM_MARGIN+1);
		else return new Rectangle(x-LEFT_MARGIN,y-TOP_MARGIN,width+LEFT_MARGIN+RIGHT_MARGIN+1,TOP_MARGIN+1);
	}
	
	Rectangle repaintbounds() {
		// The extra 4 covers the shadow, which is offset by 4 pixels.
		if(visible) return new Rectangle(x-LEFT_MARGIN,y-TOP_MARGIN,width+LEFT_MARGIN+RIGHT_MARGIN+1+4,height+TOP_MARGIN+BOTTOM_MARGIN+1+4);
		else return new Rectangle(x-LEFT_MARGIN,y-TOP_MARGIN,width+LEFT_MARGIN+RIGHT_MARGIN+1+4,TOP_MARGIN+1+4);
	}
	
	Rectangle insidebounds() {
		return new Rectangle(x,y,width,height);
	}
	
	boolean contains(int px, int py) {
		return obscuringbounds().contains(px,py);
	}
	
	boolean press(int px, int py, boolean modifier) {
		// With the modifier held, visibility under this Surface is refreshed every 200 ms while it
		// is dragged.
		if(modifier)updateVisibilityTimer.start();
		xpress=px-x;ypress=py-y;
		if(canMinimize && minbuttonBounds.contains(xpress,ypress)) {
			repaint();
			visible=!visible;
			parent.bringOnTop(this);
			parent.updateVisibilitiesUnder(this);
			repaint();
			return false;
		} else if(canChangeRendering && modebuttonBounds.contains(xpress,ypress)) {
			// The mode button cycles 0, 2, 1, 3, then back to 0.
			if(renderingMode==0) {
				renderingMode=2;
			}else if(renderingMode==1) {
				renderingMode=3;
			}else if(renderingMode==2) {
				renderingMode=1;
			}else if(renderingMode==3) {
				renderingMode=0;
			}
			// Buffers hold output from the previous mode, so they are dropped on every mode
			// change.
			buffers.removeAllElements();
			parent.updateVisibility(this);
			repaint();
			return false;
		}
		if(moveMode==MOVE_ALL)
			return true;
		// A negative offset means the press was in the title bar.
		if(moveMode==MOVE_BAR && py-y<0)
			return true;
		return false;
	}
	
	void move(int px, int py) {
		repaint();
		x=px-xpress;y=py-ypress;
		repaint();
	}
	
	void drag(int px, int py) {}
	
	void release() {
		if(updateVisibilityTimer.isRunning()) 
			updateVisibilityTimer.stop();
		parent.updateVisibilitiesUnder(this);
	}
	
	/** This should initialise the object and start the animation from time 0 */
	void init() {
		obscuredArea=parent.getObscuredArea(this);
		// An empty old area makes the whole obscured area count as newly visible.
		visibilityChanged(new Area(),obscuredArea);
		
		animateNext(0);
	}
	
	/** This updates the object and is called by the timer. */
	void animate() {
		time+=deltatime;
		preanimate();
			
		if(renderingMode>0) {
			Enumeration e=buffers.elements();
			while(e.hasMoreElements()) {
				BufferedArea buffer=(BufferedArea)e.nextElement();
				// Only buffers that are not yet showing receive new frames.
				if(!buffer.showing){
					Graphics2D[] g=buffer.newgraphics();
    				for(int i=0;i<g.length;i++) {
    					dopaint_buffered(g[i]);
    				}
				}
			}
		}

		repaint();
	}
	
	/** Override to update state */
	void preanimate() {}
	
	/** Restarts the timer so that the animation will be called again in the given time. */
	void animateNext(double deltatime) {
		this.deltatime=deltatime;
		// The delay is in milliseconds and scaled by the workspace timescale, then truncated. For
		// example, deltatime 0.05 with timescale 2 gives 100 ms.
		timer.setInitialDelay((int)(deltatime*1000*parent.timescale));
		timer.restart();
	}
	
    public void actionPerformed(ActionEvent event) {
    	animate();
    }
    
    /** Called by the parent window to update the visibility of this component. */
    public void visibilityChanged(Area oldarea, Area newarea) {
    	// Iterate over a copy because the loop removes and adds elements of buffers.
    	Vector buffers2=new Vector(buffers);
		Enumeration e=buffers2.elements();
		while(e.hasMoreElements()) {
			BufferedArea buffer=(BufferedArea)e.nextElement();
			
			if(buffer.showing) {
				normalArea.subtract(buffer.area);
			}else{
				// Splits a buffer that is not yet showing. The part still inside the new area
				// keeps recording, and the part that left it starts showing and is cut out of
				// normalArea.
				Area a_keepbuffering=(Area)buffer.area.clone();
				a_keepbuffering.intersect(newarea);
				Area a_stopbuffering=(Area)buffer.area.clone();
				a_stopbuffering.subtract(newarea);
				
				if(a_keepbuffering.isEmpty()) {
					buffers.remove(buffer);
				}else if(!a_keepbuffering.equals(buffer.area)) {
					buffers.remove(buffer);
					buffers.add(buffer.copy(a_keepbuffering));
				}
				
				if(!a_stopbuffering.isEmpty()) {
					BufferedArea show=buffer.copy(a_stopbuffering);
					buffers.add(show);
					show.show();
					normalArea.subtract(a_stopbuffering);
				}
			}
		}
		
		// Only area that was not visible before gets a new ReplayArea. It is painted once per
		// graphics object it returns, in the current rendering mode.
		Area a_newbuffering=(Area)newarea.clone();
		a_newbuffering.subtract(oldarea);
		if(!a_newbuffering.isEmpty()) {
			ReplayArea area=new ReplayArea(this,a_newbuffering,renderingMode);
			Graphics2D[] g=area.newgraphics();
			for(int i=0;i<g.length;i++) {
				dopaint(g[i]);
			}
			buffers.add(area);
		}
    }
}
