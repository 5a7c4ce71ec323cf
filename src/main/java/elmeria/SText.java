/*
 * Reveals a fixed passage a few characters at a time, wrapped into lines of 34 characters, and
 * starts over once the count passes the end.
 */
package elmeria;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

public class SText extends Surface
{
	final static int WIDTH=215, HEIGHT=200, COLUMNS=34, LINES=24;
	final static Font normalfont = new Font ("arial", Font.PLAIN, 12);
	String fulltext = "One morning, as Gregor Samsa was waking up from anxious dreams, he discovered that in bed he had been changed into a monstrous verminous bug. " +
	"He lay on his armour-hard back and saw, as he lifted his head up a little, his brown, arched abdomen divided up into rigid bow-like sections. From this "+
	"height the blanket, just about ready to slide off completely, could hardly stay in place. His numerous legs, pitifully thin in comparison to the rest of "+
	"his circumference, flickered helplessly before his eyes. \"What's happened to me,\" he thought.                 ";
	String text = "";
	int characters;

	public SText (JElmeriaWorkspace parent, int x, int y)
	{
		super (parent, x, y, WIDTH, HEIGHT, false, MOVE_ALL, true, true);
	}

	public void preanimate ()
	{
		characters += (int)(Math.random() * 10)+1;
		// Each step adds 1 to 10 characters, and the modulo wraps the count back near zero so the
		// text restarts.
		characters %= fulltext.length();
		text = subs (fulltext, 0, characters);
		animateNext (0.1 + Math.random() * 0.5);
	}

	public void dopaint (Graphics2D g)
	{
		g.setFont (normalfont);
		g.setColor (Color.black);
		for (int i=0 ; i<LINES ; i++)
			g.drawString (subs (text, i*COLUMNS, (i+1)*COLUMNS), 0, 10+i*12);
	}

	String subs (String s, int start, int end)
	{
		int l = s.length();
		if (start > l-1) return "";
		if (end > l-1) return s.substring (start);
		return s.substring (start, end);
	}
}
