/*
 * Wraps a Plot in a panel with the title above it and links clicks to the run's population. The
 * Plot turns a click into a gene id, the gene is fetched from the EXPO's population, and its Gantt
 * chart is opened.
 */
package expo.plot;

import expo.EXPO;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

import lanrelia.view.GanntChart;

import sps.SPSGene;

/**
 * The plot of an EXPO's population: the title above a Plot of objective 0 (x) against objective 1
 * (y), whose points keep their gene ids.
 */
@SuppressWarnings("serial")
public class PopulationPlot extends JPanel {

	public Plot pt = new Plot();

	/**
	 * The run whose population is shown.
	 */
	public EXPO expo;

	/**
	 * x and y place the component until a layout manager does; objectiveNames (may be null) label
	 * the axes.
	 */
	public PopulationPlot(int x, int y, String title, ArrayList objectiveNames, EXPO expo){
		this.expo = expo;
		setLayout(new BorderLayout());
		setLocation(x, y);
		add(new JLabel(title, JLabel.CENTER), BorderLayout.NORTH);
		add(pt, BorderLayout.CENTER);
		// When a list is given, it must hold at least two names: objective 0 for x and objective 1
		// for y.
		if(objectiveNames != null){
			pt.setXLabel((String)objectiveNames.get(0));
			pt.setYLabel((String)objectiveNames.get(1));
		}
		// A click on a point opens the Gantt chart of its gene.
		pt.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				// A click away from every point gives -1, and a null gene opens nothing. A gene
				// that is not an SPSGene makes the cast throw.
				SPSGene gene = (SPSGene)expo.population.getGene(pt.getGeneIdAt(e.getX(), e.getY()));
				if(gene != null)
					GanntChart.open(gene);
			}
		});
	}

	/**
	 * Puts the points on data set 0, each with its gene id, and repaints. Callable from the
	 * optimizer's thread.
	 */
	public void drawPoints(double[] x, double[] y, int[] geneID){
		pt.drawPoints(x, y, geneID);
	}
}
