/*
 * Draws one scatter plot on a Swing panel and maps clicks back to gene ids. drawPoints stores the
 * points and the axis ranges. px and py map data values to pixels inside the margins, and both
 * paintComponent and getGeneIdAt use that mapping. All of this runs under the object's lock, so
 * another thread never sees a replacement half done.
 */
package expo.plot;

import java.awt.Color;
import java.awt.Graphics;
import java.text.DecimalFormat;

import javax.swing.JPanel;

/**
 * A scatter plot of one data set (set 0): points with their gene ids, axes scaled to the points.
 * The points may be replaced from any thread; painting reads them under the same lock.
 */
@SuppressWarnings("serial")
public class Plot extends JPanel {
	/**
	 * Margins in pixels between the panel edge and the plot box, leaving room for the tick numbers
	 * and labels.
	 */
	static final int LEFT = 60, RIGHT = 15, TOP = 20, BOTTOM = 40;
	/**
	 * A click at most this many pixels away from a point picks it.
	 */
	static final int PICK = 5;
	private static final DecimalFormat NUMBER = new DecimalFormat("0.###");

	private double[] xs = new double[0], ys = new double[0];
	private int[] ids = new int[0];
	private double minX = 0, maxX = 1, minY = 0, maxY = 1;
	private String xLabel = "", yLabel = "";

	public Plot(){
		setBackground(Color.white);
	}

	public void setXLabel(String label){
		xLabel = label;
		repaint();
	}

	public void setYLabel(String label){
		yLabel = label;
		repaint();
	}

	/**
	 * Empties the data set; there is only set 0.
	 */
	public void clear(int dataSet){
		drawPoints(new double[0], new double[0], new int[0]);
	}

	/**
	 * Replaces data set 0 with these points (point i has gene id geneID[i]), scales the axes to
	 * them with a 5 % margin, and repaints.
	 */
	public synchronized void drawPoints(double[] x, double[] y, int[] geneID){
		// The caller's arrays are kept, not copied. x, y and geneID must be equally long, since
		// index i is read from all three.
		xs = x;
		ys = y;
		ids = geneID;
		double[] rx = range(x), ry = range(y);
		minX = rx[0];
		maxX = rx[1];
		minY = ry[0];
		maxY = ry[1];
		repaint();
	}

	private static double[] range(double[] v){
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for(double d : v){
			min = Math.min(min, d);
			max = Math.max(max, d);
		}
		if(v.length == 0){
			min = 0;
			max = 1;
		}
		// Values 2 to 6 give 1.8 to 6.2, a single value 3 gives 2 to 4, and no values give -0.05
		// to 1.05. The range max is therefore always above its min, and px and py never divide by
		// zero.
		double margin = max > min ? (max - min) * 0.05 : 1;
		return new double[]{min - margin, max + margin};
	}

	private int px(double x){
		return LEFT + (int)Math.round((x - minX) / (maxX - minX) * (getWidth() - LEFT - RIGHT));
	}

	private int py(double y){
		// Pixel y grows downwards, so the scaled value is subtracted from the bottom edge and minY
		// lands on the box's bottom line.
		return getHeight() - BOTTOM - (int)Math.round((y - minY) / (maxY - minY) * (getHeight() - TOP - BOTTOM));
	}

	/**
	 * The gene id of the drawn point nearest to (x, y), this component's pixels, within PICK
	 * pixels; -1 when there is none.
	 */
	public synchronized int getGeneIdAt(int x, int y){
		int found = -1;
		// A squared distance up to 25 (PICK squared) is accepted; the strict comparison keeps the
		// first of equally near points.
		int best = PICK * PICK + 1;
		for(int i=0;i<xs.length;i++){
			int dx = px(xs[i]) - x, dy = py(ys[i]) - y;
			if(dx * dx + dy * dy < best){
				best = dx * dx + dy * dy;
				found = ids[i];
			}
		}
		return found;
	}

	@Override
	protected synchronized void paintComponent(Graphics g){
		super.paintComponent(g);
		int w = getWidth(), h = getHeight();
		g.setColor(Color.black);
		g.drawRect(LEFT, TOP, w - LEFT - RIGHT, h - TOP - BOTTOM);
		String max = NUMBER.format(maxX);
		g.drawString(NUMBER.format(minX), LEFT, h - BOTTOM + 15);
		g.drawString(max, w - RIGHT - g.getFontMetrics().stringWidth(max), h - BOTTOM + 15);
		g.drawString(NUMBER.format(minY), 2, h - BOTTOM);
		g.drawString(NUMBER.format(maxY), 2, TOP + 10);
		g.drawString(xLabel, LEFT + (w - LEFT - RIGHT - g.getFontMetrics().stringWidth(xLabel)) / 2, h - 8);
		g.drawString(yLabel, 2, TOP - 6);
		g.setColor(Color.blue);
		for(int i=0;i<xs.length;i++)
			g.fillOval(px(xs[i]) - 3, py(ys[i]) - 3, 7, 7);
	}
}
