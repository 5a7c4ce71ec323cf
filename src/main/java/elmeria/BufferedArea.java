package elmeria;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

//Abstract class for drawing areas.
public abstract class BufferedArea {	
	/**
	 * Faint red fill and a stronger red with a 2-pixel stroke; neither is used by the code shown
	 * here.
	 */
	Color debugcolor = new Color(1,0,0,0.05f);
	Color debugcolor2 = new Color(1,0,0,0.2f);
	Stroke debugstroke = new BasicStroke(2);
	int superimpose=0;
	int bufferingMode=1;
	Area area;
	Rectangle bounds;
	
	/**
	 * Basically a BufferedImage with a (x,y) origin. This is used as the "canvas"
	 * the area draws into.
	 * @see BufferedArea
	 */
	public static class Snapshot extends BufferedImage {
		// position of top left corner of buffered area:
		int x,y;
		int time;
		final BufferedArea owner;
		Snapshot(BufferedArea a, Rectangle clip, int ntime){
			super(clip.width, clip.height, BufferedImage.TYPE_INT_ARGB);
			owner = a;
			x=clip.x;
			y=clip.y;
			time=ntime;
		}
		
		/**
		 * Draw this snapshot into a graphics context
		 * @param g
		 */
		void paint(Graphics2D g) {
			g.drawImage(this,null,x,y);
		}
	}
	
	/** Drawn canvases in this object */
	Vector snapshots = new Vector();
	boolean showing=false;
	
	/**
	 * Class constructor
	 * @param a The area this drawable covers (used as a mask)
	 * @param bufferingmode Can be any of :
	 *   - 1: a new snapshot for each graphics context
	 *   - 2: all drawing superimposed on the first snapshot
	 *   - 3: both of the above
	 */
	public BufferedArea(Area a,int bufferingmode){
		area=a;
		bufferingMode=bufferingmode;
		bounds=area.getBounds();
	}
	
	public Graphics2D[] newgraphics() {
		if(bufferingMode==1){
			return new Graphics2D[]{newgraphics(1)};
		} else if(bufferingMode==2){
			return new Graphics2D[]{newgraphics(2)};
		} else if(bufferingMode==3){
			// Mode 3 must request the superimposed context first, so that it creates or takes
			// snapshot 0 before the fresh snapshot is appended. Any other mode gets null.
			return new Graphics2D[]{newgraphics(2),newgraphics(1)};
		}else return null;
	}

	/* Get the graphics context for this renderer */
	private Graphics2D newgraphics(int bufferingmode){
		Graphics2D g;
		if(bufferingmode==1){
			Snapshot snap = new Snapshot(this, bounds, 0);
			snapshots.add(snap);
			g = (Graphics2D) snap.getGraphics();
			// The snapshot's pixel (0,0) is the top-left of bounds, so drawing in area coordinates
			// needs this shift.
			g.translate(-bounds.x,-bounds.y);
			g.clip(area);
			g.setColor(Color.white);
			// Clipped to the area, so only pixels inside the area become opaque white; the rest of
			// the ARGB image stays transparent.
			g.fillRect(bounds.x,bounds.y,bounds.width,bounds.height);
			return g;
		} else if(bufferingmode==2){
			Snapshot snap;
			if(snapshots.size()==0){
				snap=new Snapshot(this, bounds, 0);
				snapshots.add(snap);
			}else{
				// Superimposed drawing always goes to the first snapshot, even if a mode-1 call
				// created it.
				snap = (Snapshot) snapshots.firstElement();
			}
			g = (Graphics2D) snap.getGraphics();
			g.translate(-snap.x,-snap.y);
			g.clip(area);
			
			// Difference blending:
			superimpose++;
			if(!JElmeriaWorkspace.diffBlending){
				// The nth layer is drawn at alpha 1/n, so all layers end up equally weighted. For
				// example, the third layer at 0.33 leaves each earlier layer at 1/3.
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f/(superimpose)));
				g.setColor(Color.white);
				g.fillRect(bounds.x,bounds.y,bounds.width,bounds.height);
			}else{
				// The first layer paints opaque white, which gives DiffComposite an opaque
				// destination to compare later layers against.
				if(superimpose==1){
					g.setColor(Color.white);
					g.fillRect(bounds.x,bounds.y,bounds.width,bounds.height);
				} else{
					g.setComposite(new DiffComposite());
				}
			}
			return g;
		} else return null;
	}
	
	/** 
	 * Drawing code for this object, abstract see subclasses for implementation.
	 * @param g graphics context to draw in
	 */
	public abstract void paint(Graphics2D g);

	/**
	 * Create a copy of this area
	 * @param clip  clip area
	 */
	public abstract BufferedArea copy(Area clip);
	
	/** Copy the buffers from an existing BufferedArea.
	 * The internal Vector "snapshots" is used for this.
	 * @param dest The area to copy buffers to.
	 */
	protected void copybuffers(BufferedArea dest){
		for(Enumeration e=snapshots.elements();e.hasMoreElements();) {
			Object s=e.nextElement();
			// Adds the same Snapshot objects, so both areas then refer to the same images.
			dest.snapshots.add(s);
		}
	}
	
	public void show(){
		showing=true;
	}
}
