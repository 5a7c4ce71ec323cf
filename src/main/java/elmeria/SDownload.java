/*
 * Simulates a download manager showing twelve fixed file names, each with a progress bar and a
 * bandwidth graph below. Each preanimate tick raises unfinished percentages by random amounts
 * under a start rule, and shifts a random-walk curve left by one point. The Random is seeded with
 * 0, so every run produces the same sequence. When every file reaches 100 %, the next tick resets
 * them all to zero and the cycle restarts, after a longer wait of 20.0.
 */
package elmeria;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Random;

public class SDownload extends Surface {

  static final int FWIDTH=120;
  static final int PWIDTH=60;
  static final int PAD=3;
  static final int FPHEIGHT=161;
  static final int GHEIGHT=50;

  /**
   * Initialising this with NB before NB's declaration compiles because NB is a compile-time
   * constant.
   */
  int[] percents = new int[NB];

  static final int NB=12;
  
  static final int CURVEPOINTS=20;
  static final Font normalfont = new Font("arial", Font.PLAIN, 10);
  static final Color bordercolor=new Color(0.7f, 0.7f, 1.0f);
  static final Color barcolor=new Color(0.8f, 0.8f, 1.0f);
  static final Color finishedbarcolor=new Color(0.7f, 1.0f, 0.8f);
  static final Color finishedtextcolor=new Color(0.0f, 0.5f, 0.0f);

  static final String files[]={"Charlier-Cut.avi",
                               "Double-lift.avi",
                               "The-Four-Burglars.avi",
                               "Invisible-deck.avi",
                               "The-Three-Aces.avi",
                               "Asrah-levitation.avi",
                               "King-levitation.avi", 
                               "Billet-reading.avi", 
                               "Cups-and-balls.avi",
                               "Spoon-bending.avi",
                               "Bullet-catch.avi", 
                               "Indian-rope.avi"};

  boolean allfinished=false;
  double[] curve = new double[CURVEPOINTS];
  int counter=0;
  Random r = new Random(0);

  public SDownload(JElmeriaWorkspace parent, int x, int y) {
    super(parent, x, y, FWIDTH+PWIDTH+PAD*2, FPHEIGHT+GHEIGHT+PAD*2, false, MOVE_ALL, true, true);
    // File 1 starts complete and several others partly done; the rest start at 0.
    percents[0]=10;
    percents[1]=100;
    percents[3]=30;
    percents[4]=20;
    percents[6]=60;
  }

  public void preanimate() {
    counter++;

    int nbdownloads=0;

    // The reset happens one tick after completion, so the all-done state is painted once.
    if (allfinished)
      percents = new int[NB];

    boolean allfinishedNow=true;
    for (int i=0; i<NB; i++) {	
      if (percents[i]<100) {
	allfinishedNow=false;
	
	// nbdownloads counts earlier files that have started but are unfinished, so a file advances
	// only while at most two such files precede it. It also waits until the file before it passes
	// 20 %. For example, file 2 starts at once because file 1 is at 100 and only file 0 is
	// counted.
	if (nbdownloads<=2 && (i==0 || percents[i-1]>20)) {
	  // Adds 0 to 9 times SLOW_DOWN, truncated, and caps the result at 100.
	  percents[i]+=(int)(r.nextDouble()*10*JElmeriaWorkspace.SLOW_DOWN);
	  if (percents[i]>100)
	    percents[i]=100;
	}

	if (percents[i]>0)
	  nbdownloads++;
      }
    }

    allfinished=allfinishedNow;

    if (counter%1==0) {
      for (int i=0; i<CURVEPOINTS-1; i++)
        curve[i]=curve[i+1];
      // curve[CURVEPOINTS-2] now holds the previous last value, so the graph takes a random step
      // in [-0.1, 0.1), clamped to 0..1.
      double newvalue = curve[CURVEPOINTS-2]+0.2*r.nextDouble()-0.1;
      if (newvalue<0)
        newvalue=0;
      if (newvalue>1)
        newvalue=1;
      curve[CURVEPOINTS-1]=newvalue;
    }
    
    if (!allfinished)
      animateNext(1.0*JElmeriaWorkspace.SLOW_DOWN);
    else
      animateNext(20.0);
  }

  public void dopaint(Graphics2D g) {
    Shape oldclip = g.getClip();

    /* File titles */
    g.setColor(bordercolor);
    g.fillRect(0, 0, FWIDTH+PWIDTH+PAD*2, FPHEIGHT);
    // Clipping to the white list box keeps long file names out of the progress column.
    Rectangle rect=new Rectangle(PAD, PAD, FWIDTH-PAD, FPHEIGHT-PAD*2);
    g.clip(rect);
    g.setColor(Color.white);
    g.fill(rect);
    g.setFont(normalfont);
    for (int i=0; i<NB; i++) {
      if (percents[i]==100) {
	g.setColor(finishedbarcolor);
	// Rows are 13 px apart with 12 px filled and a divider at +12. Row 11 spans y 146 to 158,
	// which ends inside the 161 px panel.
	g.fillRect(PAD, PAD+i*13, FWIDTH-PAD, 12);
	g.setColor(finishedtextcolor);
      } else {
	g.setColor(Color.black);
      }
      g.drawString(files[i], PAD+2, PAD+i*13+10);
      g.setColor(bordercolor);
      g.drawLine(PAD, PAD+i*13+12, FWIDTH+PAD, PAD+i*13+12);
    }
    g.setClip(oldclip);
    

    /* progress bars: background */
    g.setColor(Color.white);
    g.fillRect(FWIDTH+PAD, PAD, PWIDTH, FPHEIGHT-PAD*2);

    /* progress bars: bars */
    g.setColor(Color.black);
    g.setFont(normalfont);
    for (int i=0; i<NB; i++) {
      if (percents[i]==100)
        g.setColor(finishedbarcolor);
      else
        g.setColor(barcolor);
      // Integer width, e.g. 30 % of 60 px is 18 px.
      g.fillRect(FWIDTH+PAD, PAD+i*13, PWIDTH*percents[i]/100, 12);
      if (percents[i]==100) {
	g.setColor(finishedtextcolor);
      } else {
	g.setColor(Color.black);
      }
      if (percents[i]>0) 
	g.drawString(""+percents[i]+" %", FWIDTH+PAD+4, PAD+i*13+10);
      g.setColor(bordercolor);
      g.drawLine(FWIDTH+PAD, PAD+i*13+12, FWIDTH+PAD+PWIDTH, PAD+i*13+12);
    }

    /* download bandwidth panel */
    for (int i=0; i<CURVEPOINTS-1; i++) {
      // The graph's 19 segments span the full width of 186 px. y grows downward with the value, so
      // higher bandwidth is drawn lower in the 50 px panel.
      int x0=i*(FWIDTH+PWIDTH+PAD*2)/(CURVEPOINTS-1);
      int y0=FPHEIGHT+PAD+(int)(curve[i]*GHEIGHT);
      int x1=(i+1)*(FWIDTH+PWIDTH+PAD*2)/(CURVEPOINTS-1);
      int y1=FPHEIGHT+PAD+(int)(curve[i+1]*GHEIGHT);
      g.drawLine(x0, y0, x1, y1);
    }
  }
}
