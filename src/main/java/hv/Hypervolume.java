/*
 * Computes a normalised two-objective hypervolume with one sort and a single sweep over the
 * points.
 */
package hv;

import expo.Gene;
import expo.Population;

import java.util.Arrays;

/**
 * Hypervolume of a population in its first two objectives, both minimised.
 */
public class Hypervolume {

	/**
	 * The area dominated by the population's points up to the reference point (each objective's
	 * maximum over the population), divided by the area of the box between each objective's
	 * minimum and that maximum. 0 when the box is empty.
	 */
	public static double getHyperVolume(Population pop){
		double[][] p = new double[pop.size()][];
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		int n = 0;
		for(Gene gene : pop.genes.values()){
			// The first two fitness values must be Doubles, or the cast throws.
			double x = ((Double)gene.getFitnessValues().get(0)).doubleValue();
			double y = ((Double)gene.getFitnessValues().get(1)).doubleValue();
			p[n++] = new double[]{x, y};
			minX = Math.min(minX, x);
			minY = Math.min(minY, y);
			maxX = Math.max(maxX, x);
			maxY = Math.max(maxY, y);
		}
		double box = (maxX - minX) * (maxY - minY);
		// With no genes the extremes stay at ±MAX_VALUE and box overflows to infinity, which is
		// why n is tested as well.
		if(n == 0 || box <= 0)
			return 0;
		// Sweep by x: each point below the lowest y so far adds the strip it dominates alone.
		Arrays.sort(p, (a, b) -> a[0] != b[0] ? Double.compare(a[0], b[0]) : Double.compare(a[1], b[1]));
		// Example: (1,3), (2,1), (3,2) give reference (3,3) and box 2×2=4. (1,3) lies on maxY and
		// adds nothing, (2,1) adds (3-2)×(3-1)=2, and (3,2) is above lowY 1, so the result is
		// 2/4=0.5.
		double area = 0, lowY = maxY;
		for(double[] q : p){
			if(q[1] < lowY){
				area += (maxX - q[0]) * (lowY - q[1]);
				lowY = q[1];
			}
		}
		return area / box;
	}
}
